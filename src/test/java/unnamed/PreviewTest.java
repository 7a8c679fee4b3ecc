/*
 * Boots Main in MicroEmulator's headless device and polls until a PreviewCanvas is shown and its
 * animation steps by itself. It then calls the canvas's key handler directly: left and right
 * change the set index, and up and down change the animation's frame index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class PreviewTest {

  @Test
  public void mainShowsTheSetsPlayingAndKeysSwitchSetAndAction() throws Exception {
    Headless.main(new String[] {"--appclassloader", "system", Main.class.getName()});
    Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    for (int i = 0; display.getCurrent() == null; i++) {
      assertTrue("nothing is shown", i < 50);
      Thread.sleep(20);
    }
    PreviewCanvas canvas = (PreviewCanvas) display.getCurrent();
    int start = canvas.animation.subFrame;
    // Each wait polls every 20 ms for at most 50 tries, so a stalled animation fails the test
    // instead of hanging it.
    for (int i = 0; canvas.animation.subFrame == start; i++) {
      assertTrue("the animation does not step", i < 50);
      Thread.sleep(20);
    }
    canvas.keyPressed(Phone.LEFT);
    // Left gives 8, and two rights then give 1, so stepping right from 8 wraps round through 0.
    assertEquals(8, canvas.setIndex);
    canvas.keyPressed(Phone.RIGHT);
    canvas.keyPressed(Phone.RIGHT);
    assertEquals(1, canvas.setIndex);
    canvas.keyPressed(Phone.UP);
    assertEquals(2, canvas.animation.frameIndex);
    canvas.keyPressed(Phone.DOWN);
    assertEquals(0, canvas.animation.frameIndex);
  }
}
