/*
 * Drives the card game through key presses and frames, covering a plain game from the menu, a game
 * played for gold in a town, and the skill keys. The helper until runs frames until CardScene's
 * gameState reaches a wanted value, and bidding uses it to stop at state 1. A fixed Random seed is
 * set just before each deal, so the same cards are dealt on every run. Each test starts from
 * Phone.toMenu or Phone.continueIn, because GameCanvas and CardScene keep their state in static
 * fields shared between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CardGameTest {

  /** Runs frames until the card game is at gameState; fails after limit frames. */
  private static void until(int gameState, int limit) throws Exception {
    // The state is checked before any frame runs, so the method returns at once if the game is
    // already there, and the assertion fails after limit frames.
    for (int i = 0; GameCanvas.cardScreen.gameState != gameState; i++) {
      assertTrue("still at " + GameCanvas.cardScreen.gameState, i < limit);
      Phone.frame();
    }
  }

  /** The card game, dealt from a fixed shuffle, at its bidding. */
  private static CardScene bidding() throws Exception {
    Phone.until(100, 20);
    until(1, 100);
    return GameCanvas.cardScreen;
  }

  @Test
  public void aPlainGameFromTheMenuIsBidPlayedToItsEndAndDealtAgain() throws Exception {
    Phone.toMenu();
    GameCanvas.saveGame();
    Phone.press(Phone.DOWN);
    Phone.frames(5);
    Phone.press(Phone.DOWN);
    Phone.frames(5);
    // The seed is set just before the deal, so the hands checked below are the same on every run.
    GameCanvas.random = new Random(7);
    Phone.press(Phone.FIRE);
    CardScene game = bidding();
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    // After the bid the first player holds 20 cards, which are 17 plus the three picked cards;
    // each picked value is taken modulo 100 before it is looked up.
    CardPile landlord = CardScene.piles[CardScene.firstPlayer];
    assertEquals(20, landlord.itemIds.size());
    for (int i = 0; i < 3; i++) {
      assertTrue(landlord.itemIds.contains(new Integer(CardScene.pickedValues[i] % 100)));
    }

    // The first time state 2 is reached, the test moves the cursor to index 1 and to the last
    // card, raises both and confirms. The game must stay in state 2 with the hand unchanged and
    // nothing left disabled.
    boolean refused = false;
    for (int frame = 0; game.gameState != 0; frame++) {
      assertTrue(frame < 3000);
      CardPile hand = CardScene.piles[0];
      if (game.gameState != 2) {
        Phone.frame();
      }
      else if (!refused) {
        int cards = hand.itemIds.size();
        hand.cursorIndex = 1;
        Phone.press(Phone.UP);
        hand.cursorIndex = cards;
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(2, game.gameState);
        assertEquals(cards, hand.itemIds.size());
        assertEquals(0, hand.disabledIndexes.size());
        refused = true;
      }
      else if (game.lastPlayer == 0 || hand.itemIds.size() == 20) {
        hand.cursorIndex = hand.itemIds.size();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
      }
      else {
        Phone.press(Phone.SOFT_RIGHT);
      }
    }
    // Once gameState is back at 0, seats 0 and 1 each hold 17 cards again.
    assertEquals(17, CardScene.piles[0].itemIds.size());
    assertEquals(17, CardScene.piles[1].itemIds.size());
  }

  /** A town with no event, whose card option opens the game for gold. */
  private static CardScene goldGame() throws Exception {
    Phone.continueIn(0, 5);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    GameCanvas.random = new Random(3);
    Phone.press(Phone.FIRE);
    return bidding();
  }

  @Test
  public void aWonGoldGameScoresThenAddsFiftyGoldAndPassesADay() throws Exception {
    CardScene game = goldGame();
    // Two lefts and fire make seat 0 the first player. A won game scores 12 for seat 0 and -6 for
    // each other seat, which sums to zero.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    assertEquals(0, CardScene.firstPlayer);
    Phone.playLastCard();
    assertEquals(7, game.gameState);
    assertEquals(12, CardScene.piles[0].score);
    assertEquals(-6, CardScene.piles[1].score);
    assertEquals(-6, CardScene.piles[2].score);
    int gold = GameCanvas.gold;
    int day = GameCanvas.dayOfMonth;
    Phone.frames(40);
    Phone.press(Phone.FIRE);
    assertEquals(gold + 50, GameCanvas.gold);
    assertEquals(day + 1, GameCanvas.dayOfMonth);
    assertEquals(0, game.gameState);
  }

  /** The cards of a pile, each row * 100 + value. */
  private static Vector cards(CardPile pile) {
    Vector cards = new Vector();
    for (int i = 0; i < pile.itemIds.size(); i++) {
      cards.addElement(new Integer(PileOps.intAt(pile.itemFrames, i) * 100
          + PileOps.intAt(pile.itemIds, i)));
    }
    return cards;
  }

  @Test
  public void theBottomCardsStayCoveredWhileBiddingAndTheZeroSkillKeepsTwentyCards()
      throws Exception {
    goldGame();
    Image shown = Image.createImage(240, 320);
    Phone.canvas.paint(shown.getGraphics());
    Image cover = CardScene.vcardImage;
    int[] expected = new int[1];
    int[] pixel = new int[1];
    cover.getRGB(expected, 0, 1, cover.getWidth() / 2, cover.getHeight() / 2, 1, 1);
    for (int i = 0; i < 3; i++) {
      // The three covers are centred as a row at y 10. With a cover width of 40, the first sample
      // is at x (240 - 120) / 2 + 20 = 80.
      int x = (240 - 3 * cover.getWidth()) / 2 + i * cover.getWidth() + cover.getWidth() / 2;
      shown.getRGB(pixel, 0, 1, x, 10 + cover.getHeight() / 2, 1, 1);
      assertEquals(expected[0], pixel[0]);
    }

    Phone.press(Phone.LEFT);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    // Pressing 0 swaps seat 0's card at index 19 with seat 1's first card, so seat 0 keeps 20
    // cards and seat 1 keeps 17.
    GameCanvas.stars = 2;
    GameCanvas.maxParty = 10;
    Vector hand = cards(CardScene.piles[0]);
    Integer drawn = (Integer) cards(CardScene.piles[1]).elementAt(0);
    Integer last = (Integer) hand.elementAt(19);
    Phone.press('0');
    hand.removeElement(last);
    hand.addElement(drawn);
    Vector after = cards(CardScene.piles[0]);
    assertEquals(20, after.size());
    assertTrue(after.containsAll(hand));
    Vector seat = cards(CardScene.piles[1]);
    assertEquals(17, seat.size());
    assertTrue(seat.contains(last));
    assertFalse(seat.contains(drawn));
  }

  @Test
  public void theSkillsWorkOnlyUnderTheirConditionsAndCostTheirPrice() throws Exception {
    CardScene game = goldGame();
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    assertTrue(CardScene.firstPlayer != 0);
    until(2, 200);
    assertTrue(game.lastPlayer != 0);
    // Without stars set, the keys #, 0 and * change nothing.
    GameCanvas.maxParty = 10;
    Phone.press('#');
    Phone.press('0');
    Phone.press('*');
    assertEquals(10, GameCanvas.maxParty);

    // With stars and smsSent[4] set, the keys cost 1, 2 and 3 in turn: 10 becomes 9, then 7, then
    // 4. Key 0 moves one card from seat 1 to seat 0, so seat 0 goes from 17 to 18, and * gives the
    // lead to seat 0.
    GameCanvas.stars = 2;
    GameCanvas.smsSent[4] = 1;
    int seatOne = CardScene.piles[1].itemIds.size();
    Phone.press('#');
    assertEquals(9, GameCanvas.maxParty);
    assertEquals(seatOne, CardScene.piles[1].itemIds.size());
    Phone.press('0');
    assertEquals(7, GameCanvas.maxParty);
    assertEquals(seatOne - 1, CardScene.piles[1].itemIds.size());
    assertEquals(18, CardScene.piles[0].itemIds.size());
    Phone.press('*');
    assertEquals(4, GameCanvas.maxParty);
    assertEquals(0, game.lastPlayer);
    assertFalse(CardScene.piles[1].labelIds.size() > 0);
  }
}
