package unnamed;

/**
 * A hand of the card game: type 1 singles in a row (a single, or a straight of five or more), 2
 * pairs in a row, 3 triples in a row, 4 four with two, 5 a bomb, 6 the rocket; type 0 is the empty
 * table that any hand beats. tileCount cards of consecutive values start at startValue, and
 * attachments holds the attachCount cards added to triples or to four.
 */
public final class Hand {
  public int type;
  public int startValue;
  public int tileCount;
  public int attachCount;
  public int[] attachments;

  public Hand(int type, int startValue, int tileCount) {
    this.type = type;
    this.startValue = startValue;
    this.tileCount = tileCount;
  }
}
