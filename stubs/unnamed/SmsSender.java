package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the premium-SMS billing service that pays for EventPanel's offers. Billing is not
 * rebuilt: every message is reported back to the listener as not sent, so nothing is ever paid.
 */
public class SmsSender {
  public GameCanvas listener;

  public SmsSender(MIDlet midlet) {
  }

  /** Asks to pay for offer index; the answer arrives through GameCanvas.dispatchEvent. */
  public void send(int index) {
    listener.dispatchEvent(false, index);
  }
}
