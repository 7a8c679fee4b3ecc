/*
 * Tests the offer panel opened from a town, once with a sender that reports every message as paid
 * and once with the normal sender, where nothing is granted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OffersTest {

  /** The billing answer that only a test may give: every message paid for. */
  static final class PaidSender extends SmsSender {
    PaidSender() {
      // No listener is passed here. The test sets it after construction.
      super(null);
    }

    public void send(int index) {
      // Reports success for the given offer at once, on the same call.
      listener.dispatchEvent(true, index);
    }
  }

  /** Opens the panel from the town's right soft key, asks for offer and sends it. */
  private static void send(int offer) throws Exception {
    // Each DOWN moves one entry down the panel. Fire then takes the popup through states 1 and 3
    // and closes it.
    Phone.press(Phone.SOFT_RIGHT);
    for (int i = 0; i < offer; i++) {
      Phone.press(Phone.DOWN);
    }
    Phone.press(Phone.FIRE);
    assertEquals(1, GameCanvas.popup.state);
    Phone.press(Phone.FIRE);
    assertEquals(3, GameCanvas.popup.state);
    Phone.press(Phone.FIRE);
    assertNull(GameCanvas.popup);
  }

  @Test
  public void aPaidOfferGrantsWhatItSellsAndIsSaved() throws Exception {
    Phone.continueIn(0, 9);
    GameCanvas.smsSender = new PaidSender();
    GameCanvas.smsSender.listener = Phone.canvas;
    int gold = GameCanvas.gold;
    send(0);
    // Offer 0 stores the start stage, offer 2 adds 1000 gold, and offer 4 stays at 1 when sent
    // twice.
    assertEquals(GameCanvas.startStage, GameCanvas.smsSent[0]);
    send(2);
    assertEquals(gold + 1000, GameCanvas.gold);
    assertEquals(1, GameCanvas.smsSent[2]);
    send(4);
    send(4);
    assertEquals(1, GameCanvas.smsSent[4]);

    // Going back to the menu and continuing reloads the save, which must keep the granted values.
    Phone.toMenu(true);
    Phone.press(Phone.FIRE);
    Phone.until(99, 20);
    assertEquals(GameCanvas.startStage, GameCanvas.smsSent[0]);
    assertEquals(1, GameCanvas.smsSent[4]);
    assertEquals(gold + 1000, GameCanvas.gold);
  }

  @Test
  public void aRefusedOfferGrantsNothing() throws Exception {
    Phone.continueIn(0, 9);
    int gold = GameCanvas.gold;
    send(0);
    send(2);
    assertEquals(gold, GameCanvas.gold);
    assertEquals(0, GameCanvas.smsSent[0]);
    assertEquals(0, GameCanvas.smsSent[2]);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    assertEquals(1, GameCanvas.popup.state);
    assertEquals(99, GameCanvas.screenState);
  }
}
