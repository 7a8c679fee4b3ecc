/*
 * Runs the help screen in two modes that share one set of layout values from /help/help.txt. In
 * menu mode, update moves a wrapping selection. On confirm, loadHelpText joins, measures and wraps
 * that topic's lines and switches to text mode. In text mode, update scrolls scrollY between
 * computed bounds, and paint clips the text to a window with arrows where text is hidden.
 * updateIntro drives the shared screenManager effect on both entry and exit, and it scrolls the
 * background every frame. loadConfig must run before loadResources, which reads the paths it
 * stored and then drops them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Help topic menu. Choosing a topic loads section "help" plus its index from /help/help.txt and
 * shows it as scrollable text. Leaving passes returnState to GameCanvas.leaveHelp.
 */
public final class HelpScreen {

    private String[] helpLines;
    private String[] menuItems;
    private String[] wrappedText;
    private Image arrowImg;
    private String arrowPath;
    private short scrollY;
    /**
     * Layout values read by index: 1 and 2 give the first menu row's y and the row spacing, 4 and
     * 5 give the top and height of the text window, and 7 gives the step for scrolling up. Value 3
     * is passed to drawLines together with scrollY.
     */
    private short[] helpPos;
    private String boxPath;
    private Image[] boxImages;
    private short[] boxPos;
    private Image[] helpImages;
    private String[] helpImagePaths;
    /**
     * One array per help image, holding (x, y, transform) triples, and paint draws the image once
     * per triple. The array stays null for entries whose path is empty.
     */
    private short[][] helpImagePos;
    private String backPath;
    private byte mapType;
    private ScrollBackground background;
    private boolean transitionActive = true;
    private byte selectedIndex;
    private byte viewMode; // 0: menu, 1: help text
    private byte returnState;
    /**
     * Set to the window height minus the text height. scrollY may fall to minScrollY + helpPos[4]
     * and no lower.
     */
    private short minScrollY;

    public HelpScreen(byte returnState) {
        this.returnState = returnState;
        loadConfig();
        loadResources();
    }

    private void loadConfig() {
        String text = ResourceLoader.readText("/help/help.txt");
        this.menuItems = ResourceLoader.readStringArray(text, "helpmenu", "end", "=");
        this.helpPos = ResourceLoader.readShortArray(text, "helpPos", "end", "=");
        this.backPath = ResourceLoader.readString(text, "back");
        this.boxPath = ResourceLoader.readString(text, "box");
        this.boxPos = ResourceLoader.readShortArray(text, "boxpos", "end", "=");
        this.mapType = ResourceLoader.readByte(text, "maptype");
        this.helpImagePaths = ResourceLoader.readStringArray(text, "help", "end", "=");
        this.arrowPath = ResourceLoader.readString(text, "arrowPath");
        // Positions are read only for non-empty paths, under the keys pos0, pos1 and so on, so
        // these arrays keep the same indexes as helpImagePaths.
        if (this.helpImagePaths != null && this.helpImagePaths.length != 0) {
            this.helpImagePos = new short[this.helpImagePaths.length][];

            for (byte i = 0; i < this.helpImagePaths.length; ++i) {
                if (this.helpImagePaths[i] != null && this.helpImagePaths[i].length() != 0) {
                    this.helpImagePos[i] = ResourceLoader.readShortArray(text, "pos" + i, "end", "=");
                }
            }
        }

    }

    private void loadResources() {
        if (this.helpImagePaths != null && this.helpImagePaths.length != 0) {
            this.helpImages = new Image[this.helpImagePaths.length];

            for (byte i = 0; i < this.helpImagePaths.length; ++i) {
                if (this.helpImagePaths[i] != null && this.helpImagePaths[i].length() != 0) {
                    this.helpImages[i] = ResourceLoader.loadImage(this.helpImagePaths[i]);
                }
            }
        }

        // Each path is dropped once its resource is loaded, and System.gc follows; these path
        // fields are not read again after this method.
        this.helpImagePaths = null;
        this.boxImages = ResourceLoader.loadImages(this.boxPath);
        this.boxPath = null;
        this.background = new ScrollBackground(this.mapType, GameCanvas.screenWidth, GameCanvas.screenHeight, this.backPath);
        this.backPath = null;
        this.arrowImg = ResourceLoader.loadImage(this.arrowPath);
        this.arrowPath = null;
        System.gc();
    }

    public final void update() {
        if (this.viewMode == 0) {
            if (GameCanvas.keyUpHeld) {
                --this.selectedIndex;
                // The selection wraps at both ends: up from row 0 goes to the last row, and down
                // from the last row goes to row 0.
                if (this.selectedIndex < 0) {
                    this.selectedIndex = (byte) (this.menuItems.length - 1);
                }
            } else if (GameCanvas.keyDownHeld) {
                ++this.selectedIndex;
                if (this.selectedIndex > this.menuItems.length - 1) {
                    this.selectedIndex = 0;
                }
            } else if (GameCanvas.softLeftHeld || GameCanvas.keyFireHeld) {
                this.viewMode = 1;
                this.loadHelpText();
            } else if (GameCanvas.softRightHeld) {
                this.transitionActive = true;
                GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
            }

            GameCanvas.resetKeyStates();
        } else {
            // Up moves the text down by helpPos[7] and down moves it up by 4, each clamped to
            // [minScrollY + helpPos[4], helpPos[4]]. When the text fits the window, minScrollY is
            // zero or positive, both conditions fail, and the text stays put.
            if (GameCanvas.keyUpHeld && this.scrollY < this.helpPos[4]) {
                this.scrollY += this.helpPos[7];
                if (this.scrollY > this.helpPos[4]) {
                    this.scrollY = this.helpPos[4];
                }
            }

            if (GameCanvas.keyDownHeld && this.scrollY > this.minScrollY + this.helpPos[4]) {
                this.scrollY = (short) (this.scrollY - 4);
                if (this.scrollY < this.minScrollY + this.helpPos[4]) {
                    this.scrollY = (short) (this.minScrollY + this.helpPos[4]);
                }
            }

            if (GameCanvas.softRightHeld) {
                this.viewMode = 0;
                GameCanvas.resetKeyStates();
            }

        }
    }

