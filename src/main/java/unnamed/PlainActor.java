/*
 * Concrete Actor subclass adding no state or behaviour of its own.
 */
package unnamed;

public class PlainActor
    extends Actor {
  public PlainActor(int x, int y) {
  }
}
