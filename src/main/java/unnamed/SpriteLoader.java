package unnamed;

/**
 * Loads the numbered animation sets of a folder such as /0505/: set n is the file n.ani there,
 * with its images beside it.
 */
public final class SpriteLoader {
  public SpriteLoader(GameCanvas canvas) {
  }

  public RoleAnimation load(String dir, int set) {
    return new RoleAnimation(dir + set + ".ani", dir);
  }
}
