package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The short panel the 0 card skill shows: it opens, holds its text, and is finished after
 * 15 updates.
 */
public final class Popup {
  public boolean finished;
  private int width;
  private int height;
  private int timer;

  public Popup(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public final void update() {
    timer++;
    finished = timer > 15;
  }

  public final void paint(Graphics g) {
    int h = Math.min(timer, 5) * 8;
    g.setColor(0x302010);
    g.fillRect(width / 4, height / 2 - h / 2, width / 2, h);
    if (timer >= 5) {
      g.setFont(TextUtil.smallFont);
      DrawUtil.drawText("抽得一张牌", width / 2, height / 2 - 8, 0xffffff, 0,
                        Graphics.HCENTER | Graphics.TOP, g);
    }
  }
}
