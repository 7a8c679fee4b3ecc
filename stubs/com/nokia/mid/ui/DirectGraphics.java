package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
 * game calls, drawn through MIDP's Graphics.drawRegion.
 */
public final class DirectGraphics {
  public static final int FLIP_HORIZONTAL = 8192;
  public static final int FLIP_VERTICAL = 16384;

  /** Sprite transforms after a horizontal or a vertical flip of the transform at each index. */
  private static final int[] FLIPPED_H = {2, 3, 0, 1, 5, 4, 7, 6};
  private static final int[] FLIPPED_V = {1, 0, 3, 2, 6, 7, 4, 5};

  private final Graphics graphics;

  DirectGraphics(Graphics graphics) {
    this.graphics = graphics;
  }

  /**
   * manipulation is a counter-clockwise rotation of 0, 90, 180 or 270 degrees plus either flip;
   * the image is rotated first, then flipped. Anchor 0 means top left.
   */
  public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
    int rotation = manipulation & 511;
    int transform = rotation == 90 ? 6 : rotation == 180 ? 3 : rotation == 270 ? 5 : 0;
    if ((manipulation & FLIP_HORIZONTAL) != 0) {
      transform = FLIPPED_H[transform];
    }
    if ((manipulation & FLIP_VERTICAL) != 0) {
      transform = FLIPPED_V[transform];
    }
    graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
  }
}
