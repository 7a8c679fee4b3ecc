/*
 * Entry point for the game. The first startApp builds a single GameCanvas, shows it and starts its
 * loop thread; later startApp calls resume the game, and pauseApp pauses and saves it. The static
 * instance lets other code reach the MIDlet to exit or open a URL.
 */
package midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/***********************************************************
 * 厂商类别声明
 ***********************************************************/
public class Midlet extends MIDlet {
  public Display display;
  public GameCanvas gameCanvas;
  public static Midlet instance;

  public Midlet() {
    // Set in the constructor, so Midlet.instance already exists when startApp builds the canvas
    // and hands it to SmsSender.
    instance = this;
  }

  public void startApp() {
    if (gameCanvas == null) {
      gameCanvas = new GameCanvas();
      display = Display.getDisplay(this);
      display.setCurrent(gameCanvas);
      gameCanvas.startThread();
    }
    else {
      GameCanvas.resumeGame();
    }
  }

  public void pauseApp() {
    GameCanvas.pauseGame();
  }

  public void destroyApp(boolean unconditional) {}

  public void exitGame(boolean flag) {
    try {
      GameCanvas.running = false;
      gameCanvas = null;
      this.destroyApp(flag);
      this.notifyDestroyed();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void viewwap(String s) {
      try{
    	  // Progress is saved first. Setting exitRequested makes the canvas thread call exitApp on
    	  // its next pass, which ends the MIDlet.
    	  GameCanvas.saveGame();
    	  GameCanvas.exitRequested=true;
          this.platformRequest(s);
          Thread.sleep(1000);
          destroyApp(true);
      }
      catch(Exception e){
          e.printStackTrace();
      }
 }
}