    public final void updateIntro() {
        if (this.transitionActive) {
            // A READY speed means the entry effect is running: once advance reports it done, the
            // screen becomes interactive. Any other speed means the exit effect armed in update,
            // and when it ends, leaveHelp takes over.
            if (GameCanvas.screenManager.speed == ProgressEffect.STATE_READY) {
                if (GameCanvas.screenManager.advance(1)) {
                    this.transitionActive = false;
                    GameCanvas.screenManager.speed = ProgressEffect.STATE_IDLE;
                }
            } else if (GameCanvas.screenManager.advance(1)) {
                GameCanvas.leaveHelp(this.returnState);
            }
        }

        this.background.scroll();
    }

    public final void paint(Graphics g) {
        this.background.paint(g);
        DrawUtil.drawPanel(this.boxImages, this.boxPos[0], this.boxPos[1], this.boxPos[2], this.boxPos[3], g);
        if (this.helpImages != null) {
            for (byte i = 0; i < this.helpImages.length; ++i) {
                // The loop bound also skips images with no position array, which are the entries
                // whose path was empty.
                for (byte k = 0; this.helpImagePos[i] != null && k < this.helpImagePos[i].length / 3; ++k) {
                    if (i == 2) {
                        // only the fourth of seven strips of this image is drawn, at a fixed place
                        g.drawRegion(this.helpImages[i], 0, this.helpImages[i].getHeight() / 7 * 3, this.helpImages[i].getWidth(), this.helpImages[i].getHeight() / 7, 0, 230 - this.helpImages[i].getWidth(), 290, 0);
                    } else {
                        g.drawRegion(this.helpImages[i], 0, 0, this.helpImages[i].getWidth(), this.helpImages[i].getHeight(), this.helpImagePos[i][2 + k * 3], this.helpImagePos[i][0 + k * 3], this.helpImagePos[i][1 + k * 3], 0);
                    }
                }
            }
        }

        if (this.viewMode == 0) {
            for (byte i = 0; i < this.menuItems.length; ++i) {
                g.setFont(TextUtil.largeFont);
                if (i == this.selectedIndex) {
                    // The selected row and the other rows differ only in the two color values
                    // passed to drawText.
                    DrawUtil.drawText(this.menuItems[i], GameCanvas.screenWidth / 2, this.helpPos[1] + this.helpPos[2] * i, 16768512, 15073297, 17, g);
                } else {
                    DrawUtil.drawText(this.menuItems[i], GameCanvas.screenWidth / 2, this.helpPos[1] + this.helpPos[2] * i, 16777215, 5570766, 17, g);
                }

                g.setFont(TextUtil.smallFont);
            }
        } else {
            // The clip keeps the scrolled text inside the window from helpPos[4] to helpPos[4] +
            // helpPos[5]. It is reset to the full screen so the arrows can be drawn outside the
            // window.
            g.setClip(0, this.helpPos[4], GameCanvas.screenWidth, this.helpPos[5]);
            TextUtil.drawLines(g, this.wrappedText, this.helpPos[3], this.scrollY, TextUtil.smallFont, 16777215, 0);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Transform 1 flips the arrow vertically, and anchor 33 places its bottom center just
            // above the window. It shows while the text has scrolled up past the window top.
            if (this.scrollY < this.helpPos[4]) {
                g.drawRegion(this.arrowImg, 0, 0, this.arrowImg.getWidth(), this.arrowImg.getHeight(), 1, GameCanvas.screenWidth / 2, this.helpPos[4] - 2, 33);
            }

            // The unflipped arrow, with top-center anchor 17, sits just below the window and shows
            // while more text lies below it.
            if (this.scrollY > this.minScrollY + this.helpPos[4]) {
                g.drawImage(this.arrowImg, GameCanvas.screenWidth / 2, this.helpPos[4] + this.helpPos[5] + 2, 17);
            }
        }

        if (this.transitionActive) {
            GameCanvas.screenManager.render(g);
        }

    }

    private void loadHelpText() {
        this.helpLines = ResourceLoader.readStringArray(ResourceLoader.readText("/help/help.txt"), "help" + this.selectedIndex, "end");
        String text = this.helpLines[0];

        for (int i = 1; i < this.helpLines.length; ++i) {
            text = text + "\n" + this.helpLines[i];
        }

        // With window top 60, window height 200 and text 500 high, minScrollY is -300. scrollY
        // then runs from 60 down to -240, and -240 + 500 equals the window bottom of 260.
        this.minScrollY = (short) (0 - TextUtil.measureHeight(text, TextUtil.smallFont, GameCanvas.screenWidth - 55) + this.helpPos[5]);
        this.helpLines = null;
        // The wrapping width screenWidth - 55 matches the measuring width above, so the wrapped
        // lines fit the measured height. The whole file is read again for each topic.
        this.wrappedText = TextUtil.wrapText(text, TextUtil.smallFont, GameCanvas.screenWidth - 55, " ,?!");
        // Each topic opens scrolled to its top.
        this.scrollY = this.helpPos[4];
    }
}
