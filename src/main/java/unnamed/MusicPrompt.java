/*
 * Shows the music question over a black screen and runs the screen transition on either side of
 * it. update plays the opening transition while speed is STATE_READY, then clears transitionActive
 * and sets speed to idle so that handleInput starts accepting keys. close sets the flag again with
 * speed STATE_RUNNING, and update then plays the closing transition and calls leaveMusicPrompt
 * once advance reports it done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Asks whether to play music: the left soft key or fire plays it, the right soft key keeps the
 * game silent. Then the tutorial follows.
 */
public final class MusicPrompt {
  private boolean transitionActive = true;

  public final void handleInput() {
    if (!transitionActive) {
      if (GameCanvas.softLeftHeld || GameCanvas.keyFireHeld) {
        GameCanvas.soundPlayer.play();
        close();
      }
      else if (GameCanvas.softRightHeld) {
        GameCanvas.soundPlayer.stop();
        close();
      }
    }
    // Keys are reset on every call, even during a transition, so a key pressed then is dropped
    // instead of being acted on later.
    GameCanvas.resetKeyStates();
  }

  private void close() {
    transitionActive = true;
    // Once speed is no longer STATE_READY, update takes its second branch, which leaves the
    // screen.
    GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
  }

  public final void update() {
    if (transitionActive) {
      if (GameCanvas.screenManager.speed == ProgressEffect.STATE_READY) {
        if (GameCanvas.screenManager.advance(1)) {
          transitionActive = false;
          GameCanvas.screenManager.speed = ProgressEffect.STATE_IDLE;
        }
      }
      else if (GameCanvas.screenManager.advance(1)) {
        GameCanvas.leaveMusicPrompt();
      }
    }
  }

  public final void render(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    g.setFont(TextUtil.smallFont);
    DrawUtil.drawText("是否开启音乐？", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 10,
                      0xffffff, 0, Graphics.HCENTER | Graphics.TOP, g);
    DrawUtil.drawText("是", 5, GameCanvas.screenHeight - 5, 0xffffff, 0,
                      Graphics.LEFT | Graphics.BOTTOM, g);
    DrawUtil.drawText("否", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, 0xffffff, 0,
                      Graphics.RIGHT | Graphics.BOTTOM, g);
    if (transitionActive) {
      GameCanvas.screenManager.render(g);
    }
  }
}
