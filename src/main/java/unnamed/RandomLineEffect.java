package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rain: every frame draws ten slanted streaks per unit of density at random places in its area.
 */
public final class RandomLineEffect extends Actor {
  private int width;
  private int height;
  private int density;

  public RandomLineEffect(int x, int y, int width, int height, int density) {
    setPosition(x, y);
    this.width = width;
    this.height = height;
    this.density = density;
  }

  public final void render(Graphics g) {
    g.setColor(0xc0c8d0);
    for (int i = 0; i < density * 10; i++) {
      int lineX = x + Math.abs(GameCanvas.random.nextInt() % width);
      int lineY = y + Math.abs(GameCanvas.random.nextInt() % height);
      g.drawLine(lineX, lineY, lineX - 3, lineY + 10);
    }
  }
}
