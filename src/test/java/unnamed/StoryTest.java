/*
 * Plays story events through Phone: city 0's talk and choice, city 1's card-game battle won or
 * lost, city 2's recruit screen, the last event ending the game, and a new game reset after a
 * battle. Helpers continue a save at a city and step, or reshape the card piles so that a hand is
 * decided at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StoryTest {

  /** The option text that the town's box shows, or null while it shows anything else. */
  private static String boxText() throws Exception {
    Field isText = DialogBox.class.getDeclaredField("isText");
    Field text = DialogBox.class.getDeclaredField("text");
    isText.setAccessible(true);
    text.setAccessible(true);
    return isText.getBoolean(GameScene.dialogBox) ? (String) text.get(GameScene.dialogBox) : null;
  }

  @Test
  public void cityZerosEventTalksAsksAndGoesOnWithTheChoice() throws Exception {
    Phone.toTown();
    ScriptPlayer story = GameCanvas.playerState;
    assertTrue(GameCanvas.gameScene.isScript);
    assertTrue(GameScene.dialogBox.inTalk);
    // The first Fire moves the talk to its choices, and Fire takes the first choice. Its talk then
    // ends the script with 200 more gold, flag 23 set, task 1 at node 1, city 1 open and one star.
    Phone.press(Phone.FIRE);
    Phone.frames(2);
    assertTrue(GameScene.dialogBox.showingChoices);
    int gold = GameCanvas.gold;
    Phone.press(Phone.FIRE);
    Phone.frames(2);
    assertTrue(GameScene.dialogBox.inTalk);
    Phone.press(Phone.FIRE);
    Phone.frames(8);
    assertFalse(GameCanvas.gameScene.isScript);
    assertEquals("查看兵力、装备和任务", boxText());
    assertEquals(gold + 200, GameCanvas.gold);
    assertEquals(1, GameCanvas.storyFlags[23]);
    assertEquals(1, story.taskNode);
    assertEquals("前往城市一讨伐盗贼", story.statusText);
    assertEquals(1, story.taskIndex);
    assertEquals(1, GameCanvas.lastOpenCity);
    assertEquals(1, GameCanvas.stars);

    // A second fresh game takes the other choice with Down and Fire. A message ends the script
    // with the task still 0 and autoStart set, so Fire on the option two Rights over starts the
    // talk again.
    Phone.toTown();
    Phone.press(Phone.FIRE);
    Phone.frames(2);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.frames(2);
    assertTrue(GameScene.dialogBox.showingMessage);
    Phone.press(Phone.FIRE);
    Phone.frames(2);
    assertFalse(GameCanvas.gameScene.isScript);
    assertEquals("查看兵力、装备和任务", boxText());
    assertEquals(0, GameCanvas.playerState.taskIndex);
    assertTrue(GameCanvas.playerState.autoStart);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.canvas.keyPressed(Phone.FIRE);
    Phone.frames(2);
    Phone.canvas.keyReleased(Phone.FIRE);
    Phone.frames(2);
    assertTrue(GameScene.dialogBox.inTalk);
  }

  /**
   * Continues a save made in city 1 at story step 1: its event talks, then fights; the card game
   * is dealt and bid for (the player bids 3 and leads).
   */
  private static CardScene toBattle() throws Exception {
    // Fire starts the battle, state 100, against enemy 1 with no result yet (-1). The 60 frames
    // let the deal play out before the bid keys.
    Phone.continueIn(1, 1);
    Phone.press(Phone.FIRE);
    Phone.until(100, 20);
    assertEquals(1, GameCanvas.playerState.enemyIndex);
    assertEquals(-1, GameCanvas.playerState.battleResult);
    Phone.frames(60);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals(2, GameCanvas.cardScreen.gameState);
    return GameCanvas.cardScreen;
  }

  /**
   * Lets the result show and its damage drain, then leaves the battle for the town: after a loss
   * the first press only applies the rest of the damage. The leaving press is held for frames,
   * and passes one day.
   */
  private static void endBattle(int result) throws Exception {
    Phone.frames(60);
    assertEquals(result, GameCanvas.playerState.battleResult);
    if (result == 0) {
      Phone.press(Phone.FIRE);
    }
    int day = GameCanvas.dayOfMonth;
    Phone.canvas.keyPressed(Phone.FIRE);
    Phone.frames(10);
    Phone.canvas.keyReleased(Phone.FIRE);
    assertEquals(day + 1, GameCanvas.dayOfMonth);
    Phone.until(99, 20);
    Phone.frames(12);
  }

  @Test
  public void aWonBattleTakesTheEventOnToTheNextTask() throws Exception {
    CardScene battle = toBattle();
    // Playing the single card left ends the hand in gameState 7, a win. After endBattle, the
    // event's talk moves on to task 2 at node 2 and opens city 2.
    Phone.playLastCard();
    assertEquals(7, battle.gameState);
    endBattle(1);
    assertTrue(GameScene.dialogBox.inTalk);
    Phone.press(Phone.FIRE);
    Phone.frames(5);
    assertEquals(2, GameCanvas.playerState.taskIndex);
    assertEquals(2, GameCanvas.lastOpenCity);
    assertEquals(2, GameCanvas.playerState.taskNode);

    // A second card game from the same option is lost at once. Gold stays as it was, and Fire
    // after the result resets gameState to 0 while the screen stays on state 100.
    int gold = GameCanvas.gold;
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    Phone.until(100, 20);
    Phone.frames(60);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    CardScene room = GameCanvas.cardScreen;
    loseHand();
    assertEquals(8, room.gameState);
    Phone.frames(60);
    Phone.press(Phone.FIRE);
    assertEquals(gold, GameCanvas.gold);
    assertEquals(0, room.gameState);
    assertEquals(100, GameCanvas.screenState);
  }

  /** On the player's lead: the next seat holds only a joker, which beats the card played. */
  private static void loseHand() throws Exception {
    // Setting seat 0's cursor to its card count before Up and Fire follows the same path as
    // playLastCard, where one card and cursor 1 are used. Ten frames let the trick resolve.
    CardPile next = CardScene.piles[1];
    next.itemIds.removeAllElements();
    next.itemFrames.removeAllElements();
    PileOps.addCard(next, 417);
    CardScene.piles[0].cursorIndex = CardScene.piles[0].itemIds.size();
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.frames(10);
  }

  @Test
  public void aLostBattleLeavesTheTaskToTryAgain() throws Exception {
    CardScene battle = toBattle();
    // With 10 soldiers the loss ends in gameState 8. A message follows, the script ends, and task
    // 1 stays with autoStart set so the event can run again.
    GameCanvas.enemyHp[0] = 10;
    loseHand();
    assertEquals(8, battle.gameState);
    endBattle(0);
    assertTrue(GameScene.dialogBox.showingMessage);
    Phone.press(Phone.FIRE);
    Phone.frames(3);
    assertFalse(GameCanvas.gameScene.isScript);
    assertEquals(1, GameCanvas.playerState.taskIndex);
    assertTrue(GameCanvas.playerState.autoStart);
  }

  @Test
  public void cityTwosEventOpensTheRecruitScreenWhichSellsSoldiersForGold() throws Exception {
    Phone.continueIn(2, 2);
    Phone.press(Phone.FIRE);
    // City 2 at step 2 opens state 11, the recruit screen. Two Ups, then two Fires, buy two
    // soldiers at enemyMaxHp[0] gold each, and the first Fire only asks.
    Phone.until(11, 10);
    Phone.frames(12);
    int gold = GameCanvas.gold;
    int soldiers = GameCanvas.enemyHp[0];
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(gold, GameCanvas.gold);
    Phone.press(Phone.FIRE);
    assertEquals(gold - 2 * GameCanvas.enemyMaxHp[0], GameCanvas.gold);
    assertEquals(soldiers + 2, GameCanvas.enemyHp[0]);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.until(99, 20);
  }

  @Test
  public void theLastEventAfterItsWonBattleEndsTheGame() throws Exception {
    // pendingEvent 2, battleResult 1 and leaveCard(99) act as the event's won battle. The next
    // Fire then reaches state 120, the ending, and Soft Right later returns to the main menu.
    Phone.continueIn(4, 4);
    assertTrue(GameScene.dialogBox.inTalk);
    GameCanvas.playerState.pendingEvent = 2;
    GameCanvas.playerState.battleResult = 1;
    GameCanvas.leaveCard((byte) 99);
    Phone.frames(12);
    Phone.press(Phone.FIRE);
    Phone.until(120, 30);
    Phone.frames(12);
    // The story text rises inside its area, 40 to 280: none of its light pixels show below.
    Image shown = Image.createImage(240, 320);
    Phone.canvas.paint(shown.getGraphics());
    // Copies the 40 rows from 280 to 319 and tests only each pixel's green byte against 0x80.
    int[] below = new int[240 * 40];
    shown.getRGB(below, 0, 240, 0, 280, 240, 40);
    for (int i = 0; i < below.length; i++) {
      assertTrue((below[i] & 0xff00) < 0x8000);
    }
    Phone.frames(250);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.until(2, 20);
  }

  @Test
  public void aNewGameAfterAStoryBattleStartsTheStoryOver() throws Exception {
    toBattle();
    // Leaving the battle through the in-game menu and starting a new game must clear flag 23, set
    // here. It must also give back task 0, node -1, no status text, 1000 gold and the city 0
    // choice.
    GameCanvas.storyFlags[23] = 1;
    Phone.press(Phone.SOFT_LEFT);
    Phone.press(Phone.UP);
    Phone.enter(Phone.FIRE, 2);
    Phone.press(Phone.UP);
    Phone.frames(5);
    Phone.press(Phone.FIRE);
    Phone.until(3, 20);
    Phone.until(99, 1000);
    assertEquals(0, GameCanvas.playerState.taskIndex);
    assertEquals(0, GameCanvas.storyFlags[23]);
    assertTrue(GameCanvas.gameScene.isScript);
    assertEquals(-1, GameCanvas.playerState.taskNode);
    assertNull(GameCanvas.playerState.statusText);
    assertEquals(1000, GameCanvas.gold);
    Phone.press(Phone.FIRE);
    Phone.frames(2);
    assertTrue(GameScene.dialogBox.showingChoices);
  }
}
