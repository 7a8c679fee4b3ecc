/*
 * Tests the hand rules in PileOps directly, with no frames: how parseHand classifies a list of
 * values, when canBeat lets one hand follow another, and how findResponse, leadHand and playHand
 * act on a pile. Types 5 and 6 are the only types that beat a hand of another type, and only type
 * 6 beats type 5.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class CardRulesTest {

  /**
   * PileOps works on Vectors of Integer, so the plain values are boxed here.
   */
  private static Vector values(int... cards) {
    Vector result = new Vector();
    for (int i = 0; i < cards.length; i++) {
      result.addElement(new Integer(cards[i]));
    }
    return result;
  }

  /** type, startValue, tileCount and the attachments of the hand the values form. */
  private static void assertHand(int type, int start, int count, int[] attachments, int... cards) {
    Hand hand = PileOps.parseHand(values(cards));
    assertEquals(type, hand.type);
    assertEquals(start, hand.startValue);
    assertEquals(count, hand.tileCount);
    assertEquals(attachments.length, hand.attachCount);
    // Attachment arrays are compared only when some are expected. For NONE only attachCount 0 is
    // checked.
    if (attachments.length > 0) {
      assertArrayEquals(attachments, hand.attachments);
    }
  }

  private static final int[] NONE = {};

  @Test
  public void parseHandNamesEveryHandTypeAndRefusesTheRest() {
    assertHand(1, 5, 1, NONE, 5);
    assertHand(1, 16, 1, NONE, 16);
    // A run is reported by its lowest value and its length, so 14 down to 10 gives start 10 and
    // count 5. Likewise 5,5,4,4,3,3 gives start 3 and count 6.
    assertHand(1, 10, 5, NONE, 14, 13, 12, 11, 10);
    assertHand(2, 9, 2, NONE, 9, 9);
    assertHand(2, 3, 6, NONE, 5, 5, 4, 4, 3, 3);
    assertHand(3, 7, 3, NONE, 7, 7, 7);
    assertHand(3, 7, 3, new int[] {4}, 7, 4, 7, 7);
    assertHand(3, 7, 3, new int[] {4, 4}, 7, 7, 7, 4, 4);
    assertHand(3, 3, 6, NONE, 4, 4, 4, 3, 3, 3);
    assertHand(3, 3, 6, new int[] {8, 9}, 9, 8, 4, 4, 4, 3, 3, 3);
    assertHand(3, 3, 6, new int[] {8, 8, 9, 9}, 9, 9, 8, 8, 4, 4, 4, 3, 3, 3);
    assertHand(4, 6, 4, new int[] {3, 4}, 6, 6, 6, 6, 4, 3);
    assertHand(4, 6, 4, new int[] {3, 3, 4, 4}, 6, 6, 6, 6, 4, 4, 3, 3);
    assertHand(5, 8, 4, NONE, 8, 8, 8, 8);
    assertHand(6, 16, 2, NONE, 17, 16);

    // These lists are refused, for example the two-pair sequence 4,4,3,3 and the run 15 to 11,
    // while three pairs and the run 14 to 10 above are accepted.
    int[][] refused = {{3, 5}, {16, 15}, {6, 5, 4, 3}, {15, 14, 13, 12, 11}, {4, 4, 3, 3},
        {7, 7, 7, 5, 4}, {5, 5, 5, 3, 3, 3}, {6, 6, 6, 6, 4, 4, 3}, {9, 9, 9, 8, 8, 8, 15}};
    for (int i = 0; i < refused.length; i++) {
      assertNull(PileOps.parseHand(values(refused[i])));
    }
  }

  private static Hand hand(int type, int start, int count, int... attachments) {
    Hand hand = new Hand(type, start, count);
    hand.attachCount = attachments.length;
    hand.attachments = attachments;
    return hand;
  }

  @Test
  public void canBeatWantsTheSameHandHigherUnlessABombOrTheRocketFollows() {
    Hand bomb = hand(5, 8, 4);
    Hand rocket = hand(6, 16, 2);
    // The first argument is the hand on the table and the second is the answer. Type 0 means an
    // empty table, which any hand beats. Otherwise type, count and attachment count must match and
    // the start must be higher: a five-card run cannot answer with six, and three with one cannot
    // answer with three with two.
    assertTrue(PileOps.canBeat(new Hand(0, 0, 0), hand(1, 3, 1)));
    assertTrue(PileOps.canBeat(hand(1, 9, 1), hand(1, 10, 1)));
    assertFalse(PileOps.canBeat(hand(1, 9, 1), hand(1, 9, 1)));
    assertFalse(PileOps.canBeat(hand(1, 3, 5), hand(1, 4, 6)));
    assertFalse(PileOps.canBeat(hand(2, 9, 2), hand(1, 10, 1)));
    assertFalse(PileOps.canBeat(hand(3, 5, 3, 4), hand(3, 9, 3, 6, 6)));
    assertTrue(PileOps.canBeat(hand(3, 5, 3, 4), hand(3, 9, 3, 6)));
    assertTrue(PileOps.canBeat(hand(4, 14, 4, 3, 4), bomb));
    assertTrue(PileOps.canBeat(bomb, hand(5, 9, 4)));
    assertFalse(PileOps.canBeat(bomb, hand(5, 7, 4)));
    assertFalse(PileOps.canBeat(rocket, hand(5, 15, 4)));
    assertTrue(PileOps.canBeat(bomb, rocket));
  }

  /** Gives each seat its cards, sorted as CardScene keeps them; seat 0 is the landlord. */
  private static void deal(int[]... seats) {
    // Seat 0 is made the first player, and each card gets frame row i % 4, so repeated values land
    // in different rows. For example, seat 1's four 4s get rows 3, 0, 1 and 2.
    CardScene.firstPlayer = 0;
    for (int seat = 0; seat < 3; seat++) {
      CardPile pile = CardScene.piles[seat];
      pile.itemIds.removeAllElements();
      pile.itemFrames.removeAllElements();
      for (int i = 0; i < seats[seat].length; i++) {
        PileOps.addCard(pile, i % 4 * 100 + seats[seat][i]);
      }
      PileOps.sortPile(pile);
    }
  }

  @Test
  public void aComputerSeatAnswersWithItsSmallestHandOrABombAndElsePasses() {
    deal(new int[] {3}, new int[] {15, 11, 9, 9, 9, 6, 5, 4, 4, 4, 4}, new int[] {10, 7});
    CardPile seat = CardScene.piles[1];
    // Against a single 8 the seat answers with 9. A triple 9 answers with attachment 5, and a
    // triple 4 answers the triple 3, also with 5. A pair 13 is answered with the bomb, and the
    // rocket gets no answer.
    assertEquals(9, PileOps.findResponse(hand(1, 8, 1), seat, 0).settings.startValue);
    assertEquals(9, PileOps.findResponse(hand(2, 5, 2), seat, 0).settings.startValue);
    Hand triple = PileOps.findResponse(hand(3, 7, 3, 3), seat, 0).settings;
    assertEquals(9, triple.startValue);
    assertArrayEquals(new int[] {5}, triple.attachments);
    Hand low = PileOps.findResponse(hand(3, 3, 3, 5), seat, 0).settings;
    assertEquals(4, low.startValue);
    assertArrayEquals(new int[] {5}, low.attachments);
    assertEquals(5, PileOps.findResponse(hand(2, 13, 2), seat, 0).settings.type);
    assertNull(PileOps.findResponse(hand(6, 16, 2), seat, 0));
    assertNull(PileOps.findResponse(hand(1, 10, 1), CardScene.piles[2], 0));
    // With a third argument of 1, seat 2 answers nothing, even to a single 3 that its 7 could
    // beat.
    assertNull(PileOps.findResponse(hand(1, 3, 1), CardScene.piles[2], 1));

    // With nothing on the table, the seat leads its four 4s as a type 5 hand.
    Hand lead = PileOps.leadHand(seat);
    assertEquals(5, lead.type);
    assertEquals(4, lead.startValue);
    // Playing moves the hand's cards, attachment first, into labelIds and removes them from
    // itemIds.
    PileOps.playHand(triple, seat);
    assertEquals(values(5, 9, 9, 9), seat.labelIds);
    assertEquals(values(15, 11, 6, 4, 4, 4, 4), seat.itemIds);
  }
}
