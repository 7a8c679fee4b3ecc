package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The panel of paid offers, read from /sys/m.ps: smsName holds their texts and smsGold the gold
 * each one grants. Offer 0 lets the story go on past startStage and offer 4 allows the * card
 * skill. state 0 lists the offers, 1 asks for the selected one, 2 waits for the message to be
 * sent through GameCanvas.smsSender, and 3 shows the outcome.
 */
public final class EventPanel {
  /** 1 when the shop asks for gold. */
  public byte mode;
  public byte selection;
  public byte state;
  private String[] names;
  private int[] gold;
  private boolean sent;

  public EventPanel() {
    String s = ResourceLoader.readText("/sys/m.ps");
    names = ResourceLoader.readStringArray(s, "smsName", "end", "=");
    gold = ResourceLoader.readIntArray(s, "smsGold", "end", "=");
  }

  /**
   * Prepares to ask for one offer, the shop's being the first gold offer. The key that opened the
   * panel is let go, so that only a new press sends.
   */
  public final void open() {
    if (mode == 1) {
      selection = 1;
    }
    GameCanvas.resetKeyStates();
  }

  public final void update() {
    if (state == 0) {
      if (GameCanvas.keyUpHeld) {
        selection = (byte) ((selection + names.length - 1) % names.length);
      }
      else if (GameCanvas.keyDownHeld) {
        selection = (byte) ((selection + 1) % names.length);
      }
      else if (GameCanvas.keyFireHeld) {
        state = 1;
      }
      else if (GameCanvas.softRightHeld) {
        GameCanvas.clearPopup();
      }
    }
    else if (state == 1) {
      if (GameCanvas.keyFireHeld || GameCanvas.softLeftHeld) {
        state = 2;
        GameCanvas.smsSender.send(selection);
      }
      else if (GameCanvas.softRightHeld) {
        GameCanvas.clearPopup();
      }
    }
    else if (state == 3 && (GameCanvas.keyFireHeld || GameCanvas.softRightHeld)) {
      GameCanvas.clearPopup();
    }
  }

  /** The outcome of sending offer index: only a sent message counts and grants it. */
  public final void handle(boolean sent, int index) {
    this.sent = sent;
    state = 3;
    if (sent) {
      GameCanvas.smsSent[index]++;
      if (index == 0 && GameCanvas.smsSent[0] < GameCanvas.startStage) {
        GameCanvas.smsSent[0] = GameCanvas.startStage;
      }
      if (index == 4) {
        GameCanvas.smsSent[4] = 1;
      }
      GameCanvas.gold += gold[index];
      GameCanvas.saveGame();
    }
  }

  public final void render(Graphics g) {
    int x = GameCanvas.screenWidth / 2;
    g.setColor(0x302010);
    g.fillRect(10, 60, GameCanvas.screenWidth - 20, 160);
    g.setFont(TextUtil.smallFont);
    if (state == 0) {
      DrawUtil.drawText("增值服务", x, 66, 0xffd000, 0, Graphics.HCENTER | Graphics.TOP, g);
      for (int i = 0; i < names.length; i++) {
        DrawUtil.drawText(names[i], x, 90 + i * 20, i == selection ? 0xffd000 : 0xffffff, 0,
                          Graphics.HCENTER | Graphics.TOP, g);
      }
    }
    else {
      String text = state == 1 ? "是否购买：" + names[selection] : state == 2 ? "发送中……"
          : sent ? "购买成功：" + names[selection] : "发送失败，未购买";
      DrawUtil.drawText(text, x, 120, 0xffffff, 0, Graphics.HCENTER | Graphics.TOP, g);
    }
    DrawUtil.drawText(state == 1 ? "确认" : "", 14, 200, 0xffffff, 0, 0, g);
    DrawUtil.drawText("返回", GameCanvas.screenWidth - 14, 200, 0xffffff, 0,
                      Graphics.RIGHT | Graphics.TOP, g);
  }
}
