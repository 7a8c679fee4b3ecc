/*
 * Base for drawable objects with a short position and visibility.
 */
package unnamed;

public abstract class Actor {
  public short x;
  public short y;
  public boolean visible = true;

  public final void setPosition(int px, int py) {
    this.x = (short)px;
    this.y = (short)py;
  }
}
