package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The pause menu of the town, the card game and the world map: continue, music on or off, help,
 * and back to the main menu. Help returns to the screen it was opened from (GameCanvas.leaveHelp).
 */
public final class InGameMenu {
  private byte selected;

  public final void update() {
    if (GameCanvas.keyUpHeld) {
      selected = (byte) ((selected + 3) % 4);
    }
    else if (GameCanvas.keyDownHeld) {
      selected = (byte) ((selected + 1) % 4);
    }
    else if (GameCanvas.keyFireHeld || GameCanvas.softLeftHeld) {
      if (selected == 0) {
        GameCanvas.closeMenu();
      }
      else if (selected == 1) {
        if (GameCanvas.soundPlayer.playing) {
          GameCanvas.soundPlayer.stop();
        }
        else {
          GameCanvas.soundPlayer.play();
        }
      }
      else if (selected == 2 && GameCanvas.screenState != 99) {
        GameCanvas.closeMenu();
        GameCanvas.screenManager.speed = ProgressEffect.STATE_READY;
        GameCanvas.enterHelp(GameCanvas.screenState);
      }
      else {
        leave(selected == 2 ? 4 : 6);
      }
    }
    GameCanvas.resetKeyStates();
  }

  /**
   * Leaves through the open screen's own closing transition: the town with code, 4 help or 6 the
   * main menu; the card game and the map with code 2, the main menu.
   */
  private static void leave(int code) {
    if (GameCanvas.screenState == 99) {
      GameScene.selectedIndex = (byte) code;
      GameScene.transitionActive = true;
    }
    else if (GameCanvas.screenState == 100) {
      CardScene.defaultKey = 2;
      CardScene.transitionActive = true;
    }
    else {
      WorldMapScene.actionCode = 2;
      WorldMapScene.transitionActive = true;
    }
    GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
    GameCanvas.closeMenu();
  }

  public final void render(Graphics g) {
    String[] items = {"继续游戏", GameCanvas.soundPlayer.playing ? "音乐：开" : "音乐：关", "游戏帮助",
        "返回主菜单"};
    int top = GameCanvas.screenHeight / 2 - 50;
    g.setColor(0x202040);
    g.fillRect(GameCanvas.screenWidth / 4, top, GameCanvas.screenWidth / 2, 100);
    g.setFont(TextUtil.smallFont);
    for (int i = 0; i < items.length; i++) {
      DrawUtil.drawText(items[i], GameCanvas.screenWidth / 2, top + 10 + i * 22,
                        i == selected ? 0xffd000 : 0xffffff, 0, Graphics.HCENTER | Graphics.TOP, g);
    }
  }
}
