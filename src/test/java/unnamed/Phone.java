package unnamed;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless device, one frame at a time in the order of
 * GameCanvas.run: tickScreen, updateScreen, paint. Keys go in through keyPressed and keyReleased
 * with MicroEmulator's codes.
 */
final class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
      SOFT_RIGHT = -7;
  static GameCanvas canvas;
  private static Graphics screen;
  private static Method tickScreen;
  private static Method updateScreen;

  /** The MIDlet that boots the device; the game itself is built by start. */
  public static final class Host extends MIDlet {
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
  }

  /** A new GameCanvas on state 0, as at the first start: no save, no paid offers. */
  static GameCanvas start() throws Exception {
    return start(false);
  }

  /** A new GameCanvas on state 0, as at a start of the game; keepSave keeps the record store. */
  static GameCanvas start(boolean keepSave) throws Exception {
    if (screen == null) {
      Headless.main(new String[] {"--appclassloader", "system", Host.class.getName()});
      screen = Image.createImage(240, 320).getGraphics();
      tickScreen = GameCanvas.class.getDeclaredMethod("tickScreen");
      updateScreen = GameCanvas.class.getDeclaredMethod("updateScreen");
      tickScreen.setAccessible(true);
      updateScreen.setAccessible(true);
    }
    String[] stores = RecordStore.listRecordStores();
    for (int i = 0; !keepSave && stores != null && i < stores.length; i++) {
      RecordStore.deleteRecordStore(stores[i]);
    }
    GameCanvas.smsSent = new int[7];
    GameCanvas.popup = null;
    GameCanvas.city = 0;
    GameCanvas.lastOpenCity = 1;
    GameCanvas.stars = 0;
    GameCanvas.sceneLoaded = false;
    GameCanvas.exitRequested = false;
    GameScene.transitionActive = true;
    CardScene.transitionActive = true;
    WorldMapScene.transitionActive = true;
    GameCanvas.resetKeyStates();
    canvas = new GameCanvas();
    return canvas;
  }

  static void frame() throws Exception {
    tickScreen.invoke(null);
    updateScreen.invoke(null);
    canvas.paint(screen);
  }

  static void frames(int count) throws Exception {
    for (int i = 0; i < count; i++) {
      frame();
    }
  }

  /** Presses and releases a key around one frame. */
  static void press(int keyCode) throws Exception {
    canvas.keyPressed(keyCode);
    frame();
    canvas.keyReleased(keyCode);
  }

  /** Runs frames until the screen state is state; fails after limit frames. */
  static void until(int state, int limit) throws Exception {
    for (int i = 0; GameCanvas.screenState != state; i++) {
      if (i == limit) {
        throw new AssertionError("still on state " + GameCanvas.screenState + ", not " + state);
      }
      frame();
    }
  }

  /** Presses key, waits for the screen of state, and lets its opening transition play. */
  static void enter(int key, int state) throws Exception {
    press(key);
    until(state, 20);
    frames(12);
  }

  /** From the first start to the main menu: logo, music question (no music), tutorial. */
  static void toMenu() throws Exception {
    toMenu(false);
  }

  static void toMenu(boolean keepSave) throws Exception {
    start(keepSave);
    until(1, 100);
    frames(12);
    press(SOFT_RIGHT);
    until(2, 200);
    frames(12);
  }

  /** From the first start through a new game's intro pages to the town of city 0. */
  static void toTown() throws Exception {
    toMenu();
    enter(FIRE, 3);
    for (int page = 0; page < 4; page++) {
      press(FIRE);
    }
    until(99, 20);
    frames(12);
  }

  /** Saves a game in city at story step task, and continues it from the menu into that town. */
  static void continueIn(int city, int task) throws Exception {
    toMenu();
    GameCanvas.city = (byte) city;
    GameCanvas.playerState.taskIndex = (byte) task;
    GameCanvas.saveGame();
    press(DOWN);
    frames(5);
    enter(FIRE, 99);
  }

  /** On the player's turn in the card game: leaves the player one card, and plays it. */
  static void playLastCard() throws Exception {
    CardPile hand = CardScene.piles[0];
    while (hand.itemIds.size() > 1) {
      hand.itemIds.removeElementAt(0);
      hand.itemFrames.removeElementAt(0);
    }
    hand.cursorIndex = 1;
    press(UP);
    press(FIRE);
  }
}
