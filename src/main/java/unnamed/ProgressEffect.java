/*
 * Runs a screen transition by changing a size value on each call to advance and drawing black
 * shapes from it in render; mode picks bars, columns, a grid, a growing arc or an expanding
 * circle. advance returns true once the value leaves its range. The STATE constants are used as
 * speed values, so a negative speed such as STATE_READY runs the effect backwards until the value
 * drops below zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressEffect {
  private int originX;
  private int originY;
  public int mode;
  public int rowCount;
  public int columnCount;
  public int columnGap;
  public int rowGap;
  private int extent;
  private int barHeight;
  public int speed;
  public static byte STATE_READY = -1;
  public static byte STATE_RUNNING = 1;
  public static byte STATE_IDLE = 0;

  public ProgressEffect() {
  }

  public final boolean advance(int delta) {
    switch (mode) {
      case 0:
        return advanceBar(speed * delta);
      case 1:
        return advanceColumn(speed * delta);
      case 2:
        return advanceGrid(speed * delta);
      case 3:
        // The arc and circle modes move 20 times faster per unit of speed.
        return advanceArc(speed * delta * 20);
      case 4:
        return advanceSpin(speed * delta * 20);
      default:
        break;
    }
    return false;
  }

  public final void render(Graphics g) {
    g.setColor(0, 0, 0);
    switch (mode) {
      case 0:
        drawBars(g);
        break;
      case 1:
        drawColumns(g);
        break;
      case 2:
        drawGrid(g);
        break;
      case 3:
        drawArc(g);
        break;
      case 4:
        drawSpin(g);
      default:
        break;
    }
  }

  private boolean advanceBar(int step) {
    barHeight += step;
    if (barHeight < 0 || barHeight > rowGap) {
      return true;
    }
    return false;
  }

  private void drawBars(Graphics g) {
    for (byte i = 0; i < rowCount; i++) {
      g.fillRect(originX, originY + i * rowGap, GameCanvas.screenWidth, barHeight);
    }
  }

  /**
   * With columnGap 8 and speed 1 this reports done on the 9th call, when extent reaches 9.
   */
  private boolean advanceColumn(int step) {
    extent += step;
    if (extent < 0 || extent > columnGap) {
      return true;
    }
    return false;
  }

  private void drawColumns(Graphics g) {
    for (byte i = 0; i < columnCount; i++) {
      g.fillRect(originX + i * columnGap, originY, extent, GameCanvas.screenHeight);
    }
  }

  private boolean advanceGrid(int step) {
    extent += step;
    if (extent < 0 || extent > columnGap) {
      return true;
    }
    return false;
  }

  private void drawGrid(Graphics g) {
    for (byte i = 0; i < columnCount; i++) {
      for (byte j = 0; j < rowCount; j++) {
        g.fillRect(originX + i * columnGap, originY + j * rowGap, extent, extent);
      }
    }
  }

  /**
   * With speed 1 the arc sweeps 20 degrees per call and reports done on the 20th call, at 400.
   */
  private boolean advanceArc(int step) {
    extent += step;
    if (extent < 0 || extent > 380) {
      return true;
    }
    return false;
  }

  private void drawArc(Graphics g) {
    g.fillArc( -columnGap / 2, -columnGap / 2, columnGap * 2, columnGap * 2, 0, extent);
  }

  /**
   * Moving the corner back by step while the size grows by twice step keeps the circle's centre
   * fixed.
   */
  private boolean advanceSpin(int step) {
    originX -= step;
    extent += 2 * step;
    if (originX < -columnGap / 2 || originX > columnGap / 2) {
      return true;
    }
    return false;
  }

  private void drawSpin(Graphics g) {
    g.fillArc(originX, originX, extent, extent, 0, 360);
  }
}
