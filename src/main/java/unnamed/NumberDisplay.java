/*
 * Draws a non-negative int using an image strip of ten equal-width digit glyphs. drawNumber counts
 * the digits, splits the value into the digits buffer most significant first, copies one glyph
 * column per digit, and then refills the buffer with the marker. Zero still draws a single 0,
 * because digitCount returns 1 for it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/***********************************************************
 * 显示数字
 ***********************************************************/
public final class NumberDisplay {
  /**
   * The value 11 marks an unused slot; drawNumber stops at the first one.
   */
  private int[] digits = {
      11,11,11, 11,11, 11,11,11,11,11};				//取出数字并显示

  private static int digitCount(int i) {
    if (i >= 1000000000) {
      return 10;
    }
    if (i >= 100000000) {
      return 9;
    }
    if (i >= 10000000) {
      return 8;
    }
    if (i >= 1000000) {
      return 7;
    }
    if (i >= 100000) {
      return 6;
    }
    if (i >= 10000) {
      return 5;
    }
    if (i >= 1000) {
      return 4;
    }
    if (i >= 100) {
      return 3;
    }
    if (i >= 10) {
      return 2;
    }
    return 1;
  }

  /**
   * Returns j times 10 to the power (i - 1). For example, scaleByPowerOfTen(3, 1) = 100.
   */
  private int scaleByPowerOfTen(int i, int j) {
    if (i > 1) {
      return scaleByPowerOfTen(i - 1, j * 10);
    }
    else {
      return j;
    }
  }

  /**
   * Divides by 100, then 10, then 1 for a three-digit value, so 407 fills the slots with 4, 0 and
   * 7.
   */
  private void splitDigits(int i, int j) {
    int k = 0;
    for (int number = i; number > 0; number--) {
      digits[k] = j / scaleByPowerOfTen(number, 1);
      j %= scaleByPowerOfTen(number, 1);
      k++;
    }
  }

  private void clearDigits() {
    for (int i = 0; i < 10; i++) {
      digits[i] = 11;
    }
  }

  private static void drawDigitColumn(int index, int j, int k, int l,
                                      int height, int width, Image image,
                                      Graphics g) {
    // The digit value selects source x = index * width in the strip, and position j moves the
    // destination j glyph widths to the right.
    DrawUtil.drawClipped(image, k + width * j, l, width, height, index * width, 0, g);
  }

  /**
   * Draws value right-aligned so its last digit ends at x; the image holds ten equal glyphs. A 100
   * px image gives 10 px glyphs, so 123 at x = 200 starts at 170.
   */
  public final void drawNumber(Image image, int value, int x, int y, Graphics g) {
    int l = 0;
    int numDigi = digitCount(value);						//显示多少位
    splitDigits(numDigi, value);
    do {
      if (l >= numDigi || digits[l] == 11) {
        break;
      }
      drawDigitColumn(digits[l], l, x - image.getWidth() / 10 * numDigi, y,
                      image.getHeight(), image.getWidth() / 10, image, g);
      l++;
    } while (true);
    clearDigits();
  }
}
