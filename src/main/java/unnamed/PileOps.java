package unnamed;

import java.util.Vector;

/**
 * Rules and moves of the three-seat landlord card game of CardScene. A card is row * 100 + value:
 * values 3 to 15 (14 the ace, 15 the two) in rows 0 to 3, and the jokers 16 and 17 in row 4. A
 * pile keeps its values in itemIds and their rows in itemFrames, highest value first.
 */
public final class PileOps {

  /** The int held at index of a Vector of Integer. */
  public static int intAt(Vector values, int index) {
    return ((Integer) values.elementAt(index)).intValue();
  }

  /** A random int from low to high, both included. */
  public static int randomInt(int low, int high) {
    return low + Math.abs(GameCanvas.random.nextInt() % (high - low + 1));
  }

  /** Puts the card first in the pile, so that the pile's last card stays where it was. */
  public static void addCard(CardPile pile, int card) {
    pile.itemIds.insertElementAt(new Integer(card % 100), 0);
    pile.itemFrames.insertElementAt(new Integer(card / 100), 0);
  }

  /** Shuffles the 54 cards, deals 17 to each seat and keeps the last 3 in pickedValues. */
  public static void shuffleDeck() {
    int[] deck = new int[54];
    for (int i = 0; i < 52; i++) {
      deck[i] = i / 13 * 100 + 3 + i % 13;
    }
    deck[52] = 416;
    deck[53] = 417;
    for (int i = 53; i > 0; i--) {
      int j = randomInt(0, i);
      int card = deck[i];
      deck[i] = deck[j];
      deck[j] = card;
    }
    for (int i = 0; i < 51; i++) {
      addCard(CardScene.piles[i % 3], deck[i]);
    }
    for (int i = 0; i < 3; i++) {
      CardScene.pickedValues[i] = deck[51 + i];
    }
  }

  /** Orders a pile by value, then row, highest first. */
  public static void sortPile(CardPile pile) {
    int count = pile.itemIds.size();
    int[] keys = new int[count];
    for (int i = 0; i < count; i++) {
      keys[i] = intAt(pile.itemIds, i) * 10 + intAt(pile.itemFrames, i);
    }
    for (int i = 1; i < count; i++) {
      for (int j = i; j > 0 && keys[j] > keys[j - 1]; j--) {
        int key = keys[j];
        keys[j] = keys[j - 1];
        keys[j - 1] = key;
      }
    }
    pile.itemIds.removeAllElements();
    pile.itemFrames.removeAllElements();
    for (int i = count - 1; i >= 0; i--) {
      addCard(pile, keys[i] % 10 * 100 + keys[i] / 10);
    }
  }

  /**
   * Sorts a computer seat's cards and sets its bid: a joker counts 2, a two 1, and
   * every 2 points bid 1 more, up to 3; under 2 points it does not bid (-1).
   */
  public static void prepareHand(int seat) {
    CardPile pile = CardScene.piles[seat];
    sortPile(pile);
    int points = 0;
    for (int i = 0; i < pile.itemIds.size(); i++) {
      int value = intAt(pile.itemIds, i);
      points += value >= 16 ? 2 : value == 15 ? 1 : 0;
    }
    pile.bid = points < 2 ? -1 : Math.min(points / 2, 3);
  }

  /** The hand the card values form, or null when they form none. */
  public static Hand parseHand(Vector values) {
    int count = values.size();
    int[] counts = new int[18];
    for (int i = 0; i < count; i++) {
      counts[intAt(values, i)]++;
    }
    int low = 0;
    int high = 0;
    int distinct = 0;
    int most = 0;
    int four = 0;
    for (int value = 3; value <= 17; value++) {
      if (counts[value] > 0) {
        low = low == 0 ? value : low;
        high = value;
        distinct++;
        most = Math.max(most, counts[value]);
        four = counts[value] == 4 ? value : four;
      }
    }
    if (count == 2 && counts[16] + counts[17] == 2) {
      return new Hand(6, 16, 2);
    }
    if (four > 0) {
      if (count == 4) {
        return new Hand(5, four, 4);
      }
      counts[four] = 0;
      if (count == 6 || count == 8 && allEven(counts)) {
        return attach(new Hand(4, four, 4), counts);
      }
      return null;
    }
    // Singles and pairs: every value held as often, one after another, none past the ace in a run.
    if (distinct * most == count && high - low + 1 == distinct && (distinct == 1 || high <= 14)) {
      if (most == 1 && (count == 1 || count >= 5)) {
        return new Hand(1, low, count);
      }
      if (most == 2 && (count == 2 || count >= 6)) {
        return new Hand(2, low, count);
      }
    }
    if (most == 3) {
      // The longest run of triples; the other cards are its wings, one or one pair per triple.
      int start = 0;
      int length = 0;
      for (int value = 3, run = 0; value <= 15; value++) {
        run = counts[value] == 3 && (run == 0 || value <= 14) ? run + 1 : 0;
        if (run > length) {
          length = run;
          start = value - run + 1;
        }
      }
      for (int value = start; value < start + length; value++) {
        counts[value] = 0;
      }
      int rest = count - length * 3;
      if (rest == 0 || rest == length || rest == length * 2 && allEven(counts)) {
        return attach(new Hand(3, start, length * 3), counts);
      }
    }
    return null;
  }

