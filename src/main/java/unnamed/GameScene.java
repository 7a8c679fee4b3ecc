/*
 * Runs a town screen where the player cycles four options with left and right, each showing its
 * own talk line in the shared dialog box, and confirms one to leave for another screen. The
 * constructor reads /game/game.txt, loads the images and city-specific effects, and drops the path
 * strings once they are loaded. Each tick, update routes key input to the first active layer
 * (overlay menu, event panel, dialog, intro) and may start a screen transition. handleInput
 * advances that transition and, when it completes, calls GameCanvas.leaveTown for the chosen
 * option, while render draws the layers and steps the intro. State is shared through GameCanvas
 * statics and through the static dialogBox, transitionActive and selectedIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    public NumberDisplay dateDigits;
    private String goldPath;
    private String numPath;
    public RandomLineEffect rain;
    public Snowflake[] snowflakes;
    /**
     * Static, so runIntro can replace the box and other code can reach it through the class.
     */
    public static DialogBox dialogBox;
    private Image[] frames;
    private String[] framePaths;
    /**
     * One array per frame image, read as triples of x, y and transform, one triple per copy drawn
     * by render.
     */
    private short[][] framePos;
    private String[] scenePaths;
    public Image background;
    private String boxPath;
    private byte mapType;
    private ScrollBackground backdrop;
    private String selectPath;
    private Image selectImage;
    private short[] selectPos;
    private String button1Path;
    private String button2Path;
    private Image[] buttonImages;
    private String[] talkLines;
    /**
     * Starts true so the first handleInput calls run the opening transition; update and runIntro
     * set it again to leave the town.
     */
    public static boolean transitionActive = true;
    /**
     * Counts down once per render; after it passes zero, scrollOffset drops by one each frame.
     */
    private short idleTimer;
    /**
     * Added to the y of the framed pictures and the date, so once it is negative they drift
     * upward.
     */
    private int scrollOffset;
    /**
     * Option under the cursor; update cycles it through 0 to 3, and handleInput maps it to a
     * destination.
     */
    public static byte selectedIndex;
    private boolean isReplay;
    private String datePath;
    private Image dateImage;
    private String dateNumPath;
    private Image dateNumImage;
    private short[] datePos;
    private short checkPosY;
    private InGameMenu overlayMenu;
    public boolean isScript;
    private int scrollX;
    /**
     * Intro state: -1 and 0 are idle, 1 starts the intro, 2 blinks the portrait, 3 has no step in
     * runIntro, and 4 finishes. Any value above 0 blocks the option keys in update.
     */
    public byte phase;
    private int phaseTimer;
    /**
     * Frames between portrait swaps during phase 2; it shrinks from 8 down to 2.
     */
    private int blinkCount;

    public GameScene(boolean flag) {
        this.dateDigits = new NumberDisplay();
        this.snowflakes = new Snowflake[30];
        this.isScript = false;
        this.isReplay = flag;
        loadConfig();
        loadAssets();
        // A scene already marked loaded starts at phase 0, otherwise at -1; neither runs the
        // intro, which starts only from phase 1.
        if (GameCanvas.sceneLoaded) {
            this.phase = 0;
        } else {
            this.phase = (byte) -1;
        }
        // 20 renders pass before the scrolling starts.
        this.idleTimer = (short) 20;
        this.scrollOffset = 0;
    }

    private void loadConfig() {
        String rs = ResourceLoader.readText("/game/game.txt");
        // Each "game" entry is one frame image path, and a pos<n> array is read only for the
        // non-empty ones.
        this.framePaths = ResourceLoader.readStringArray(rs, "game", "end", "=");
        this.boxPath = ResourceLoader.readString(rs, "box");
        ResourceLoader.readString(rs, "back");
        ResourceLoader.readShortArray(rs, "boxpos", "end", "=");
        this.goldPath = ResourceLoader.readString(rs, "numGoldPath");
        if (this.framePaths != null && this.framePaths.length != 0) {
            this.framePos = new short[this.framePaths.length][];
            // framePos[b] stays null for an empty path, and render() skips that frame.
            for (byte b = 0; b < this.framePaths.length; b = (byte) (b + 1)) {
                if (!(this.framePaths[b] == null || this.framePaths[b].length() == 0)) {
                    this.framePos[b] = ResourceLoader.readShortArray(rs, new StringBuffer().append("pos").append(b).toString(), "end", "=");
                }
            }
        }
        this.scenePaths = ResourceLoader.readStringList(rs, "ckPath");
        this.mapType = ResourceLoader.readByte(rs, "maptype");
        this.datePath = ResourceLoader.readString(rs, "DatePath");
        this.dateNumPath = ResourceLoader.readString(rs, "DateNumPath");
        this.datePos = ResourceLoader.readShortArray(rs, "datePos", "end", "=");
        this.numPath = ResourceLoader.readString(rs, "numPath");
        this.selectPath = ResourceLoader.readString(rs, "selectPath");
        this.selectPos = ResourceLoader.readShortArray(rs, "selectPos", "end", "=");
        this.button1Path = ResourceLoader.readString(rs, "button1Path");
        this.button2Path = ResourceLoader.readString(rs, "button2Path");
        this.checkPosY = ResourceLoader.readShort(rs, "ckPosY");
        ResourceLoader.readShortArray(rs, "moneyPos", "end", "=");
        // talkLines needs at least four entries, one per option, because update and loadAssets
        // index it by selectedIndex.
        this.talkLines = ResourceLoader.readStringArray(rs, "talk", "end", "=");
        ResourceLoader.readStringArray(rs, "talk", "end", "@");
        ResourceLoader.readStringArray(rs, "talk", "end", "#");
        ResourceLoader.readStringArray(rs, "talk", "end", "%");
        ResourceLoader.readStringList(rs, "ckPatch");
        // Maps city 0, 4 and 5 to patch keys 0, 1 and 2; any other city gets 3, and no patch
        // is read for it.
        byte b;
        if (GameCanvas.city == 0) {
            b = (byte) 0;
        } else if (GameCanvas.city == 4) {
            b = (byte) 1;
        } else if (GameCanvas.city == 5) {
            b = (byte) 2;
        } else {
            b = (byte) 3;
        }
        if (b != 3) {
            ResourceLoader.readShortArray(rs, new StringBuffer().append("patch").append((int) b).toString(), "end", "=");
        }
        System.out.println(new StringBuffer().append("rd = ").append(this.isReplay).toString());
        // On replay the city's script "/game/c<city>.txt" is loaded; a pending event
        // takes priority over the auto-start event.
        if (this.isReplay) {
            GameCanvas.playerState.load(new StringBuffer().append("/game/c").append(GameCanvas.city).append(".txt").toString());
            if (GameCanvas.playerState.pendingEvent > 0) {
                System.out.println(new StringBuffer().append("start prep event ").append(GameCanvas.playerState.pendingEvent).toString());
                GameCanvas.playerState.startEvent(GameCanvas.playerState.pendingEvent);
                this.isScript = true;
            } else if (GameCanvas.playerState.autoStart && !this.isScript) {
                System.out.println("start auto event");
                this.isScript = true;
                GameCanvas.playerState.startAutoEvent((byte) 0);
                System.out.println("script true");
            }
        }
        System.out.println(new StringBuffer().append("isScript = ").append(this.isScript).toString());
        // render() moves GameCanvas.animation every frame for city 2, so it relies on the
        // animation loaded in that branch.
        if (GameCanvas.city == 4) {
            GameCanvas.animation = GameCanvas.effects.load("/0505/", 6);
            GameCanvas.animation.setPosition(0, 0);
            GameCanvas.animation.setAction(0);
        } else if (GameCanvas.city == 1) {
            GameCanvas.animation = GameCanvas.effects.load("/0505/", 7);
            GameCanvas.animation.setPosition(0, 0);
            GameCanvas.animation.setAction(0);
        } else if (GameCanvas.city == 3) {
            GameCanvas.animation = GameCanvas.effects.load("/0505/", 10);
            GameCanvas.animation.setPosition(0, 0);
            GameCanvas.animation.setAction(0);
        } else if (GameCanvas.city == 2) {
            // No position is set for city 2 here, because render sets it every frame.
            GameCanvas.animation = GameCanvas.effects.load("/0505/", 9);
            GameCanvas.animation.setAction(0);
        }
    }

    private void loadAssets() {
        if (this.framePaths != null && this.framePaths.length != 0) {
            this.frames = new Image[this.framePaths.length];
            for (byte b = 0; b < this.framePaths.length; b = (byte) (b + 1)) {
                this.frames[b] = ResourceLoader.loadImage(this.framePaths[b]);
            }
        }
        // Path strings are dropped once their images are loaded.
        this.framePaths = null;
        // scenePaths is indexed by city, so it needs at least city + 1 entries, and at
        // least 6 when the alternate scene at index 5 is chosen.
        if (GameCanvas.storyFlags[23] <= 0 || GameCanvas.storyFlags[35] >= 2 || GameCanvas.city != 0) {
            this.background = ResourceLoader.loadImage(this.scenePaths[GameCanvas.city]);
        } else {
            this.background = ResourceLoader.loadImage(this.scenePaths[5]);
            GameCanvas.animation = GameCanvas.effects.load("/0505/", 8);
            GameCanvas.animation.setPosition(0, 0);
            GameCanvas.animation.setAction(0);
        }
        this.scenePaths = null;
        if (!(this.boxPath == null || this.boxPath.length() == 0)) {
            ResourceLoader.loadImages(this.boxPath);
        }
        this.boxPath = null;
        if (!(this.goldPath == null || this.goldPath.length() == 0)) {
            ResourceLoader.loadImage(this.goldPath);
        }
        this.goldPath = null;
        if (!(this.datePath == null || this.datePath.length() == 0)) {
            this.dateImage = ResourceLoader.loadImage(this.datePath);
        }
        this.datePath = null;
        if (!(this.dateNumPath == null || this.dateNumPath.length() == 0)) {
            this.dateNumImage = ResourceLoader.loadImage(this.dateNumPath);
        }
        this.dateNumPath = null;
        // renderScene paints snowflakes for city 0 and rain for city 3, so those effects are
        // created here only for those cities.
        switch (GameCanvas.city) {
            case (byte) 0:
                for (int i = 0; i < this.snowflakes.length; i++) {
                    this.snowflakes[i] = new Snowflake();
                }
                break;
            case (byte) 1:
                new Counter(0, this.checkPosY, GameCanvas.screenWidth, 20, 30);
                break;
            case (byte) 3:
                this.rain = new RandomLineEffect(0, 0, GameCanvas.screenWidth, 100, 3);
                break;
        }
        if (!(this.numPath == null || this.numPath.length() == 0)) {
            ResourceLoader.loadImage(this.numPath);
        }
        this.numPath = null;
        // Cities 0, 1 and 4 scroll back0.png behind the scene, and every other city scrolls
        // back1.png.
        if (GameCanvas.city == 0 || GameCanvas.city == 1 || GameCanvas.city == 4) {
            this.backdrop = new ScrollBackground(this.mapType, GameCanvas.screenWidth, GameCanvas.screenHeight, "/ui/back0.png");
        } else {
            this.backdrop = new ScrollBackground(this.mapType, GameCanvas.screenWidth, GameCanvas.screenHeight, "/ui/back1.png");
        }
        this.selectImage = ResourceLoader.loadImage(this.selectPath);
        this.selectPath = null;
        this.buttonImages = new Image[2];
        this.buttonImages[0] = ResourceLoader.loadImage(this.button1Path);
        this.button1Path = null;
        this.buttonImages[1] = ResourceLoader.loadImage(this.button2Path);
        this.button2Path = null;
        // The selection resets to option 0, the dialog opens with that option's talk line, and
        // then the city's music starts.
        selectedIndex = (byte) 0;
        dialogBox = new DialogBox(this.talkLines[selectedIndex]);
        GameCanvas.playMusic(GameCanvas.city);
        System.gc();
    }

    public final void update() {
        // Only the first active layer gets input: the overlay menu first, then the event panel,
        // then an open dialog, then the intro.
        if (this.overlayMenu != null) {
            this.overlayMenu.update();
        } else if (GameCanvas.popup != null) {
            GameCanvas.popup.update();
        } else if (dialogBox.inTalk || dialogBox.showingChoices || dialogBox.showingMessage) {
            dialogBox.advance();
            // Soft-left opens the in-game menu even while the dialog is open.
            if (GameCanvas.softLeftHeld) {
                this.overlayMenu = new InGameMenu();
            }
        } else if (this.phase > 0) {
            // Returning here also skips resetKeyStates() below; the intro run from render() owns the
            // screen while phase is above 0.
            return;
        } else {
            if (GameCanvas.softLeftHeld) {
                this.overlayMenu = new InGameMenu();
            }
            if (GameCanvas.softRightHeld) {
                ensureEventPanel();
            }
            // Left and right wrap over options 0 to 3, so left from 0 goes to 3 and right from 3
            // goes to 0; each move shows that option's talk line.
            if (GameCanvas.keyLeftHeld) {
                selectedIndex = (byte) (selectedIndex - 1);
                if (selectedIndex < (byte) 0) {
                    selectedIndex = (byte) 3;
                }
                dialogBox.setText(this.talkLines[selectedIndex]);
            }
            if (GameCanvas.keyRightHeld) {
                selectedIndex = (byte) (selectedIndex + 1);
                if (selectedIndex > (byte) 3) {
                    selectedIndex = (byte) 0;
                }
                dialogBox.setText(this.talkLines[selectedIndex]);
            }
            if (GameCanvas.keyFireHeld) {
                // Confirming option 2 while an auto event is available starts that event instead
                // of leaving, and returns before the key states are reset.
                if (GameCanvas.playerState.autoStart && !this.isScript && selectedIndex == (byte) 2) {
                    this.isScript = true;
                    GameCanvas.playerState.startAutoEvent((byte) 0);
                    System.out.println("script true");
                    return;
                }
                // For options 3 and 5, when the scene is not loaded and smsSent[0] is below
                // startStage, the event panel opens in state 1 with selection 0 and nothing else
                // happens. Otherwise the calendar advances before leaving.
                if (selectedIndex == (byte) 3 || selectedIndex == (byte) 5) {
                    if (!GameCanvas.sceneLoaded && GameCanvas.smsSent[0] < GameCanvas.startStage) {
                        ensureEventPanel();
                        GameCanvas.popup.selection = (byte) 0;
                        GameCanvas.popup.open();
                        GameCanvas.popup.state = (byte) 1;
                        return;
                    }
                    GameCanvas.advanceCalendar();
                }
                // With the scene loaded, option 3 runs the intro from phase 1 instead of leaving
                // at once. Every other confirmation starts the exit transition, which handleInput
                // completes.
                if (GameCanvas.sceneLoaded && selectedIndex == (byte) 3) {
                    this.phase = (byte) 1;
                } else {
                    transitionActive = true;
                    GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
                }
            }
        }
        // Clears key flags so one press acts only once; the early returns above skip this.
        GameCanvas.resetKeyStates();
    }

    public final void handleInput() {
        // STATE_READY marks the opening reveal: when advance(1) reports it complete, the
        // transition ends and screenManager is reconfigured and set idle. Any other speed, such as
        // STATE_RUNNING set by update or runIntro, is the exit, and its completion leaves for the
        // selected option.
        if (transitionActive) {
            if (GameCanvas.screenManager.speed == ProgressEffect.STATE_READY) {
                if (GameCanvas.screenManager.advance(1)) {
                    transitionActive = false;
                    GameCanvas.screenManager.mode = 1;
                    GameCanvas.screenManager.columnGap = 8;
                    GameCanvas.screenManager.columnCount = 40;
                    GameCanvas.screenManager.speed = ProgressEffect.STATE_IDLE;
                }
            } else if (GameCanvas.screenManager.advance(1)) {
                // Option 3 saves the game before leaving for 9, and options 0 to 2 map to 10, 5
                // and 102; update's keys only select 0 to 3.
                switch (selectedIndex) {
                    case (byte) 0:
                        GameCanvas.leaveTown((byte) 10);
                        break;
                    case (byte) 1:
                        GameCanvas.leaveTown((byte) 5);
                        break;
                    case (byte) 2:
                        GameCanvas.leaveTown((byte) 102);
                        break;
                    case (byte) 3:
                        GameCanvas.saveGame();
                        GameCanvas.leaveTown((byte) 9);
                        break;
                    case (byte) 4:
                        GameCanvas.leaveTown((byte) 6);
                        break;
                    case (byte) 5:
                        GameCanvas.leaveTown((byte) 99);
                        break;
                    case (byte) 6:
                        GameCanvas.leaveTown((byte) 2);
                        break;
                    case (byte) 100:
                        GameCanvas.leaveTown((byte) 100);
                        break;
                    case (byte) 120:
                        GameCanvas.leaveTown((byte) 120);
                        break;
                }
            }
        }
        // The backdrop, the script and the dialog animation advance on every call, even during a
        // transition.
        this.backdrop.scroll();
        if (this.isScript) {
            GameCanvas.playerState.tick();
        }
        if (dialogBox.inTalk) {
            dialogBox.updateAnimation();
        }
    }

    public final void render(Graphics g) {
        // Layers are drawn back to front: scrolling backdrop, scene at checkPosY, city animation,
        // framed pictures, option bar, effects, buttons, dialog and date, then menu, event panel
        // and transition on top.
        this.backdrop.paint(g);
        g.drawImage(this.background, 0, (int) this.checkPosY, 0);
        // The shared animation is also advanced and restarted here, so its speed follows the
        // render rate.
        if (GameCanvas.animation != null) {
            GameCanvas.animation.render(g);
            GameCanvas.animation.advanceFrame();
            GameCanvas.animation.resetIfFinished();
        }
        if (this.frames != null) {
            for (byte b = 0; b < this.frames.length; b = (byte) (b + 1)) {
                // Each pos array holds triples, so an array of 6 draws the frame twice, and a null
                // array draws nothing.
                for (byte b2 = (byte) 0; this.framePos[b] != null && b2 < this.framePos[b].length / 3; b2 = (byte) (b2 + 1)) {
                    // Frame 0 is cut into seven equal horizontal strips. The top strip is drawn at
                    // the bottom left and the bottom strip at x = 230 minus the image width, both
                    // flush with the screen bottom. Only the count of its positions is used, so an
                    // image 70 high gives 10-pixel strips drawn at y = screenHeight - 10.
                    if (b == 0) {
                        g.drawRegion(this.frames[b], 0, 0, this.frames[b].getWidth(), this.frames[b].getHeight() / 7, 0, 0, GameCanvas.screenHeight - (this.frames[b].getHeight() / 7), 0);
                        g.drawRegion(this.frames[b], 0, (this.frames[b].getHeight() / 7) * 6, this.frames[b].getWidth(), this.frames[b].getHeight() / 7, 0, 230 - this.frames[b].getWidth(), GameCanvas.screenHeight - (this.frames[b].getHeight() / 7), 0);
                    } else {
                        // Other frames are drawn whole, with the transform from slot 2, x from
                        // slot 0, and y from slot 1 plus scrollOffset.
                        g.drawRegion(this.frames[b], 0, 0, this.frames[b].getWidth(), this.frames[b].getHeight(), (int) this.framePos[b][2 + (b2 * 3)], (int) this.framePos[b][(b2 * 3) + 0], this.framePos[b][(b2 * 3) + 1] + this.scrollOffset, 0);
                    }
                }
            }
        }
        // Six copies of selectImage form a row starting at x = 0, placed 30 pixels above
        // mid-screen.
        for (byte b3 = (byte) 0; b3 < (byte) 6; b3 = (byte) (b3 + 1)) {
            DrawUtil.drawClipped(this.selectImage, this.selectImage.getWidth() * b3, (GameCanvas.screenHeight / 2) - 30, this.selectImage.getWidth(), this.selectImage.getHeight(), 0, 0, g);
        }
        renderScene(g);
        // Button sheets hold four rows, one per option; the selected option uses buttonImages[1]
        // and the rest use buttonImages[0]. For selectPos {10, 50, 60}, a selectImage 60 wide and
        // buttons 40 wide, option 1 is drawn at x = 10 + 60 + 10 = 80 and y = 50 + 13 = 63, since
        // odd options sit 13 pixels lower.
        for (byte b4 = (byte) 0; b4 < (byte) 4; b4 = (byte) (b4 + 1)) {
            if (b4 == selectedIndex) {
                DrawUtil.drawClipped(this.buttonImages[1], this.selectPos[0] + (this.selectPos[2] * b4) + ((this.selectImage.getWidth() - this.buttonImages[1].getWidth()) / 2), this.selectPos[1] + (13 * (b4 % 2)), this.buttonImages[1].getWidth(), this.buttonImages[1].getHeight() / 4, 0, (this.buttonImages[1].getHeight() / 4) * b4, g);
            } else {
                DrawUtil.drawClipped(this.buttonImages[0], this.selectPos[0] + (this.selectPos[2] * b4) + ((this.selectImage.getWidth() - this.buttonImages[1].getWidth()) / 2), this.selectPos[1] + (13 * (b4 % 2)), this.buttonImages[1].getWidth(), this.buttonImages[0].getHeight() / 4, 0, (this.buttonImages[0].getHeight() / 4) * b4, g);
            }
        }
        g.setColor(0);
        dialogBox.render(g);
        // datePos holds the date image x and y in slots 0 and 1, the digit row y in slot 2, and
        // the month and day x in slots 4 and 5.
        DrawUtil.drawClipped(this.dateImage, this.datePos[0], this.datePos[1] + this.scrollOffset, this.dateImage.getWidth(), this.dateImage.getHeight(), 0, 0, g);
        this.dateDigits.drawNumber(this.dateNumImage, GameCanvas.month, this.datePos[4], this.datePos[2] + this.scrollOffset, g);
        this.dateDigits.drawNumber(this.dateNumImage, GameCanvas.dayOfMonth, this.datePos[5], this.datePos[2] + this.scrollOffset, g);
        // The intro advances once per rendered frame, because only render calls runIntro.
        if (this.phase > 0) {
            runIntro();
        }
        if (this.overlayMenu != null) {
            this.overlayMenu.render(g);
        }
        if (GameCanvas.popup != null) {
            GameCanvas.popup.render(g);
        }
        if (transitionActive) {
            GameCanvas.screenManager.render(g);
        }

        // idleTimer keeps falling, so from the 21st render on, scrollOffset drops by one each
        // frame; 25 renders give -5.
        this.idleTimer = (short) (this.idleTimer - 1);
        if (this.idleTimer < 0) {
            this.scrollOffset--;
        }
        // City 2 slides its animation left 2 pixels a frame at y 127 and wraps once scrollX
        // exceeds 1.5 screen widths. With a 240 width, x runs from 238 down to -120 and then
        // restarts at 240.
        if (GameCanvas.city == 2) {
            this.scrollX += 2;
            if (this.scrollX > (GameCanvas.screenWidth / 2) * 3) {
                this.scrollX = 0;
            }
            GameCanvas.animation.setPosition(GameCanvas.screenWidth - this.scrollX, 127);
        }
    }

    private void renderScene(Graphics g) {
        switch (GameCanvas.city) {
            case (byte) 0:
                // Snow is clipped to the scene's rows, and the full-screen clip is restored
                // afterwards so later layers draw everywhere.
                g.setClip(0, (int) this.checkPosY, GameCanvas.screenWidth, this.background.getHeight());
                for (int i = 0; i < this.snowflakes.length; i++) {
                    this.snowflakes[i].paint(g);
                }
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                return;
            case (byte) 3:
                this.rain.render(g);
                return;
            default:
                return;
        }
    }

    /**
     * Opens the overlay menu unless one is already open; while it exists, update gives it all
     * input and render draws it above the dialog.
     */
    public final void showMenu() {
        if (this.overlayMenu == null) {
            this.overlayMenu = new InGameMenu();
        }
    }

    /**
     * Closing only drops the reference, so on the next tick update returns to the event panel,
     * dialog or options.
     */
    public final void hideMenu() {
        this.overlayMenu = null;
    }

    private void runIntro() {
        // Phase 1 clears sceneLoaded, so a later confirmation of option 3 leaves normally instead
        // of replaying the intro. It then swaps in the city5 scene, effect 8 and the role2
        // portrait.
        if (this.phase == (byte) 1) {
            GameCanvas.sceneLoaded = false;
            this.background = ResourceLoader.loadImage("/game/city5.png");
            GameCanvas.animation = GameCanvas.effects.load("/0505/", 8);
            GameCanvas.animation.setPosition(0, 0);
            GameCanvas.animation.setAction(0);
            dialogBox.headImage = ResourceLoader.loadImage("/speak/role2.png");
            this.phaseTimer = 0;
            this.blinkCount = 8;
            this.phase = (byte) 2;
        } else if (this.phase == (byte) 2) {
            // Past 50 frames a new dialog box replaces the shared one and the phase moves to 3;
            // the blink below still runs on that same call.
            if (this.phaseTimer > 50) {
                dialogBox = new DialogBox("\u3002\u3002\u3002", (byte) 0, (byte) 13, (byte) 0);
                this.phase = (byte) 3;
            }
            this.phaseTimer++;
            // swap the portrait back and forth, blinking faster until the interval reaches 2
            if (this.blinkCount > 2) {
                // Starting from blinkCount 8, role13 appears at timer 8, 14, 18, 20, 24 and 27,
                // and the interval drops by one each time. role2 shows when the timer leaves
                // remainder 1, and at interval 2 the two portraits alternate every frame.
                if (this.phaseTimer % this.blinkCount == 0) {
                    dialogBox.headImage = ResourceLoader.loadImage("/speak/role13.png");
                    this.blinkCount--;
                    return;
                } else if (this.phaseTimer % this.blinkCount == 1) {
                    dialogBox.headImage = ResourceLoader.loadImage("/speak/role2.png");
                    return;
                } else {
                    return;
                }
            } else if (this.phaseTimer % this.blinkCount == 0) {
                dialogBox.headImage = ResourceLoader.loadImage("/speak/role13.png");
                return;
            } else if (this.phaseTimer % this.blinkCount == 1) {
                dialogBox.headImage = ResourceLoader.loadImage("/speak/role2.png");
                return;
            } else {
                return;
            }
        } else if (this.phase == (byte) 4) {
            // Phase -1 ends the intro. The same event panel check as in update runs, and otherwise
            // the exit transition starts, which handleInput completes for the current
            // selectedIndex.
            this.phase = (byte) -1;
            if (GameCanvas.smsSent[0] < GameCanvas.startStage) {
                ensureEventPanel();
                GameCanvas.popup.selection = (byte) 0;
                GameCanvas.popup.open();
                GameCanvas.popup.state = (byte) 1;
                return;
            }
            transitionActive = true;
            GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
        }
    }

    /**
     * Creates the shared event panel on first use; once it exists, update sends it all input ahead
     * of the dialog and options.
     */
    private static void ensureEventPanel() {
        if (GameCanvas.popup == null) {
            GameCanvas.popup = new EventPanel();
        }
    }
}
