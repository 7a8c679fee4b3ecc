/*
 * Tests the town's shop, state 5, and the world map, state 9, each time by continuing a save in
 * city 0 at step 9. The shop draws four distinct items out of ten. The tests then rewrite the
 * drawn items, gold and soldiers to check each purchase's effect, the refusal when gold is short,
 * and map travel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopAndMapTest {

  private static void toShop() throws Exception {
    Phone.continueIn(0, 9);
    Phone.press(Phone.RIGHT);
    Phone.enter(Phone.FIRE, 5);
  }

  /** Asks for the selected slot's item, buys it, and dismisses the message. */
  private static void buy() throws Exception {
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
  }

  @Test
  public void theShopOffersFourDrawnItemsAndEachKindBoughtApplies() throws Exception {
    toShop();
    for (int i = 0; i < 4; i++) {
      assertTrue(GameCanvas.itemDrops[i] >= 0 && GameCanvas.itemDrops[i] < 10);
      for (int j = 0; j < i; j++) {
        assertNotEquals(GameCanvas.itemDrops[j], GameCanvas.itemDrops[i]);
      }
    }
    // Fixes the slots to items 5, 0, 7 and 3. Item 5 in slot 0 costs 50, the first Fire only asks,
    // and buying fills soldiers from max - 3 back up to enemyMaxHp[0].
    GameCanvas.itemDrops = new int[] {5, 0, 7, 3};
    int max = GameCanvas.enemyMaxHp[0];
    GameCanvas.enemyHp[0] = max - 3;
    int gold = GameCanvas.gold;
    int morale = GameCanvas.maxParty;
    Phone.press(Phone.FIRE);
    assertEquals(gold, GameCanvas.gold);
    Phone.press(Phone.FIRE);
    assertEquals(gold - 50, GameCanvas.gold);
    assertEquals(-1, GameCanvas.itemDrops[0]);
    assertEquals(max, GameCanvas.enemyHp[0]);
    // A Soft Right held over two frames leaves the shop open in state 5. The sold slot, now -1,
    // cannot be bought again, so gold stays at gold - 50.
    Phone.canvas.keyPressed(Phone.SOFT_RIGHT);
    Phone.frames(2);
    Phone.canvas.keyReleased(Phone.SOFT_RIGHT);
    Phone.frames(12);
    assertEquals(5, GameCanvas.screenState);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals(gold - 50, GameCanvas.gold);

    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    // Up does not leave the slot that the open question asks about for the sold slot 0.
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals(0, GameCanvas.itemCounts[0]);
    Phone.press(Phone.DOWN);
    buy();
    assertEquals(morale + 1, GameCanvas.maxParty);
    Phone.press(Phone.DOWN);
    buy();
    assertEquals(3, GameCanvas.itemCounts[1]);
    assertEquals(max + 5, GameCanvas.enemyHp[0]);
    // Slot 3 is set to item 6 and bought. Soldiers stay at max + 5, and the total spent since the
    // test began comes to 600.
    GameCanvas.itemDrops[3] = 6;
    buy();
    assertEquals(max + 5, GameCanvas.enemyHp[0]);
    assertEquals(gold - 600, GameCanvas.gold);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.until(99, 20);
  }

  @Test
  public void withoutEnoughGoldTheShopAsksForTheGoldOfferInstead() throws Exception {
    toShop();
    // With only 40 gold, Fire on slot 1 opens popup mode 1 on selection 1 instead of buying.
    // Confirming moves the popup to state 3 while gold and the slot stay as they were, and Soft
    // Right closes it.
    GameCanvas.gold = 40;
    int item = GameCanvas.itemDrops[1];
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(1, GameCanvas.popup.mode);
    assertEquals(1, GameCanvas.popup.selection);
    assertEquals(1, GameCanvas.popup.state);
    Phone.press(Phone.FIRE);
    assertEquals(3, GameCanvas.popup.state);
    assertEquals(40, GameCanvas.gold);
    assertEquals(item, GameCanvas.itemDrops[1]);
    Phone.press(Phone.SOFT_RIGHT);
    assertNull(GameCanvas.popup);
    assertEquals(5, GameCanvas.screenState);
  }

  /** The world map from the town, once the story offer is paid for (set here, by the test). */
  private static void toMap() throws Exception {
    GameCanvas.smsSent[0] = GameCanvas.startStage;
    Phone.press(Phone.LEFT);
    Phone.enter(Phone.FIRE, 9);
  }

  @Test
  public void theMapTravelsToAnOpenCityOrGoesBackWithoutTravelling() throws Exception {
    Phone.continueIn(0, 9);
    // Opening city 2 gives the map somewhere to travel, and opening the map passes one day. Right
    // and then Soft Right return to the town without travelling, so the city stays 0.
    GameCanvas.lastOpenCity = 2;
    int day = GameCanvas.dayOfMonth;
    toMap();
    assertEquals(day + 1, GameCanvas.dayOfMonth);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.until(99, 20);
    assertEquals(0, GameCanvas.city);
    Phone.frames(12);

    // With task node 1 the map runs an animation. Three Rights and a Left, then Fire, travel to
    // city 2.
    GameCanvas.playerState.taskNode = 1;
    toMap();
    assertNotNull(GameCanvas.animation);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    Phone.until(99, 20);
    assertEquals(2, GameCanvas.city);
  }
}
