/*
 * Drives the game through Phone's frame loop to check several things. The help and about screens
 * open from the main menu and lead back to it. A continued save restores each stored value, and
 * pausing saves while resuming returns to the screen that was left. A real game thread carries on
 * after a resume.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class SaveAndHelpTest {

  @Test
  public void helpTopicsOpenScrollAndLeadBackToTheMenuAndAboutToo() throws Exception {
    Phone.toMenu();
    Phone.press(Phone.DOWN);
    Phone.frames(5);
    // From the main menu, one Down and Fire open state 6, the help screen. Down and Fire then open
    // a topic, whose wrapped lines are read by reflection.
    Phone.enter(Phone.FIRE, 6);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Field text = HelpScreen.class.getDeclaredField("wrappedText");
    text.setAccessible(true);
    String[] lines = (String[]) text.get(GameCanvas.helpScreen);
    assertTrue(lines.length > 5);
    assertTrue(lines[0].startsWith("城中有四个选项"));
    // A shorter rest after a long line of narrow digits is wrapped to the width too.
    int width = TextUtil.smallFont.stringWidth("11111111");
    // The width is that of the eight digits, so they fill the first line alone and every later
    // line must fit the same width.
    String[] wrapped = TextUtil.wrapText("11111111兵力上限加五", TextUtil.smallFont, width, " ,?!");
    assertEquals("11111111", wrapped[0]);
    for (int i = 1; i < wrapped.length; i++) {
      assertTrue(TextUtil.smallFont.stringWidth(wrapped[i]) <= width);
    }
    Phone.canvas.keyPressed(Phone.DOWN);
    Phone.frames(10);
    Phone.canvas.keyReleased(Phone.DOWN);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.enter(Phone.SOFT_RIGHT, 2);

    Phone.press(Phone.DOWN);
    Phone.frames(5);
    Phone.press(Phone.DOWN);
    Phone.frames(5);
    Phone.enter(Phone.FIRE, 7);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.until(2, 20);
  }

  @Test
  public void continuingReopensTheSavedTownWithEverythingAsItWas() throws Exception {
    Phone.toMenu();
    GameCanvas.gold = 4321;
    GameCanvas.month = 5;
    GameCanvas.dayOfMonth = 9;
    GameCanvas.itemCounts = new byte[] {1, 12};
    GameCanvas.enemyHp[0] = 77;
    GameCanvas.city = 3;
    GameCanvas.lastOpenCity = 3;
    GameCanvas.storyFlags[35] = 2;
    GameCanvas.playerState.taskIndex = 3;
    GameCanvas.playerState.completedCount = 2;
    GameCanvas.smsSent[4] = 1;
    GameCanvas.saveGame();

    // toMenu(true) builds a new canvas and resets the statics but keeps the record store, so the
    // values checked below can only come from the save.
    Phone.toMenu(true);
    Phone.press(Phone.FIRE);
    Phone.until(99, 20);
    assertEquals(4321, GameCanvas.gold);
    assertEquals(5, GameCanvas.month);
    assertEquals(9, GameCanvas.dayOfMonth);
    assertEquals(1, GameCanvas.itemCounts[0]);
    assertEquals(12, GameCanvas.itemCounts[1]);
    assertEquals(77, GameCanvas.enemyHp[0]);
    assertEquals(3, GameCanvas.city);
    assertEquals(3, GameCanvas.lastOpenCity);
    assertEquals(2, GameCanvas.storyFlags[35]);
    assertEquals(2, GameCanvas.playerState.completedCount);
    assertEquals(1, GameCanvas.smsSent[4]);
    assertTrue(GameCanvas.gameScene.isScript);
    assertEquals(3, GameCanvas.playerState.taskNode);
    assertEquals("前往城市三筹集军饷", GameCanvas.playerState.statusText);
  }

  @Test
  public void pausingSavesAndResumingOpensTheInGameMenu() throws Exception {
    Phone.continueIn(0, 9);
    GameCanvas.gold = 1234;
    // pauseGame sets paused and stops the music. After the resume, Right leaves selectedIndex at 0
    // until Fire, and only then moves it to 1, so the resumed town first shows its in-game menu.
    GameCanvas.pauseGame();
    assertTrue(GameCanvas.paused);
    assertFalse(GameCanvas.soundPlayer.playing);
    GameCanvas.resumeGame();
    Phone.press(Phone.RIGHT);
    assertEquals(0, GameScene.selectedIndex);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.RIGHT);
    assertEquals(1, GameScene.selectedIndex);

    // Counts the map's offer as paid, so state 9 opens. A pause and resume there also needs a
    // Fire, and the map stays. The pause wrote the save, so the later restart finds gold 1234.
    GameCanvas.smsSent[0] = GameCanvas.startStage;
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.enter(Phone.FIRE, 9);
    GameCanvas.pauseGame();
    GameCanvas.resumeGame();
    Phone.press(Phone.FIRE);
    Phone.frames(12);
    assertEquals(9, GameCanvas.screenState);

    Phone.toMenu(true);
    Phone.press(Phone.FIRE);
    Phone.until(99, 20);
    assertEquals(1234, GameCanvas.gold);
  }

  @Test
  public void theGameThreadGoesOnWhenResumedAfterAPause() throws Exception {
    GameCanvas canvas = Phone.start();
    // Only this test runs the canvas's own thread. After the one-second pause it must still move
    // from the logo, state 0, to state 1. Clearing running before join lets the thread end.
    canvas.startThread();
    GameCanvas.pauseGame();
    Thread.sleep(1000);
    GameCanvas.resumeGame();
    for (int i = 0; GameCanvas.screenState == 0 && i < 100; i++) {
      Thread.sleep(100);
    }
    GameCanvas.running = false;
    canvas.thread.join(2000);
    assertEquals(1, GameCanvas.screenState);
  }
}
