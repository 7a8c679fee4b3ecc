/*
 * A background thread steps the current action every 100 ms, restarting it when it finishes, and
 * then repaints. Key presses switch the set or the action. show, the frame step, the action change
 * and paint all run under the canvas's lock, so an animation is not swapped while it is stepped or
 * painted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * What unnamed.Main shows: the game's /0505/ animation sets, one action at a time, stepped frame
 * by frame. Left and right switch the set, up and down its action.
 */
public final class PreviewCanvas extends Canvas implements Runnable {
  /** The sets that the game loads from /0505/. */
  private static final int[] SETS = {0, 1, 2, 4, 6, 7, 8, 9, 10};
  private SpriteLoader loader = new SpriteLoader(null);
  int setIndex;
  RoleAnimation animation;

  public PreviewCanvas() {
    setFullScreenMode(true);
    show(0);
    new Thread(this).start();
  }

  private synchronized void show(int index) {
    // Adding the set count before the modulo wraps both ways: with 9 sets, index -1 gives 8 and
    // index 9 gives 0.
    setIndex = (index + SETS.length) % SETS.length;
    animation = loader.load("/0505/", SETS[setIndex]);
    animation.setPosition(getWidth() / 2, getHeight() / 2);
    animation.setAction(0);
  }

  public void run() {
    while (true) {
      synchronized (this) {
        animation.advanceFrame();
        animation.resetIfFinished();
      }
      repaint();
      try {
        Thread.sleep(100L);
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }

  protected void keyPressed(int keyCode) {
    int action = getGameAction(keyCode);
    if (action == LEFT || action == RIGHT) {
      show(setIndex + (action == LEFT ? -1 : 1));
    }
    else if (action == UP || action == DOWN) {
      synchronized (this) {
        int count = animation.getFrameCount();
        // Up adds count - 1, which steps back one with wrap-around: with 5 actions, going up from
        // action 0 gives 4.
        animation.setAction((animation.frameIndex + (action == UP ? count - 1 : 1)) % count);
      }
    }
    repaint();
  }

  protected synchronized void paint(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    animation.render(g);
    g.setColor(0);
    g.drawString(SETS[setIndex] + "." + animation.frameIndex, 2, 2, Graphics.TOP | Graphics.LEFT);
  }
}
