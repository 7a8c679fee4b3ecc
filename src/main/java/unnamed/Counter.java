package unnamed;

/**
 * An area of the town scene with a count, as GameScene builds it for city 1.
 */
public final class Counter extends Actor {
  public int width;
  public int height;
  public int count;

  public Counter(int x, int y, int width, int height, int count) {
    setPosition(x, y);
    this.width = width;
    this.height = height;
    this.count = count;
  }
}
