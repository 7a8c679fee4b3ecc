package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What unnamed.Main shows: the logo on a white screen.
 */
public final class PreviewCanvas extends Canvas {
  private Image logo = ResourceLoader.loadImage("/logo.png");

  public PreviewCanvas() {
    setFullScreenMode(true);
  }

  protected void paint(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (logo != null) {
      g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
}
