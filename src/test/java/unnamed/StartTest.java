/*
 * Walks the game's opening from the logo (state 0) through the music question (state 1) to the
 * main menu (state 2). It checks how the cursor moves with and without a save, that the music
 * entry asks again, and that exit leaves a save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

  @Test
  public void keysLeadFromTheLogoThroughTheMusicQuestionToTheMenu() throws Exception {
    Phone.start();
    assertEquals(0, GameCanvas.screenState);
    Phone.until(1, 100);
    Phone.frames(12);
    // Soft Left, unlike the Soft Right of Phone.toMenu, turns music on, so a player starts. The
    // path then passes state 13 before reaching the menu.
    Phone.press(Phone.SOFT_LEFT);
    assertTrue(GameCanvas.soundPlayer.playing);
    Field player = MidiPlayer.class.getDeclaredField("player");
    player.setAccessible(true);
    Player first = (Player) player.get(GameCanvas.soundPlayer);
    Phone.until(13, 30);
    Phone.until(2, 200);
    assertFalse(GameCanvas.exitRequested);
    // The menu's tune replaces the first one, which is closed.
    assertEquals(Player.CLOSED, first.getState());
    // The menu's background copies stay one screen apart after they wrap on both axes.
    Field background = MenuScreen.class.getDeclaredField("background");
    background.setAccessible(true);
    // 330 frames are enough for both wraps. 240 and 320 are the size of the screen image that
    // Phone.start paints into.
    Phone.frames(330);
    int[] copies = ((ScrollBackground) background.get(GameCanvas.menuScreen)).positions;
    assertEquals(240, Math.abs(copies[2] - copies[0]));
    assertEquals(320, Math.abs(copies[5] - copies[1]));
  }

  /** Moves the menu cursor by one entry and lets its animation play out. */
  private static void move(int key) throws Exception {
    Phone.press(key);
    Phone.frames(5);
  }

  @Test
  public void withoutASaveTheCursorSkipsContinueAndCardsBothWays() throws Exception {
    Phone.toMenu();
    // Without a save, one Down from the first entry reaches help, state 6. Down and then Up return
    // to new game, state 3, so the skipped entries are passed over in both directions.
    move(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.until(6, 20);
    Phone.toMenu();
    move(Phone.DOWN);
    move(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.until(3, 20);
  }

  @Test
  public void withASaveDownReachesContinueAndItsTown() throws Exception {
    Phone.toMenu();
    GameCanvas.saveGame();
    move(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.until(99, 20);
  }

  @Test
  public void upWrapsToTheMusicEntryWhichAsksAgainAndToExitWhichSaves() throws Exception {
    Phone.toMenu();
    move(Phone.UP);
    move(Phone.UP);
    move(Phone.UP);
    // Three Ups from the first entry wrap round to the music entry, which reopens the question.
    // Two more Ups reach exit, whose Fire sets exitRequested and writes a save.
    Phone.enter(Phone.FIRE, 1);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.until(2, 200);
    Phone.frames(12);
    move(Phone.UP);
    move(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.frames(12);
    assertTrue(GameCanvas.exitRequested);
    assertFalse(GameCanvas.saveMissing());
  }
}
