/*
 * A separate MIDlet whose constructor only shows a PreviewCanvas. Its lifecycle methods do
 * nothing, and it never touches GameCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main
    extends MIDlet {
  public Main() {
    Display.getDisplay(this).setCurrent(new PreviewCanvas());
  }
  public void pauseApp() {
  }
  public void destroyApp(boolean flag) throws MIDletStateChangeException {
  }
  public void startApp() throws javax.microedition.midlet.MIDletStateChangeException {
  }
}
