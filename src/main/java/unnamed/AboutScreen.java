/*
 * Shows the credits screen: the constructor reads layout numbers, image paths and credit lines
 * from text resources, then turns them into images, a wrapped text block and a scrolling
 * background. Each frame, update reads keys to scroll the text or start leaving, updateInput
 * advances the screen transition and the background, and paint draws everything. The screen shares
 * GameCanvas.screenManager with the rest of the game. While transitionActive is set, a READY speed
 * plays the entry effect until it finishes, and any other speed, such as RUNNING after the right
 * soft key, plays until it finishes and then calls GameCanvas.leaveAbout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 显示制作组信息
public final class AboutScreen {

	/**
	 * loadData must run first because prepare reads the paths and specs it fills and then nulls
	 * them.
	 */
	public AboutScreen() {
		loadData();// 加载信息
		prepare();// 准备信息
	}

    private void loadData() {
        final String configData = ResourceLoader.readText("/about/about.txt");// 加载文件内容
        aboutX = ResourceLoader.readShort(configData, "aboutx");
        aboutY = ResourceLoader.readShort(configData, "abouty");
        aboutHeight = ResourceLoader.readShort(configData, "abouth");
        assistantImageSpec = ResourceLoader.readStringArray(configData, "help", "end", "=");
        backPath = ResourceLoader.readString(configData, "back");
        if (assistantImageSpec != null && assistantImageSpec.length != 0) {
            assistantPosSpec = new short[assistantImageSpec.length][];
            for (byte i = 0; i < assistantImageSpec.length; ++i) {
                if (assistantImageSpec[i] != null && assistantImageSpec[i].length() != 0) {
                    // Each non-empty image entry i gets its own position list under the key "pos"
                    // followed by i, so entry 0 reads "pos0". Empty entries keep a null list,
                    // which paint skips.
                    assistantPosSpec[i] = ResourceLoader.readShortArray(configData, new StringBuffer().append("pos").append(i).toString(), "end", "=");
                }
            }
        }
        mapType = ResourceLoader.readByte(configData, "maptype");
        boxPath = ResourceLoader.readString(configData, "box");
        boxPos = ResourceLoader.readShortArray(configData, "boxpos", "end", "=");
        arrowPath = ResourceLoader.readString(configData, "arrowPath");
        // The credit lines come from a separate resource, taken from the "Aboutus" key up to
        // "end".
        aboutLines = ResourceLoader.readStringArray(ResourceLoader.readText("/sys/m.ps"), "Aboutus", "end");
    }

	// 准备就绪
	private void prepare() {
		if (assistantImageSpec != null && assistantImageSpec.length != 0) {
			assistant = new Image[assistantImageSpec.length];
			for (byte idx = 0; idx < assistantImageSpec.length; idx++) {
				assistant[idx] = ResourceLoader.loadImage(assistantImageSpec[idx]);
			}
		}
		assistantImageSpec = null;
		// 显示文字
		String text = aboutLines[0];
		for (int i = 1; i < aboutLines.length; i++) {
            text = new StringBuffer().append(text).append("\n").append(aboutLines[i]).toString();
		}
		aboutLines = null;
		// aboutLength is the visible height minus the text height, so it is negative when the text
		// overflows. For example, with 300 px of text in a 200 px window it is -100, and the text
		// may scroll from aboutY up to aboutY - 100. If the text fits, the value is positive and
		// the down-key test never passes.
		aboutLength = (short) (0 - TextUtil.measureHeight(text, TextUtil.smallFont,
				GameCanvas.screenWidth - 50) + aboutHeight);
		aboutText = TextUtil.wrapText(text, TextUtil.smallFont, GameCanvas.screenWidth - 50,
				" ,?!");
		aboutOffsetY = aboutY;
		boxImages = ResourceLoader.loadImages(boxPath);
		boxPath = null;
		background = new ScrollBackground(mapType, GameCanvas.screenWidth, GameCanvas.screenHeight,
				backPath);
		backPath = null;
		moreArrow = ResourceLoader.loadImage(arrowPath);
		arrowPath = null;
		System.gc();
	}

	// 处理按键
	public final void update() {
		// Up scrolls back by 4 px per frame, clamped so the first line never drops below aboutY.
		if (GameCanvas.keyUpHeld && aboutOffsetY < aboutY) {
			aboutOffsetY += 4;
			if (aboutOffsetY > aboutY) {
				aboutOffsetY = aboutY;
			}
		}
		// Down scrolls by 4 px per frame until the offset reaches aboutY + aboutLength, the point
		// where the last line sits at the window's bottom edge.
		if (GameCanvas.keyDownHeld && aboutOffsetY > aboutY + aboutLength) {
			aboutOffsetY -= 4;
			if (aboutOffsetY < aboutY + aboutLength) {
				aboutOffsetY = (short) (aboutY + aboutLength);
			}
		}
		if (GameCanvas.softRightHeld) {
			transitionActive = true;
			GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
			// Clearing the keys stops the held soft key from being read again on the next frame.
			GameCanvas.resetKeyStates();
		}
	}

	// 更新过渡效果与菜单
	public final void updateInput() {
		if (transitionActive) {
			if (GameCanvas.screenManager.speed == ProgressEffect.STATE_READY) {
				if (GameCanvas.screenManager.advance(1)) {
					transitionActive = false;
					GameCanvas.screenManager.speed = ProgressEffect.STATE_IDLE;
				}
			} else if (GameCanvas.screenManager.advance(1)) {
				GameCanvas.leaveAbout();
			}
		}
		background.scroll();
	}

	public final void paint(final Graphics graphics) {
		background.paint(graphics);
		DrawUtil.drawBox(boxImages, boxPos[0], boxPos[1],
				boxPos[2], boxPos[3], graphics);
		// 绘制装饰背景
		if (assistant != null) {
			for (byte i = 0; i < assistant.length; i++) {
				for (byte j = 0; assistantPosSpec[i] != null && j < assistantPosSpec[i].length / 3; j++) {
					// Entry 2 ignores its stored positions, which only set how many times it is
					// drawn. It takes the fourth of seven equal horizontal bands of the image; a
					// 140 px high image gives a 20 px band from y 60. That band is drawn flush
					// against the bottom-right corner of the screen.
					if (i == 2) {
                        graphics.drawRegion(
                                assistant[i],
                                0,
                                assistant[i].getHeight() / 7 * 3,
                                assistant[i].getWidth(),
                                assistant[i].getHeight() / 7,
                                Sprite.TRANS_NONE,
                                GameCanvas.screenWidth
                        				- assistant[i].getWidth(),
                        		GameCanvas.screenHeight
                        				- assistant[i].getHeight()
                        				/ 7,
                        				0);
					} else {
                        // Positions come in triples per copy: element 3j is x, 3j+1 is y and 3j+2
                        // is the Sprite transform.
                        graphics.drawRegion(
                                assistant[i],
                                0,
                                0,
                                assistant[i].getWidth(),
                                assistant[i].getHeight(),
                                assistantPosSpec[i][2 + j * 3],
                                assistantPosSpec[i][0 + j * 3],
                                assistantPosSpec[i][1 + j * 3],
                                0);
					}
				}
			}
		}
		// Clipping to the text window hides lines scrolled outside it; the clip is reset to the
		// full screen afterwards.
		graphics.setClip(0, aboutY, GameCanvas.screenWidth, aboutHeight);
		TextUtil.drawLines(graphics, aboutText, aboutX, aboutOffsetY, TextUtil.smallFont,
				16777215, 0);
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // An offset above aboutY means text lies hidden above, so a vertically flipped arrow is
        // drawn on the window's top edge.
        if (aboutOffsetY < aboutY) {
            graphics.drawRegion(moreArrow, 0, 0, moreArrow.getWidth(),
                    moreArrow.getHeight(), Sprite.TRANS_MIRROR_ROT180,
                    GameCanvas.screenWidth / 2, aboutY, Graphics.BOTTOM
                            | Graphics.HCENTER);
        }
        // An offset still above the lower limit means text remains below, so the arrow is drawn
        // under the window.
        if (aboutOffsetY > aboutY + aboutLength) {
            graphics.drawImage(moreArrow, GameCanvas.screenWidth / 2, aboutY
                    + aboutHeight, Graphics.TOP | Graphics.HCENTER);
        }
		if (transitionActive) {
			// The transition effect is painted last so it covers the whole screen.
			GameCanvas.screenManager.render(graphics);
		}
	}

	// 过渡效果进行中
	private boolean transitionActive = true;

	// [制作组] 对话框位置
	public short aboutX;
	public short aboutY;
	public short aboutHeight;
	/**
	 * Lower scroll limit relative to aboutY, set in prepare.
	 */
	public short aboutLength;

	// [制作组] 文本显示
    public String aboutLines[];
    public String aboutText[];
	public short aboutOffsetY;

	// [制作组] 地图背景说明
	private byte mapType;
	private ScrollBackground background;

	// [制作组] 装饰背景路径
	private String assistantImageSpec[];
	private Image assistant[];
	private short assistantPosSpec[][];

	// [制作组] 对话框索引，地址
	private String boxPath;
	private Image boxImages[];
	private short boxPos[];

	// [制作组] 更多箭头
	private String arrowPath;
	private Image moreArrow;

	// [制作组] 背景路径
	private String backPath;
}
