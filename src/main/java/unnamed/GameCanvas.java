/*
 * Runs the whole game on one full-screen canvas. One thread ticks, updates and repaints the screen
 * selected by the static screenState code about every 75 ms. Each screen draws into an off-screen
 * buffer, which paint then copies to the display at offsetX, offsetY. Each screen object is built
 * by an enter method that sets screenState. It is released by a leave method that nulls it, calls
 * System.gc, resets the transition effect and enters the next screen. Key and pointer handlers
 * only set static held flags, which screens read during a tick. Game progress lives in static
 * fields that are read from text resources, reset for a new game, and saved to record 1 of the
 * "save" store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.Midlet;

/***********************************************************
 * 游戏主界面类别声明
 ***********************************************************/
public final class GameCanvas
    extends Canvas implements Runnable {
  public Thread thread;
    /** 是否运行线程. */
    public static boolean running;
    
    /**
     * Checked on every loop pass, even while paused. When it is set, the loop calls exitApp, which
     * ends the MIDlet.
     */
    public static boolean exitRequested;
    /**
     * Holds the frame start time, then the elapsed time that run uses to pad each frame to 75 ms.
     */
    private long frameTime;
    /** 是否暂停. */
    public static volatile boolean paused;       //游戏是否暂停
    public static String modelName;		//手机型号名称
    /**
     * Read from model.TXT. Value 0 makes the lower-left touch corner the left soft key, 1 swaps
     * the corners, and any other value ignores touches.
     */
    public static byte modelType;		//手机型号按键不同
    /**
     * Screen codes used by the dispatch: 0 logo, 1 music prompt, 2 menu, 3 intro, 5 shop, 6 help,
     * 7 about, 9 world map, 10 status, 11 soldier, 13 tutorial, 50 frame animation, 99 town, 100
     * card, 120 end. paint, tickScreen and updateScreen dereference the screen field matching the
     * code, so that field must be set before the code is.
     */
    public static byte screenState;           // 当前模块
    public static Random random = new Random();
    public static KeyMapper keyMapper = new KeyMapper();
    public static MidiPlayer soundPlayer = new MidiPlayer();
    /**
     * Transition effect configured once in initScreens. Every leave method sets its speed to
     * STATE_READY before entering the next screen.
     */
    public static ProgressEffect screenManager;
    public static String[] soundPaths;		//声音管理
    public static LogoAnimation logoScreen;
    public static MusicPrompt musicPrompt;
    public static MenuScreen menuScreen;
    public static HelpScreen helpScreen;
    public static AboutScreen aboutScreen;
    public static ShopScreen shopScreen;
    public static IntroScene introScene;
    public static TutorialScreen tutorialScreen;
    public static GameScene gameScene;
    public static StatusScreen statusScreen;
    public static SoldierScreen soldierScreen;
    public static WorldMapScene worldMapScene;
    public static CardScene cardScreen;
    public static EndScreen endScreen;
    /**
     * Size of the back buffer, read from screen.txt. The under image is drawn directly below it,
     * starting at y = screenHeight.
     */
    public static short screenWidth;			//背景图片大小
    public static short screenHeight;
    /**
     * Position of the back buffer's top-left corner on the real display.
     */
    public static short offsetX;
    public static short offsetY;
    /**
     * Optional path from the screen.txt key "under". When it is null, no image is loaded and paint
     * skips that step.
     */
    private String underImagePath;          // 图片
    private Image underImage;
    private Image backBuffer;               // 缓存
    public Graphics backGraphics;
    public static boolean keyUpHeld;		//上下左右中及其他按键状态
    public static boolean keyDownHeld;
    public static boolean keyLeftHeld;
    public static boolean keyRightHeld;
    public static boolean keyFireHeld;
    public static boolean keyHashHeld;
    public static boolean keyStarHeld;
    public static boolean key0Held;
    public static boolean softLeftHeld;           
    public static boolean softRightHeld;          

    public static byte maxParty;
    public static String playerName;
    public static int gold;
    public static byte[] itemCounts;		//补给品购买数量
    public static byte stars = 0;
    public static byte city = 0;
    /**
     * Starts at 1. A new game from resetGame sets it to 0, and it is saved and loaded together
     * with city.
     */
    public static byte lastOpenCity = 1;
    /**
     * Painted and advanced only under code 50. Unlike the other screens, paint draws it straight
     * to the display Graphics.
     */
    private static FrameAnimation introScreen;
    /**
     * Indexed by playerState.completedCount. advanceCalendar raises the current entry each week,
     * capped by enemyMaxHp at the same index.
     */
    public static int[] enemyHp;
    public static int[] enemyActions;
    public static int[] enemyMaxHp;


    public static byte month = 1; // 月1~12
    public static byte dayOfMonth = 1; // 日1~31
    public static byte dayCounter = 0; // 超过6则重置
    public static boolean sceneLoaded;
    public static ScriptPlayer playerState;
    public static byte[] storyFlags = new byte[50];
    public static Config[] equipItems;
    public static SpriteLoader effects;
    public static RoleAnimation animation;

    /**
     * Distinct random item indices, replaced by rollDrops on each town entry and on every seventh
     * calendar day.
     */
    public static int[] itemDrops = new int[4];
    private static RecordStorage saveStore;
    public static EventPanel popup;
    /**
     * Seven counters. They are saved as a byte count followed by one int each, and loadGame copies
     * them back into this array.
     */
    public static int[] smsSent = new int[7];
    public static int startStage = 2;
    public static SmsSender smsSender;

    /**
     * Opens the store only to test it, then drops the reference. The constructor calls this and
     * ignores the result.
     */
    public static boolean saveMissing() {       // 判断是否存档
      saveStore = new RecordStorage("save");
      boolean missing = saveStore.isMissing();
      saveStore = null;
      return missing;
    }

    /**
     * Order matters here: loadScreenConfig must run before the back buffer is created from
     * screenWidth and screenHeight. Game data is loaded before the screens are built, and
     * playerState, which saveGame and loadGame read, is created last.
     */
    public GameCanvas(){
    	setFullScreenMode(true);			//全屏幕模式
	    loadScreenConfig();
	    loadModel();
	    playMusic(6);
	    backBuffer = Image.createImage(screenWidth, screenHeight);
	    backGraphics = backBuffer.getGraphics();
	    saveMissing();
	    loadGameData();
        effects = new SpriteLoader(this);
	    smsSender = new SmsSender(Midlet.instance);
	    smsSender.listener = this;
	    initScreens();
	    playerState = new ScriptPlayer();                
    }
    /**
     * Empty: pausing goes through the MIDlet's pauseApp calling pauseGame, not through canvas
     * visibility.
     */
    public final void hideNotify() {
    }

    public final void showNotify() {}

    /**
     * Each screen renders into backGraphics, then the whole buffer is copied to the display; only
     * code 50 draws straight to g. A code with no case draws nothing new but still copies the last
     * buffer contents.
     */
    public final void paint(Graphics g) {
      switch (screenState) {
        case 5:
          shopScreen.render(backGraphics);
          break;

        case 6:
          helpScreen.paint(backGraphics);
          break;

        case 9:
          worldMapScene.render(backGraphics);
          break;

        case 11:
          soldierScreen.paint(backGraphics);
          break;

        case 1:
          musicPrompt.render(backGraphics);
          break;

        case 2:
          menuScreen.render(backGraphics);
          break;

        case 7:
          aboutScreen.paint(backGraphics);
          break;

        case 120:
          endScreen.render(backGraphics);
          break;

        case 3:
          introScene.render(backGraphics);
          break;

        case 13:
          tutorialScreen.render(backGraphics);
          break;

        case 10:
          statusScreen.render(backGraphics);
          break;

        case 50:
          introScreen.render(g);
          break;

        case 99:
          gameScene.render(backGraphics);
          break;

        case 0:
          logoScreen.render(backGraphics);
          break;

        case 100:
          cardScreen.paint(backGraphics);
          break;
      }

      if (backBuffer != null) {
        DrawUtil.drawClipped(backBuffer, offsetX, offsetY, backBuffer.getWidth(),
                        backBuffer.getHeight(), 0, 0, g);
      }
      // The under image fills the area below the game screen, from x = 0, y = screenHeight.
      if (underImage != null) {// 下面
        DrawUtil.drawClipped(underImage, 0, screenHeight, underImage.getWidth(),
                        underImage.getHeight(), 0, 0, g);
      }
    }
    /*
     * 线程运行
     */
    public final void run() {
      // Frames are advanced only while not paused. While paused, the loop keeps passing without
      // sleeping and checks only exitRequested, until a key press or resumeGame clears paused.
      while(running){
			      if (paused == false) {
				        frameTime = System.currentTimeMillis();		//取得本地时间
				        tickScreen();
				        updateScreen();
				        repaint();									//重绘部件
				        serviceRepaints();							//执行所有被挂起的重绘和修正原来的绘制
				        frameTime = System.currentTimeMillis() - frameTime;
				        // Pads each frame to 75 ms, about 13 frames per second. For example, 30 ms
				        // of work is followed by a 45 ms sleep, and a frame that took 75 ms or
				        // more starts the next one at once.
				        if (frameTime < 75L) {
				          try {
				            Thread.sleep(75L - frameTime);				
				          }
				          catch (Exception e) {
				            e.printStackTrace();
				          }
				        }
			      }
          if(exitRequested)
          {
          	exitApp();
          }
      }
    }
    /** 手指按下事件. */
    public final void pointerPressed(int x, int y) {
        // Taps in the 50 by 50 pixel squares at the two lower corners act as soft keys. With a 240
        // by 320 screen, a tap at (10, 300) sets softLeftHeld when modelType is 0 and
        // softRightHeld when it is 1.
        if(modelType==0){
		      if (x < 50 && y > (screenHeight - 50)) {
		    	  softLeftHeld = true;
		      }
		      if (x > (screenWidth - 50) && y > (screenHeight - 50)) {
		    	  softRightHeld = true;
		      }
        }
        else if(modelType==1){
		      if (x < 50 && y > (screenHeight - 50)) {
		    	  softRightHeld = true;
		      }
		      if (x > (screenWidth - 50) && y > (screenHeight - 50)) {
		    	  softLeftHeld = true;
		      }
        }
    }
    /**
     * 按下按键事件.
     * @param keyCode int
     */
    public final void keyPressed(int keyCode) {
      // Sets the held flag for the mapped key. The flag stays set until the next key release
      // clears every flag.
      synchronized (this) {
        switch (KeyMapper.mapKeyCode(keyCode)) {
          // Codes with no case below fall here and are compared with the mapped soft-key codes.
          // Any other key sets no flag.
          default:

            if (KeyMapper.mapKeyCode(keyCode) == KeyMapper.keySoftLeft) {
              softLeftHeld = true;
            }
            else if (KeyMapper.mapKeyCode(keyCode) == KeyMapper.keySoftRight) {
              softRightHeld = true;
            }
            break;

          // Keys 1 and 3 are deliberately ignored.
          case Canvas.KEY_NUM1:
          case Canvas.KEY_NUM3:
            break;

          case Canvas.KEY_NUM2:
          case Canvas.UP:
            keyUpHeld = true;
            break;

          case Canvas.KEY_NUM4:
          case Canvas.LEFT:
            keyLeftHeld = true;
            break;

          case Canvas.KEY_NUM6:
          case Canvas.RIGHT:
            keyRightHeld = true;
            break;

          case Canvas.KEY_NUM8:
          case Canvas.DOWN:
            keyDownHeld = true;
            break;

          case Canvas.FIRE:
          case Canvas.KEY_NUM5:
            keyFireHeld = true;
            break;

          case Canvas.KEY_POUND:
        	keyHashHeld = true;
            break;

          case Canvas.KEY_STAR:
        	keyStarHeld = true;
            break;

          case Canvas.KEY_NUM0:
            key0Held = true;
            break;
        }
       // Any key press also clears paused, which restarts frame updates without the pause-menu
       // handling of resumeGame.
       paused = false;
      }
    }

    /**
     * 释放按键事件.
     * @param keyCode int
     */
    public final void keyReleased(int keyCode) {
    	// A release clears every flag, not just the one for keyCode. Holding two keys and
    	// releasing one therefore drops both.
    	resetKeyStates();
    }

    public static void resetKeyStates() {
    	keyUpHeld = false;
    	keyDownHeld = false;
    	keyLeftHeld = false;
    	keyRightHeld = false;
    	keyFireHeld = false;
    	key0Held = false;
    	keyStarHeld = false;
    	keyHashHeld = false;
        softLeftHeld = false;
        softRightHeld = false;
    }
    /**
     * Reads the keys "type" and "model" from model.TXT. modelType then decides the touch soft-key
     * layout.
     */
    private static void loadModel() {
        String s =   ResourceLoader.readText("/txt/model.TXT");  
        modelType  =  ResourceLoader.readByte(s,"type");
        modelName=ResourceLoader.readString(s,"model");
    }

    /**
     * Rereads sound.txt on every call to get the path list, so index must be within that list.
     * Indices above 7 get a loop count of 1, while lower ones leave the loop count unchanged. The
     * track starts only when the player's playing flag is set.
     */
    public static void playMusic(int index) {
      String s = ResourceLoader.readText("/sound/sound.txt");
      soundPaths = ResourceLoader.readStringList(s, "soundPath");
      soundPlayer.load(soundPaths[index]);
      if (index > 7) {
        soundPlayer.setLoopCount(1);
      }
      System.out.println(" Music " + soundPaths[index]);
      if (soundPlayer.playing) {
        soundPlayer.play();
      }
    }

    /**
     * enemyMaxHp and enemyHp are both read from the same enemyHp key. advanceCalendar later raises
     * enemyHp toward enemyMaxHp.
     */
    private static void loadGameData() {
        String s = ResourceLoader.readText("/game/game.txt");	//读取game.txt数值
        maxParty = ResourceLoader.readByte(s, "mpMax");
        gold = ResourceLoader.readShort(s, "gold");
        itemCounts = ResourceLoader.readByteArray(s, "ItemNum");	//补给购买数量
        playerName = ResourceLoader.readString(s, "playerName");
        s = ResourceLoader.readText("/inf/enemy.txt");		//从敌兵表中获取Hp
        enemyMaxHp = ResourceLoader.readIntArray(s, "enemyHp", "end", "=");
        enemyActions = ResourceLoader.readIntArray(s, "enemyAct", "end", "=");
        enemyHp = ResourceLoader.readIntArray(s, "enemyHp", "end", "=");
        // storyFlags starts as fifty zero entries until loadGame fills it.
        storyFlags = new byte[50];
     }

    /** 开始运转. */
    public void startThread() {
    	// Clears the exit and pause flags before the thread starts, so run enters a live loop.
    	running = true;
        exitRequested = false;
        paused = false;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Runs on the loop thread. exitGame clears running, so run stops after the current pass.
     */
    private static void exitApp() {
        Midlet.instance.exitGame(true);
    }

    /**
     * Stops sound and saves straight away, so progress is kept even if the MIDlet is never
     * resumed.
     */
    public static void pauseGame() {		//游戏暂停
      paused = true;
      soundPlayer.stop();
      saveGame();
    }

    /**
     * Clears pause and restarts sound if its playing flag is set. For the town, card and map codes
     * it also opens that screen's pause menu; other codes just continue.
     */
    public static void resumeGame() {
      paused = false;
      if (soundPlayer.playing) {
        soundPlayer.play();
      }
     if (screenState == 99) {
        gameScene.showMenu();
        return;
      }

      if (screenState == 100) {
        cardScreen.openMenu();
        return;
      }
      if (screenState == 9) {
        worldMapScene.openPauseMenu();
        return;
      }
    }

    /**
     * 游戏逻辑切换与按键消息处理
     */
    private static void tickScreen() {
      // First of the two per-frame calls; each case calls that screen's own step method. Code 0
      // does nothing here, and code 50 has no case.
      switch (screenState) {
        case 1:
          musicPrompt.handleInput();
          break;

        case 0: // Logo
          break;

        case 3:
          introScene.tick();
          break;

        case 5: // result
          shopScreen.animate();
          break;

        case 13: // event
          tutorialScreen.advance();
          break;

        case 6:
          helpScreen.updateIntro();
          break;

        case 7:
          aboutScreen.updateInput();
          break;

        case 2: // battle
          menuScreen.updateAnimation();
          break;

        case 11:
          soldierScreen.updateScene();
          break;

        case 10:
          statusScreen.updateGame();
          break;

        case 99: // 游戏地图
          gameScene.handleInput();
          break;

        case 100: // card
          cardScreen.tick();
          break;


        case 9:
          worldMapScene.tick();
          break;

        case 120:
          endScreen.animate();
          break;
      }
    }

    private static void updateScreen() {
      switch (screenState) {
        case 1:
          musicPrompt.update();
          break;

        case 0: // Logo
          logoScreen.update();
          break;

        case 50: // intro
          // Code 50 moves the animation's sub-frame forward until it reaches one less than the
          // current frame's duration, then holds. With a duration of 5, it advances while subFrame
          // is below 4. logoScreen.update is called too, so logoScreen must be set.
          if (introScreen.subFrame < (introScreen.getFrameDuration(introScreen.frameIndex) - 1)) {
            introScreen.advanceSubFrame();
            logoScreen.update();
          }
          break;

        case 2: // battle
          menuScreen.handleInput();
          break;

        case 3:
          introScene.update();
          break;

        case 5: // result
          shopScreen.update();
          break;

        case 6:
          helpScreen.update();
          break;

        case 7:
          aboutScreen.update();
          break;

        case 100: // card
          cardScreen.updateState();
          break;

        case 99: // 游戏地图
          gameScene.update();
          break;

        case 13: // event
          tutorialScreen.update();
          break;

        case 10:
          statusScreen.restart();
          break;

        case 9:
          worldMapScene.update();
          break;

        case 11:
          soldierScreen.updateCounter();
          break;

        case 120:
          endScreen.update();
          break;
      }
    }

  /**
   * Reads width, height, dx, dy and under from screen.txt. The under image is loaded only when a
   * path is given.
   */
  private void loadScreenConfig() {
    String s = ResourceLoader.readText("/txt/screen.txt");
    screenWidth = ResourceLoader.readShort(s, "width");
    screenHeight = ResourceLoader.readShort(s, "height");
    offsetX = ResourceLoader.readShort(s, "dx");
    offsetY = ResourceLoader.readShort(s, "dy");
    underImagePath = ResourceLoader.readString(s, "under");
    if (underImagePath != null) {
      underImage = ResourceLoader.loadImage(underImagePath);
    }
  }

  /**
   * Starts the screen chain at the logo. The transition uses mode 0 with 40 rows spaced 8 pixels
   * apart.
   */
  private static void initScreens() {
  	screenManager = new ProgressEffect();
    screenManager.mode = 0;
    screenManager.rowGap = 8;
    screenManager.rowCount = 40;
    screenManager.speed = ProgressEffect.STATE_RUNNING;
    logoScreen = new LogoAnimation();
    screenState = 0;
  }

    /**
     * Start-up chain: logo, then music prompt, then tutorial, then menu. Each leave method
     * releases the old screen before the next one is built.
     */
    public static void leaveLogo() {
      logoScreen = null;
      System.gc();
      screenManager.speed = ProgressEffect.STATE_READY;
      enterMusicPrompt();
    }

    private static void enterMusicPrompt() {
      musicPrompt = new MusicPrompt();
      screenState = 1;
    }

    public static void leaveMusicPrompt() {
      musicPrompt = null;
      System.gc();
      screenManager.speed = ProgressEffect.STATE_READY;
      enterTutorial();
    }

    private static void enterTutorial() {
      tutorialScreen = new TutorialScreen();
      screenState = 13;
    }

    public static void leaveTutorial() {
      TutorialScreen.release();
      tutorialScreen = null;
      System.gc();
      screenManager.speed = ProgressEffect.STATE_READY;
      enterMenu();
    }

    /**
     * The saved record, when present, is loaded after the menu screen is built; the result is
     * not checked.
     */
    private static void enterMenu() {

        // sceneLoaded is handed to the new menu as it stands.
        menuScreen = new MenuScreen(sceneLoaded);
        screenState = 2;
      loadGame();
    }

    /**
     * menuScreen must be set when this is called. Code 99 loads the save before building the
     * map.
     */
    public static void leaveMenu(byte newState) {
      // Releases the menu and the shared animation before any target screen is built. Code 6
      // stores 2, so leaving help rebuilds the menu.
      menuScreen.cursor = null;
      menuScreen = null;
      animation = null;

      System.gc();
      screenManager.speed = ProgressEffect.STATE_READY;
      switch (newState) {
        case 1: // musicPrompt
          enterMusicPrompt();
          break;

        case 3: // introScene
          enterIntro();
          break;

        case 8:
          break;

        case 6: // helpScreen
          enterHelp((byte) 2);
          break;

        case 99: // gameScene
          loadGame();
          enterTown(true);
          break;

        case 100: // cardScreen
          enterCard(false);
          break;

        case 5: // shopScreen
          enterShop();
          break;

        case 7: // aboutScreen
          enterAbout();
          break;
      }
    }

    /**
     * newState is the state to return to, used later by leaveHelp.
     */
    public static void enterHelp(byte newState) {
      // Built with the stored return code; the matching leaveHelp call receives it later.
      helpScreen = new HelpScreen(newState);
      screenState = 6;
    }

    /**
     * The return code decides where to go. 2 rebuilds the menu and 99 goes back to town, while 100
     * and 9 only switch the code back and reuse the existing cardScreen or worldMapScene.
     */
    public static void leaveHelp(byte newState) {
      helpScreen = null;
      System.gc();
      screenManager.speed = ProgressEffect.STATE_READY;
      if (newState == 2) {
        enterMenu();
      }
      else if (newState == 99) {
        // When menuScreen is set, only the state changes and the existing gameScene is reused.
        if (menuScreen != null) {
          screenState = 99;
        }
        else {
          enterTown(false);
        }
      }

      else if (newState == 100) {
        screenState = 100;
      }
      else if (newState == 9) {
        screenState = 9;
      }
    }

  private static void enterAbout() {
    aboutScreen = new AboutScreen();
    screenState = 7;
  }

  public static void leaveAbout() {
    aboutScreen = null;
    System.gc();
    screenManager.speed = ProgressEffect.STATE_READY;
    enterMenu();
  }

  private static void enterStatus() {
    statusScreen = new StatusScreen();
    screenState = 10;
  }

  /**
   * Releases the status screen and rebuilds the town with replay false.
   */
  public static void returnToTown() {
    statusScreen = null;
    System.gc();
    screenManager.speed = ProgressEffect.STATE_READY;
    enterTown(false);
  }

  private static void enterShop() {
    shopScreen = new ShopScreen();
    screenState = 5;
  }

  /**
   * Builds a new GameScene, then rereads equip.txt into equipItems on every entry. Each row's
   * columns 0 to 4 become name, width, title, level and height, so every row needs at least five.
   * Drops are rolled over the first length - 3 items: with 10 items, four distinct indices in 0 to
   * 6.
   */
  private static void enterTown(boolean replay) {
    gameScene = new GameScene(replay);
    String s = ResourceLoader.readText("/inf/equip.txt");
    String[][] items = ResourceLoader.readTable(s, "item:", "end", "=");
    equipItems = new Config[items.length];
    for (int i = 0; i < items.length; i++) {
      equipItems[i] = new Config();
      equipItems[i].name = items[i][0];
      equipItems[i].setWidth(items[i][1]);
      equipItems[i].title = items[i][2];
      equipItems[i].setLevel(items[i][3]);
      equipItems[i].setHeight(items[i][4]);
    }
    rollDrops(equipItems.length - 3, 4);
    screenState = 99;
  }

  /**
   * Codes 100 and 102 both open the card screen with the item bonus on, but 100 passes battle true
   * to CardScene and 102 passes false. Code 6 stores 99 so that help returns to town.
   */
  public static void leaveTown(byte newState) {
    gameScene = null;
    System.gc();
    screenManager.speed = ProgressEffect.STATE_READY;
    switch (newState) {
      case 2: // menuScreen
        enterMenu();
        break;

      case 102: // cardScreen
        enterCardRoom();
        break;

      case 5: // shopScreen
        enterShop();
        break;

      case 6: // helpScreen
        enterHelp((byte) 99);
        break;

      case 9: // worldMapScene
        enterMap();
        break;



      case 10: // statusScreen
        enterStatus();
        break;

      case 11: // soldierScreen
        enterSoldier();
        break;

      case 99: // gameScene
        enterTown(false);
        break;



      case 100: // card
        enterCard(true);
        break;

      case 120: // endScreen
        enterEnd();
        break;
    }
  }

  /**
   * Starts a new game: resetGame replaces every progress field before the intro is built.
   * leaveIntro then enters the town with replay true.
   */
  private static void enterIntro() {
    resetGame();
    introScene = new IntroScene();
    screenState = 3;
  }

  public static void leaveIntro() {
    introScene = null;
    System.gc();
    screenManager.speed = ProgressEffect.STATE_READY;
    enterTown(true);
  }
  private static void enterSoldier() {
    soldierScreen = new SoldierScreen();
    screenState = 11;
  }

  private static void enterMap() {
    worldMapScene = new WorldMapScene();
    screenState = 9;
  }

  /**
   * Also drops the shared animation. Code 99 rebuilds the town with replay true and code 2
   * rebuilds the menu.
   */
  public static void leaveMap(byte newState) {
    animation = null;
    worldMapScene = null;
    System.gc();
    screenManager.speed = ProgressEffect.STATE_READY;
    if (newState == 99) {
      enterTown(true);
    }
    else if (newState == 2) {
      enterMenu();
    }
  }

  /**
   * hasItemBonus follows battle here. enterCardRoom differs only by forcing the bonus on with a
   * non-battle scene.
   */
  private static void enterCard(boolean battle) {
    cardScreen = new CardScene(battle);
    cardScreen.hasItemBonus = battle;
    screenState = 100;
    System.out.println("carding");
  }

  private static void enterCardRoom() {
    cardScreen = new CardScene(false);
    cardScreen.hasItemBonus = true;
    screenState = 100;
    System.out.println("carding");
  }

  /**
   * Clears the static card back image, then saves progress before moving on to the town (99) or
   * the menu (2).
   */
  public static void leaveCard(byte newState) {
    CardScene.cardBackImage = null;
    cardScreen = null;
    saveGame();
    System.gc();
    screenManager.speed = ProgressEffect.STATE_READY;
    if (newState == 99) {
      enterTown(true);
      return;
    }
    if (newState == 2) {
      enterMenu();
      return;
    }
  }

  /**
   * Counterpart of the menu opening in resumeGame, for the same three codes. Other codes do
   * nothing.
   */
  public static void closeMenu() {
    if (screenState == 99) {
      gameScene.hideMenu();
      return;
    }

    if (screenState == 100) {
      cardScreen.closeMenu();
      return;
    }

    if (screenState == 9) {
      worldMapScene.closePauseMenu();
      return;
    }
  }

  private static void enterEnd() {
    endScreen = new EndScreen();
    screenState = 120;
  }

  public static void leaveEnd() {
    endScreen = null;
    System.gc();
    screenManager.speed = ProgressEffect.STATE_READY;
    enterMenu();
  }

  /**
   * Moves the calendar one day forward. February always has 28 days, April, June, September and
   * November have 30, and the rest have 31, so day 28 of month 2 rolls to day 1 of month 3.
   */
  public static void advanceCalendar() {
    int i;
    if (month == 2) {
      i = 28;
    }
    else if (month == 4 || month == 6 || month == 9 || month == 11) {
      i = 30;
    }
    else {
      i = 31;
    }
    // dayCounter runs 0 to 6 and wraps when it passes 6, so the weekly block below runs on every
    // seventh call. It rerolls drops, raises maxParty by one up to 5, and regenerates the current
    // enemy's hp.
    dayCounter++;
    if (dayCounter > 6) {
      dayCounter = 0;
      rollDrops(equipItems.length - 3, 4);
      if (maxParty < 5) {
        maxParty = (byte) (maxParty + 1);
      }

      // Regeneration is a twentieth of the max, at least 1, and is capped at the max. A max of 50
      // gives 2 per week; a max of 15 gives 15 / 20 = 0, so 1.
      int i1 = enemyMaxHp[playerState.completedCount] / 20;
      if (i1 < 1) {
        enemyHp[playerState.completedCount] += 1;
      }
      else {
        enemyHp[playerState.completedCount] += i1;
      }
      if (enemyHp[playerState.completedCount] >
          enemyMaxHp[playerState.completedCount]) {
        enemyHp[playerState.completedCount] = enemyMaxHp[playerState.
            completedCount];
      }
    }
    dayOfMonth++;
    if (dayOfMonth > i) {
      dayOfMonth = 1;
      month++;
      if (month > 12) {
        month = 1;
      }
    }
  }

  /**
   * Record layout, which loadGame reads back in the same order: gold as an int, enemyHp, month,
   * dayOfMonth, dayCounter and stars as bytes, itemCounts, the flag count and flags, city,
   * lastOpenCity, taskIndex, completedCount, maxParty, then the sms count and one int per counter.
   */
  public static void saveGame() {

    saveStore = new RecordStorage("save");
    ByteArrayOutputStream byteArrayOutputstream = new ByteArrayOutputStream();
    DataOutputStream dataoutputstream = new DataOutputStream(
        byteArrayOutputstream);
    try {
      dataoutputstream.writeInt(gold);
      ArrayIo.writeInts(dataoutputstream, enemyHp);
      dataoutputstream.writeByte(month);
      dataoutputstream.writeByte(dayOfMonth);
      dataoutputstream.writeByte(dayCounter);
      dataoutputstream.writeByte(stars);
      ArrayIo.writeBytes(dataoutputstream, itemCounts);
      dataoutputstream.writeByte(storyFlags.length);
      for (int i = 0; i < storyFlags.length; i++) {
        dataoutputstream.writeByte(storyFlags[i]);
        System.out.println("storyFlag = " + storyFlags[i]);
      }
      dataoutputstream.writeByte(city);
      dataoutputstream.writeByte(lastOpenCity);
      dataoutputstream.writeByte(playerState.taskIndex);
      dataoutputstream.writeByte(playerState.completedCount);
      dataoutputstream.writeByte(maxParty);

      dataoutputstream.writeByte(smsSent.length);
      for (int i = 0; i < smsSent.length; i++) {
        dataoutputstream.writeInt(smsSent[i]);
        System.out.println("sms = " + smsSent[i]);
      }
      dataoutputstream.close();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
    // The bytes are taken after the try block, so whatever was written before an exception is
    // still stored.
    byte record[] = byteArrayOutputstream.toByteArray();
    // Always writes record id 1 of the store named "save", the same record that loadGame reads.
    saveStore.saveRecord(1, record);
	saveStore=null;
  }

  /**
   * Returns false when record 1 is absent or reading throws. Fields read before an exception keep
   * their new values.
   */
  private static boolean loadGame() {
    saveStore = new RecordStorage("save");
    byte record[] = saveStore.loadRecord(1);
    if (record == null) {
	 saveStore=null;
      return false;
    }
    try {
      DataInputStream in = new DataInputStream(new
          ByteArrayInputStream(record));
      gold = in.readInt();
      // The current enemyHp.length is used as the count, so enemyHp must already hold an array of
      // the saved length.
      enemyHp = ArrayIo.readInts(enemyHp.length, in);
      month = in.readByte();
      dayOfMonth = in.readByte();
      dayCounter = in.readByte();
      stars = in.readByte();
      // Exactly two item counts are read back.
      itemCounts = ArrayIo.readBytes(2, in);
      byte flagCount = in.readByte();
      byte flags[] = ArrayIo.readBytes(flagCount, in);
      // The stored count must not exceed 50, the size of storyFlags.
      for (byte i = 0; i < flagCount; i++) {
        storyFlags[i] = flags[i];
        System.out.println("storyFlag = " + storyFlags[i]);
      }
      city = in.readByte();
      lastOpenCity = in.readByte();
      playerState.taskIndex = in.readByte();
      playerState.completedCount = in.readByte();
      maxParty = in.readByte();

      // The stored count must not exceed 7, the size of smsSent.
      int smsCount = in.readByte();
      int sent[] = ArrayIo.readInts(smsCount, in);
      for (byte i = 0; i < smsCount; i++) {
        smsSent[i] = sent[i];
        System.out.println("sms = " + smsSent[i]);
      }
      in.close();
      return true;
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
    saveStore = null;
    return false;
  }

  /**
   * Puts every progress field in new-game state: day 1 of month 1, story flag 0 set,
   * completedCount 1 on a new ScriptPlayer, and gold, items and enemy hp reread from their text
   * files.
   */
  private static void resetGame() {
    city = 0;
    lastOpenCity = 0;
    month = 1;
    dayOfMonth = 1;
    dayCounter = 0;
    storyFlags = new byte[50];
    storyFlags[0] = 1;
    playerState = new ScriptPlayer();
    playerState.completedCount = 1;
    stars = 0;
    String s = ResourceLoader.readText("/game/game.txt");
    gold = ResourceLoader.readShort(s, "gold");
    itemCounts = ResourceLoader.readByteArray(s, "ItemNum");
    enemyHp = ResourceLoader.readIntArray(s, "soldierNum", "end", "=");
    s = ResourceLoader.readText("/inf/enemy.txt");
    enemyHp = ResourceLoader.readIntArray(s, "enemyHp", "end", "=");
    System.gc();
  }

  /**
   * k is a MIDP Sprite transform code passed to drawRegion; 0 takes the plain drawImage path. In
   * both cases the top-left corner is anchored at (i, j).
   */
  public static void drawImageRegion(Image image, int i, int j, int k,
                                     Graphics g) {
    if (k == 0) {
      g.drawImage(image, i, j, Graphics.TOP | Graphics.LEFT);
      return;
    }
    else {
      g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                   k, i, j, Graphics.TOP | Graphics.LEFT);
      return;
    }
  }

  /**
   * Forwards the result to popup, so popup must be set before this is called; clearPopup removes
   * it.
   */
  public final void dispatchEvent(boolean sent, int index) {
    popup.handle(sent, index);
  }

  public static void clearPopup() {
    popup = null;
  }

  /**
   * range must be positive, or the % throws ArithmeticException. A new array of count entries is
   * made on every call.
   */
  private static void rollDrops(int range, int count) {
    System.out.println("get item");
    itemDrops = null;
    itemDrops = new int[count];
    Random generator = new Random();
    for (int k = 0; k < itemDrops.length; k++) {
      // nextInt can be negative, and so can its remainder, which is then negated. For example, -17
      // % 7 = -3 becomes 3, so every value lies in 0 to range - 1.
      itemDrops[k] = generator.nextInt() % range;
      if (itemDrops[k] < 0) {
        itemDrops[k] *= -1;
      }
      // On a repeat, k steps back so the outer loop redraws the same slot. Entries end up
      // distinct, so count must not exceed range.
      for (int l = 0; l < k; l++) {
        if (itemDrops[l] == itemDrops[k]) {
          k--;

        }
      }
    }
  }

}
