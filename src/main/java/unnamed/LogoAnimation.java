package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * First screen: shows the logo for a while, then runs the closing transition and moves on to the
 * music question.
 */
public final class LogoAnimation {
  private Image logo = ResourceLoader.loadImage("/logo.png");
  private int timer;

  public final void update() {
    timer++;
    if (timer > 20 && GameCanvas.screenManager.advance(1)) {
      GameCanvas.leaveLogo();
    }
  }

  public final void render(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    if (logo != null) {
      g.drawImage(logo, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                  Graphics.HCENTER | Graphics.VCENTER);
    }
    if (timer > 20) {
      GameCanvas.screenManager.render(g);
    }
  }
}