  private static boolean allEven(int[] counts) {
    for (int value = 3; value <= 17; value++) {
      if (counts[value] % 2 != 0) {
        return false;
      }
    }
    return true;
  }

  /** Gives hand the cards that counts still holds as its attachments, lowest first. */
  private static Hand attach(Hand hand, int[] counts) {
    Vector cards = new Vector();
    for (int value = 3; value <= 17; value++) {
      for (int i = 0; i < counts[value]; i++) {
        cards.addElement(new Integer(value));
      }
    }
    hand.attachCount = cards.size();
    hand.attachments = new int[hand.attachCount];
    for (int i = 0; i < hand.attachCount; i++) {
      hand.attachments[i] = intAt(cards, i);
    }
    return hand;
  }

  /**
   * Whether played may follow current: the same type and size with a higher start, a bomb over
   * anything but a higher bomb or the rocket, the rocket over all; anything follows the empty
   * table.
   */
  public static boolean canBeat(Hand current, Hand played) {
    if (current.type == 0 || played.type == 6) {
      return true;
    }
    if (played.type == 5 && current.type < 5) {
      return true;
    }
    return played.type == current.type && played.tileCount == current.tileCount
        && played.attachCount == current.attachCount && played.startValue > current.startValue;
  }

  /**
   * A computer seat's answer to current: the smallest hand of the same kind in its pile, or else
   * its smallest bomb or the rocket; null to pass. A farmer lets the other farmer's hand stand.
   */
  public static CardBucket findResponse(Hand current, CardPile pile, int lastPlayer) {
    if (lastPlayer != CardScene.firstPlayer && pile != CardScene.piles[CardScene.firstPlayer]) {
      return null;
    }
    int units = current.type == 1 ? current.tileCount : current.type == 2 ? current.tileCount / 2
        : current.type == 3 ? current.tileCount / 3 : 1;
    CardBucket answer = null;
    for (int start = current.startValue + 1; answer == null && start <= 17; start++) {
      if (current.type < 5 && (units == 1 || start + units - 1 <= 14)) {
        answer = take(new Hand(current.type, start, current.tileCount), pile,
                      current.attachCount, current.type == 4 ? 2 : units);
      }
    }
    for (int start = current.type == 5 ? current.startValue + 1 : 3; answer == null
        && current.type < 6 && start <= 15; start++) {
      answer = take(new Hand(5, start, 4), pile, 0, 1);
    }
    return answer != null ? answer : take(new Hand(6, 16, 2), pile, 0, 1);
  }

  /**
   * The hand found in the pile through CardBucket, with attachCount attachments for its wings (one per
   * triple, or two for four): single cards, or pairs when there are two cards per wing. Null when
   * the pile lacks any of it.
   */
  private static CardBucket take(Hand hand, CardPile pile, int attachCount, int wings) {
    CardBucket found = new CardBucket(hand, pile.itemIds);
    found.buildHand();
    if (found.tiles.size() > 0) {
      return null;
    }
    int size = attachCount == wings * 2 ? 2 : 1;
    Vector spare = found.groups[size];
    // A card of a triple's own value would make it a bomb, so it is no wing.
    for (int value = hand.startValue; value < hand.startValue + hand.tileCount / 3; value++) {
      spare.removeElement(new Integer(value));
    }
    if (spare.size() < attachCount / size) {
      return null;
    }
    hand.attachCount = attachCount;
    hand.attachments = new int[attachCount];
    for (int i = 0; i < attachCount; i++) {
      hand.attachments[i] = intAt(spare, spare.size() - 1 - i / size);
    }
    return found;
  }

  /** The lowest card of the pile with every card of its value: a single, pair, triple or bomb. */
  public static Hand leadHand(CardPile pile) {
    int low = intAt(pile.itemIds, pile.itemIds.size() - 1);
    int count = 0;
    for (int i = 0; i < pile.itemIds.size(); i++) {
      count += intAt(pile.itemIds, i) == low ? 1 : 0;
    }
    return new Hand(count == 4 ? 5 : count, low, count);
  }

  /** Moves the hand's cards from the pile to its label row, which shows them on the table. */
  public static void playHand(Hand hand, CardPile pile) {
    CardBucket cards = new CardBucket(hand, new Vector());
    cards.buildHand();
    pile.labelIds.removeAllElements();
    pile.labelFrames.removeAllElements();
    for (int i = 0; i < cards.tiles.size(); i++) {
      int index = pile.itemIds.indexOf(cards.tiles.elementAt(i));
      pile.labelIds.addElement(pile.itemIds.elementAt(index));
      pile.labelFrames.addElement(pile.itemFrames.elementAt(index));
      pile.itemIds.removeElementAt(index);
      pile.itemFrames.removeElementAt(index);
    }
  }
}
