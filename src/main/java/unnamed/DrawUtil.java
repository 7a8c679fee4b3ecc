package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by the screens: image sections, tiled areas, box frames, outlined text
 * and digit strips. Each one puts the caller's clip back when it changes it.
 */
public final class DrawUtil {
  private static NumberDisplay digits = new NumberDisplay();

  /** Draws the w by h section of img at srcX, srcY so that it lands at x, y. */
  public static void drawClipped(Image img, int x, int y, int w, int h, int srcX, int srcY,
                                 Graphics g) {
    ImageTransformer.drawTransformed(g, img, srcX, srcY, w, h, 0, x, y, 0);
  }

  /** Covers the w by h area at x, y with copies of img. */
  public static void drawTiled(Image img, int x, int y, int w, int h, Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    g.clipRect(x, y, w, h);
    for (int tileY = y; tileY < y + h; tileY += img.getHeight()) {
      for (int tileX = x; tileX < x + w; tileX += img.getWidth()) {
        g.drawImage(img, tileX, tileY, Graphics.TOP | Graphics.LEFT);
      }
    }
    g.setClip(clipX, clipY, clipW, clipH);
  }

  /**
   * Paints a w by h pixel box from the nine pieces of ResourceLoader.loadImages: the centre and
   * edges tiled, the corners on top.
   */
  public static void drawBox(Image[] tiles, int x, int y, int w, int h, Graphics g) {
    int tileW = tiles[0].getWidth();
    int tileH = tiles[0].getHeight();
    drawTiled(tiles[4], x, y, w, h, g);
    drawTiled(tiles[1], x, y, w, tileH, g);
    drawTiled(tiles[7], x, y + h - tileH, w, tileH, g);
    drawTiled(tiles[3], x, y, tileW, h, g);
    drawTiled(tiles[5], x + w - tileW, y, tileW, h, g);
    g.drawImage(tiles[0], x, y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(tiles[2], x + w - tileW, y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(tiles[6], x, y + h - tileH, Graphics.TOP | Graphics.LEFT);
    g.drawImage(tiles[8], x + w - tileW, y + h - tileH, Graphics.TOP | Graphics.LEFT);
  }

  /** A box whose size is given in pieces: rows pieces high and cols pieces wide. */
  public static void drawPanel(Image[] tiles, int x, int y, int rows, int cols, Graphics g) {
    drawBox(tiles, x, y, cols * tiles[0].getWidth(), rows * tiles[0].getHeight(), g);
  }

  /** Draws s in the current font, ringed by outlineColor. */
  public static void drawText(String s, int x, int y, int color, int outlineColor, int anchor,
                              Graphics g) {
    if (anchor == 0) {
      anchor = Graphics.TOP | Graphics.LEFT;
    }
    g.setColor(outlineColor);
    g.drawString(s, x - 1, y, anchor);
    g.drawString(s, x + 1, y, anchor);
    g.drawString(s, x, y - 1, anchor);
    g.drawString(s, x, y + 1, anchor);
    g.setColor(color);
    g.drawString(s, x, y, anchor);
  }

  public static void drawOutlinedText(String s, int x, int y, int color, int outlineColor,
                                      int anchor, Graphics g, Font font) {
    g.setFont(font);
    drawText(s, x, y, color, outlineColor, anchor, g);
  }

  /**
   * Draws n from a strip of ten digits with its top at y. A RIGHT anchor ends the number at x;
   * any other starts it there.
   */
  public static void drawNumber(Graphics g, int n, int x, int y, Image digitsImage, int digitW,
                                int digitH, int anchor) {
    if ((anchor & Graphics.RIGHT) == 0) {
      x += String.valueOf(n).length() * digitW;
    }
    digits.drawNumber(digitsImage, n, x, y, g);
  }
}
