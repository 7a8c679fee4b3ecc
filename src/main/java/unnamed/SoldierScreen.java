/*
 * Runs the screen where soldiers are bought with gold. loadConfig reads layout values and resource
 * paths from /getsoldier/getsoldier.txt. loadResources turns them into images, an animation, a
 * background and a scrolling info bar, and then drops the paths. Each frame, updateScene drives
 * the shared screenManager effect, the background, the animation and the arrow bob. updateCounter
 * turns key flags into changes of buyCount, confirmState and the saved totals in GameCanvas, and
 * paint draws panels, figures, stats, the cost line and the confirmation panel. Leaving arms the
 * exit effect, and updateScene calls returnToTown when it ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoldierScreen {

    private Image[] soldierImages;
    private String[] soldierPaths;
    /**
     * One array per soldier image, holding (x, y, transform) triples, and paint draws the image
     * once per triple. The array stays null for entries whose path is empty.
     */
    private short[][] soldierPos;
    private String boxPath;
    private Image[] boxImages;
    private short[] boxPos;
    private String itemPath;
    private Image[] itemImages;
    private short[] itemPos;
    private NumberDisplay numberDisplay = new NumberDisplay();
    private String backPath;
    private byte mapType;
    private ScrollBackground background;
    private boolean transitionActive = true;
    private String[] infoStrings;
    private short[] infoPos;
    private String aniPath;
    private short aniX;
    private short aniY;
    private FrameAnimation animation;
    private byte frameTick;
    private String arrowPath;
    private Image arrowImg;
    private short[] arrowPos;
    /**
     * The distance the arrows bob. arrowOffset alternates between this value and 0.
     */
    private short arrowDy;
    private short arrowOffset;
    private short[] buyPos;
    /**
     * Number of soldiers to buy, kept between 0 and the count the current gold can pay for, and at
     * most 999 when set by wrapping down.
     */
    private short buyCount;
    private String goldPath;
    private Image[] goldImages;
    private short[] goldPos;
    private String goldNumPath;
    private Image goldNumImage;
    private short[] goldNumPos;
    private String goldTipPath;
    private Image goldTipImage;
    private byte confirmState; // 1 while the purchase confirmation is shown
    private short[] surePos;
    private String rollingText;
    private ScrollingText infoBar;
    private short[] rollInf;

    public SoldierScreen() {
        loadConfig();
        loadResources();
    }

    private void loadConfig() {
        String text = ResourceLoader.readText("/getsoldier/getsoldier.txt");
        this.soldierPaths = ResourceLoader.readStringArray(text, "getsoldier", "end", "=");
        this.boxPath = ResourceLoader.readString(text, "box");
        this.backPath = ResourceLoader.readString(text, "back");
        this.boxPos = ResourceLoader.readShortArray(text, "boxpos", "end", "=");
        // Position keys pos0, pos1 and so on are read only for non-empty paths, with the same
        // indexes as soldierPaths.
        if (this.soldierPaths != null && this.soldierPaths.length != 0) {
            this.soldierPos = new short[this.soldierPaths.length][];

            for (byte i = 0; i < this.soldierPaths.length; ++i) {
                if (this.soldierPaths[i] != null && this.soldierPaths[i].length() != 0) {
                    this.soldierPos[i] = ResourceLoader.readShortArray(text, "pos" + i, "end", "=");
                }
            }
        }

        this.mapType = ResourceLoader.readByte(text, "maptype");
        this.infoStrings = ResourceLoader.readStringArray(text, "infstr", "end", "=");
        this.infoPos = ResourceLoader.readShortArray(text, "infpos", "end", "=");
        this.aniPath = ResourceLoader.readString(text, "aniPath");
        this.aniX = ResourceLoader.readShort(text, "aniX");
        this.aniY = ResourceLoader.readShort(text, "aniY");
        this.itemPath = ResourceLoader.readString(text, "item");
        this.itemPos = ResourceLoader.readShortArray(text, "itempos", "end", "=");
        this.goldPath = ResourceLoader.readString(text, "gold");
        this.goldPos = ResourceLoader.readShortArray(text, "goldpos", "end", "=");
        this.goldNumPath = ResourceLoader.readString(text, "goldnumPath");
        this.goldNumPos = ResourceLoader.readShortArray(text, "goldNumPos", "end", "=");
        this.goldTipPath = ResourceLoader.readString(text, "goldTipPath");
        this.arrowPos = ResourceLoader.readShortArray(text, "arrowPos", "end", "=");
        this.arrowDy = ResourceLoader.readShort(text, "arrow_dy");
        this.arrowPath = ResourceLoader.readString(text, "arrowPath");
        this.buyPos = ResourceLoader.readShortArray(text, "buyPos", "end", "=");
        this.surePos = ResourceLoader.readShortArray(text, "surePos", "end", "=");
        this.rollingText = ResourceLoader.readString(text, "rolling");
        this.rollInf = ResourceLoader.readShortArray(text, "rollInf", "end", "=");
    }

    private void loadResources() {
        if (this.soldierPaths != null && this.soldierPaths.length != 0) {
            this.soldierImages = new Image[this.soldierPaths.length];

            for (byte i = 0; i < this.soldierPaths.length; ++i) {
                this.soldierImages[i] = ResourceLoader.loadImage(this.soldierPaths[i]);
            }
        }

        this.soldierPaths = null;
        // Each optional resource is loaded only when its path is given, which is why paint checks
        // these fields for null before drawing.
        if (this.boxPath != null && this.boxPath.length() != 0) {
            this.boxImages = ResourceLoader.loadImages(this.boxPath);
        }

        this.boxPath = null;
        if (this.itemPath != null && this.itemPath.length() != 0) {
            this.itemImages = ResourceLoader.loadImages(this.itemPath);
        }

        this.itemPath = null;
        if (this.goldPath != null && this.goldPath.length() != 0) {
            this.goldImages = ResourceLoader.loadImages(this.goldPath);
        }

        if (this.backPath != null) {
            this.background = new ScrollBackground(this.mapType, GameCanvas.screenWidth, GameCanvas.screenHeight, this.backPath);
        }

        this.backPath = null;
        if (this.aniPath != null && this.aniPath.length() != 0) {
            this.animation = ResourceLoader.loadAnimation(true, this.aniPath, "/getsoldier/", 0, 0, this.aniX, this.aniY);
        }

        this.aniPath = null;
        if (this.arrowPath != null && this.arrowPath.length() != 0) {
            this.arrowImg = ResourceLoader.loadImage(this.arrowPath);
        }

        this.arrowPath = null;
        this.goldNumImage = ResourceLoader.loadImage(this.goldNumPath);
        this.goldNumPath = null;
        this.goldTipImage = ResourceLoader.loadImage(this.goldTipPath);
        this.goldPath = null;
        // rollInf[0] to rollInf[4] go to the ScrollingText constructor in order, so the config
        // entry needs at least five numbers.
        this.infoBar = new ScrollingText(this.rollingText, this.rollInf[0], this.rollInf[1], this.rollInf[2], this.rollInf[3], this.rollInf[4], TextUtil.smallFont, 16777215, 8196866);
        this.rollingText = null;
        System.gc();
    }

    public final void updateCounter() {
        // The right soft key first closes an open confirmation. Only when no confirmation is open
        // does it arm the exit effect that updateScene finishes.
        if (GameCanvas.softRightHeld) {
            if (this.confirmState == 1) {
                this.confirmState = 0;
            } else {
                this.transitionActive = true;
                GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
            }
        } else if (GameCanvas.keyUpHeld) {
            // Wraps to 0 when the new count is unaffordable. With 100 gold at price 30, up steps
            // through 0, 1, 2, 3 and then back to 0.
            ++this.buyCount;
            if (GameCanvas.gold < this.buyCount * GameCanvas.enemyMaxHp[0]) {
                this.buyCount = 0;
            }
        } else if (GameCanvas.keyDownHeld) {
            // Down from 0 wraps to the largest affordable count, capped at 999, using
            // enemyMaxHp[0] as the price. With 100 gold at price 30, down from 0 gives 3.
            --this.buyCount;
            if (this.buyCount < 0) {
                this.buyCount = (short) (GameCanvas.gold / GameCanvas.enemyMaxHp[0]) > 999 ? (short) 999 : (short) (GameCanvas.gold / GameCanvas.enemyMaxHp[0]);
            }
        } else if (GameCanvas.keyFireHeld || GameCanvas.softLeftHeld) {
            // The first confirm with a non-zero count only opens the confirmation. The next
            // confirm, or any confirm while the count is 0, adds buyCount to enemyHp[0], subtracts
            // the cost from gold and saves. For example, buying 3 at price 30 with 100 gold leaves
            // 10 gold.
            if (this.confirmState == 0 && this.buyCount != 0) {
                this.confirmState = 1;
            } else {
                GameCanvas.enemyHp[0] += this.buyCount;
                GameCanvas.gold -= this.buyCount * GameCanvas.enemyMaxHp[0];
                this.buyCount = 0;
                GameCanvas.saveGame();
                this.confirmState = 0;
            }
        }

        // Called after every branch, including when no key was handled.
        GameCanvas.resetKeyStates();
    }

    public final void updateScene() {
        if (this.transitionActive) {
            // A READY speed means the entry effect is running. When it ends, the screen becomes
            // interactive, and the effect gets mode 1, columnGap 8 and columnCount 40 for its next
            // run. Any other speed means the exit effect, whose end calls returnToTown.
            if (GameCanvas.screenManager.speed == ProgressEffect.STATE_READY) {
                if (GameCanvas.screenManager.advance(1)) {
                    this.transitionActive = false;
                    GameCanvas.screenManager.mode = 1;
                    GameCanvas.screenManager.columnGap = 8;
                    GameCanvas.screenManager.columnCount = 40;
                    GameCanvas.screenManager.speed = ProgressEffect.STATE_IDLE;
                }
            } else if (GameCanvas.screenManager.advance(1)) {
                GameCanvas.returnToTown();
            }
        }

        this.background.scroll();
        if (this.animation != null) {
            // frameTick counts 1, 2, 3 and resets at 3, so every third call advances the animation
            // and flips arrowOffset between arrowDy and 0.
            ++this.frameTick;
            if (this.frameTick > 2) {
                this.animation.advanceSubFrame();
                if (this.arrowOffset != this.arrowDy) {
                    this.arrowOffset = this.arrowDy;
                } else {
                    this.arrowOffset = 0;
                }

                this.frameTick = 0;
            }
        }

        this.infoBar.scroll();
    }

    public final void paint(Graphics g) {
        this.background.paint(g);
        if (this.boxImages != null) {
            DrawUtil.drawPanel(this.boxImages, this.boxPos[0], this.boxPos[1], this.boxPos[2], this.boxPos[3], g);
        }

        if (this.itemImages != null) {
            DrawUtil.drawPanel(this.itemImages, this.itemPos[0], this.itemPos[1], this.itemPos[2], this.itemPos[3], g);
        }

        if (this.soldierImages != null) {
            for (byte i = 0; i < this.soldierImages.length; ++i) {
                // The loop bound also skips images with no position array.
                for (byte k = 0; this.soldierPos[i] != null && k < this.soldierPos[i].length / 3; ++k) {
                    g.drawRegion(this.soldierImages[i], 0, 0, this.soldierImages[i].getWidth(), this.soldierImages[i].getHeight(), this.soldierPos[i][2 + k * 3], this.soldierPos[i][0 + k * 3], this.soldierPos[i][1 + k * 3], 0);
                }
            }
        }

        if (this.goldImages != null) {
            DrawUtil.drawPanel(this.goldImages, this.goldPos[0], this.goldPos[1], this.goldPos[2], this.goldPos[3], g);
        }

        // The gold amount is drawn at goldNumPos[2] and goldNumPos[3], and its label image at
        // goldNumPos[0] and goldNumPos[1].
        this.numberDisplay.drawNumber(this.goldNumImage, GameCanvas.gold, this.goldNumPos[2], this.goldNumPos[3], g);
        g.drawImage(this.goldTipImage, this.goldNumPos[0], this.goldNumPos[1], 0);
        // infoPos holds (x, y) pairs for the text lines. Each stat line appends a value from
        // GameCanvas, and enemyMaxHp[0] is the unit price used in updateCounter.
        DrawUtil.drawText(this.infoStrings[0], this.infoPos[10], this.infoPos[11], 16777215, 0, 17, g);
        DrawUtil.drawText(this.infoStrings[1] + GameCanvas.enemyMaxHp[3], this.infoPos[0], this.infoPos[1], 16777215, 0, 20, g);
        DrawUtil.drawText(this.infoStrings[2] + GameCanvas.enemyMaxHp[1], this.infoPos[2], this.infoPos[3], 16777215, 0, 20, g);
        DrawUtil.drawText(this.infoStrings[3] + GameCanvas.enemyMaxHp[2], this.infoPos[4], this.infoPos[5], 16777215, 0, 20, g);
        DrawUtil.drawText(this.infoStrings[4] + GameCanvas.enemyMaxHp[0], this.infoPos[6], this.infoPos[7], 16777215, 0, 20, g);
        DrawUtil.drawText(this.infoStrings[6] + GameCanvas.enemyHp[0], this.infoPos[12], this.infoPos[13], 16777215, 0, 20, g);
        if (this.animation != null) {
            this.animation.render(g);
        }

        // Shows price, count and total, for example 30 X 3 = 90.
        DrawUtil.drawText(GameCanvas.enemyMaxHp[0] + " X " + this.buyCount + " = " + GameCanvas.enemyMaxHp[0] * this.buyCount, this.buyPos[0], this.buyPos[1], 16777215, 0, 0, g);
        if (this.arrowImg != null) {
            // The two arrows move in opposite directions by arrowOffset: the first moves up and
            // the second, drawn with transform arrowPos[5], moves down.
            g.drawImage(this.arrowImg, this.arrowPos[0], this.arrowPos[1] - this.arrowOffset, 0);
            g.drawRegion(this.arrowImg, 0, 0, this.arrowImg.getWidth(), this.arrowImg.getHeight(), this.arrowPos[5], this.arrowPos[3], this.arrowPos[4] + this.arrowOffset, 0);
        }

        if (this.confirmState == 1) {
            if (this.goldImages != null) {
                DrawUtil.drawPanel(this.goldImages, this.surePos[0], this.surePos[1], this.surePos[2], this.surePos[3], g);
            }

            // The two labels swap sides depending on modelType. The left label is inset by
            // surePos[4] from surePos[0]. The right label ends surePos[4] before surePos[0] plus
            // surePos[3] widths of goldImages[0].
            if (GameCanvas.modelType == 0) {
                DrawUtil.drawText("\u786e\u8ba4", this.surePos[0] + this.surePos[4], this.surePos[1] + this.surePos[5], 16777215, 0, 0, g);
                DrawUtil.drawText("\u53d6\u6d88", this.surePos[0] + this.surePos[3] * this.goldImages[0].getWidth() - this.surePos[4], this.surePos[1] + this.surePos[5], 16777215, 0, 24, g);
            } else {
                DrawUtil.drawText("\u53d6\u6d88", this.surePos[0] + this.surePos[4], this.surePos[1] + this.surePos[5], 16777215, 0, 0, g);
                DrawUtil.drawText("\u786e\u8ba4", this.surePos[0] + this.surePos[3] * this.goldImages[0].getWidth() - this.surePos[4], this.surePos[1] + this.surePos[5], 16777215, 0, 24, g);
            }
        }

        this.infoBar.paint(g);
        if (this.transitionActive) {
            GameCanvas.screenManager.render(g);
        }

    }
}
