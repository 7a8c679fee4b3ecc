/*
 * Checks the town, state 99. A new game's intro runs by itself into it on day 1 of month 1, and
 * each city from 0 to 5 draws a background. The town's options open their screens and come back,
 * and its in-game menu continues, opens help and leaves for the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TownTest {

  @Test
  public void aNewGamesIntroPagesScrollAndTurnByThemselvesIntoTheTown() throws Exception {
    Phone.toMenu();
    Phone.press(Phone.FIRE);
    Phone.until(3, 20);
    Phone.until(99, 1000);
    assertEquals(1, GameCanvas.month);
    assertEquals(1, GameCanvas.dayOfMonth);
    assertNotNull(GameCanvas.gameScene.background);
    assertTrue(GameCanvas.gameScene.isScript);
  }

  @Test
  public void everyCitysTownShowsItsScene() throws Exception {
    for (int city = 0; city <= 5; city++) {
      Phone.continueIn(city, 9);
      Phone.frames(30);
      assertNotNull(GameCanvas.gameScene.background);
    }
  }

  /** Opens the town's option after moving right steps from option 0. */
  private static void option(int steps, int state) throws Exception {
    for (int i = 0; i < steps; i++) {
      Phone.press(Phone.RIGHT);
    }
    Phone.press(Phone.FIRE);
    Phone.until(state, 20);
    Phone.frames(12);
  }

  @Test
  public void eachOptionOpensItsScreenAndComesBack() throws Exception {
    Phone.continueIn(0, 9);
    // Options 0, 1 and 2 open states 10, 5 and 100. The card game is given up to 300 frames to
    // reach gameState 2 before Soft Left leaves it through the in-game menu.
    option(0, 10);
    Phone.enter(Phone.SOFT_RIGHT, 99);
    option(1, 5);
    Phone.enter(Phone.SOFT_RIGHT, 99);
    option(2, 100);
    Phone.frames(60);
    Phone.press(Phone.FIRE);
    for (int i = 0; GameCanvas.cardScreen.gameState != 2; i++) {
      assertTrue(i < 300);
      Phone.frame();
    }
    Phone.press(Phone.SOFT_LEFT);
    Phone.press(Phone.UP);
    Phone.enter(Phone.FIRE, 2);
    Phone.enter(Phone.FIRE, 99);
    // Without the smsSent[0] mark that toMap sets, Left and Fire keep the town in state 99 and
    // show a popup on selection 0 in state 1.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    assertEquals(99, GameCanvas.screenState);
    assertEquals(0, GameCanvas.popup.selection);
    assertEquals(1, GameCanvas.popup.state);
  }

  @Test
  public void theInGameMenuContinuesOpensHelpAndLeavesToTheMainMenu() throws Exception {
    Phone.continueIn(0, 9);
    // While the in-game menu is open, Right leaves selectedIndex at 0. Fire on its first entry
    // closes it, and Right then moves to option 1.
    Phone.press(Phone.SOFT_LEFT);
    Phone.press(Phone.RIGHT);
    assertEquals(0, GameScene.selectedIndex);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.RIGHT);
    assertEquals(1, GameScene.selectedIndex);

    Phone.press(Phone.SOFT_LEFT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.enter(Phone.FIRE, 6);
    Phone.enter(Phone.SOFT_RIGHT, 99);

    Phone.press(Phone.SOFT_LEFT);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.until(2, 20);
  }
}
