package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

  @Test
  public void keysLeadFromTheLogoThroughTheMusicQuestionToTheMenu() throws Exception {
    Phone.start();
    assertEquals(0, GameCanvas.screenState);
    Phone.until(1, 100);
    Phone.frames(12);
    Phone.press(Phone.SOFT_LEFT);
    assertTrue(GameCanvas.soundPlayer.playing);
    Phone.until(13, 30);
    Phone.until(2, 200);
    assertFalse(GameCanvas.exitRequested);
  }
}
