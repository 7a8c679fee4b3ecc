/*
 * Shows the status screen: a scrolling background, three boxes, icon images placed from
 * /inf/inf.txt, equipment names and text lines for the player. The constructor reads the file and
 * then loads images, since loading needs the paths read first. restart, on the right soft key,
 * arms the ProgressEffect held in GameCanvas, and updateGame then runs it until it finishes and
 * returns to the town.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusScreen {
  
	private String bgPath;
	private ScrollBackground background;
	private byte mapType;
	private  String pathFile;
	private boolean start = true;

	private String boxPath;
	private String []infPath;
	private String []infStr;

	//...图片数组

	private Image []mapInf;
	private Image box[];

	//...位置数组

	private short inf[][];

    /**
     * Three boxes of four values each: x, y, width and height.
     */
    private short boxPos[];
	/**
	 * Pairs of text x, y; infStr[k] is drawn at pair k for k equal to 1 and 3 through 6.
	 */
	private short infPos[];

	public StatusScreen() {
		new NumberDisplay();
		readInf();
		loadInf();
	}
    //...读取文件
	private void readInf(){
		
		String s = ResourceLoader.readText("/inf/inf.txt");
		infPath = ResourceLoader.readStringArray(s, "inf", "end", "=");
		
		boxPath = ResourceLoader.readString(s, "box");
		bgPath = ResourceLoader.readString(s, "back");
		
		boxPos = ResourceLoader.readShortArray(s, "boxpos", "end", "=");
		// inf[i] is filled only for non-empty paths, from key pos followed by i; three paths read
		// pos0, pos1 and pos2.
		if ( infPath != null && infPath.length != 0) {
			inf = new short[infPath.length][];
			for (byte i = 0; i < infPath.length; i ++) {
				if ( infPath[i]==null || infPath[i].length() == 0) continue ;
				inf[i] = ResourceLoader.readShortArray(s, "pos"+i, "end", "=");
			}
		}

		mapType = ResourceLoader.readByte(s, "maptype");
		pathFile = ResourceLoader.readString(s, "numPath");
		ResourceLoader.readStringArray(s, "skillname", "end", "=");

		infPos = ResourceLoader.readShortArray(s, "infpos", "end", "=");
		infStr = ResourceLoader.readStringArray(s, "infstr", "end", "=");

	}
    //...加载文件
	private void loadInf(){
		
		if ( infPath != null && infPath.length != 0) {
			mapInf = new Image[infPath.length];
			for (byte i = 0; i < infPath.length; i ++) {
				mapInf[i] = ResourceLoader.loadImage(infPath[i]);
			}
		}
		// Path strings are dropped after loading and the heap collected.
		infPath = null;
	
		if ( boxPath != null && boxPath.length() != 0)
		box = ResourceLoader.loadImages(boxPath);
		boxPath = null;
		
		if ( bgPath != null)
		background = new ScrollBackground(mapType,GameCanvas.screenWidth,GameCanvas.screenHeight,bgPath);
		bgPath = null;
		if ( pathFile != null && pathFile.length() != 0)  ResourceLoader.loadImage(pathFile);
		pathFile = null;
		System.gc();
	}

	public final void restart() {
		if (GameCanvas.softRightHeld) {
			start = true;
			GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
		}
		// Key states are reset on every call, held or not.
		GameCanvas.resetKeyStates();
	}

	/**
	 * While start is set and speed is STATE_READY, the effect runs until advance reports done. It
	 * then switches to idle column mode with 40 columns 8 px apart. Any other speed returns
	 * to the town when the effect finishes.
	 */
	public final void updateGame() {
		if (start) {
			if (GameCanvas.screenManager.speed == ProgressEffect.STATE_READY) {
				if (GameCanvas.screenManager.advance(1)) {
					start = false;
					GameCanvas.screenManager.mode = 1;
					GameCanvas.screenManager.columnGap = 8;
					GameCanvas.screenManager.columnCount = 40;
					GameCanvas.screenManager.speed = ProgressEffect.STATE_IDLE;
				}
			}
			else {
				if (GameCanvas.screenManager.advance(1)) {
					GameCanvas.returnToTown();
				}
			}
		}
		// The background scrolls every frame, during the effect and after it.
		background.scroll();
	}

	//...绘制主方法
	public final void render(Graphics g) {
		// Background first, then boxes, icons and text; the effect is drawn last so it covers
		// everything while start is set.
		background.paint(g);
		//属性状态栏
		if ( box != null){
			DrawUtil.drawBox(box, boxPos[0], boxPos[1], boxPos[2], boxPos[3], g);
			DrawUtil.drawBox(box, boxPos[4], boxPos[5], boxPos[6], boxPos[7], g);
			DrawUtil.drawBox(box, boxPos[8], boxPos[9], boxPos[10], boxPos[11], g);
		}
		if ( mapInf != null){
			for (byte i = 0; i < mapInf.length - 2; i++) {
				// Each inf row is a list of triples x, y, transform, passed to drawRegion as
				// destination and transform; the outer loop stops two images before the end of
				// mapInf.
				for (byte j = 0; inf[i] != null && j < inf[i].length/3; j++) {
					// Image 3 is split into seven equal strips and only the fourth is drawn,
					// pinned to the bottom-right screen corner, so only its transform is read.
					if ( i == 3) {
						g.drawRegion(mapInf[i], 0, mapInf[i].getHeight()/7*3, mapInf[i].getWidth(), mapInf[i].getHeight()/7, 
								inf[i][2+j*3], GameCanvas.screenWidth - mapInf[i].getWidth(), GameCanvas.screenHeight - mapInf[i].getHeight()/7, 0);
					}else{
						if ((i == 4 || i==5)) {
							// Rows 4 and 5 show equipment slots 0 and 1: the image swaps to image
							// 8 or 9 when the slot holds index 29 or 30, and the item name is
							// drawn beside it.
							if (i==4&&GameCanvas.itemCounts[0] == 29 ) {
								g.drawRegion(mapInf[8], 0, 0, mapInf[8].getWidth(), mapInf[8].getHeight(), 
										inf[i][2+j*3], inf[i][0+j*3], inf[i][1+j*3], 0);
							}else if(i==5&&GameCanvas.itemCounts[1] == 30 ){
								g.drawRegion(mapInf[9], 0, 0, mapInf[9].getWidth(), mapInf[9].getHeight(), 
										inf[i][2+j*3], inf[i][0+j*3], inf[i][1+j*3], 0);
							}else{
								g.drawRegion(mapInf[i], 0, 0, mapInf[i].getWidth(), mapInf[i].getHeight(), 
										inf[i][2+j*3], inf[i][0+j*3], inf[i][1+j*3], 0);
							}
							// A negative index draws 无 instead of an item name.
							if ( GameCanvas.itemCounts[i-4]<0 ) {
								DrawUtil.drawText("无", GameCanvas.screenWidth/3*2, inf[i][1+j*3]+2, 0xffffff, 0x000000, 17, g);
								continue;
							}
							DrawUtil.drawText(GameCanvas.equipItems[GameCanvas.itemCounts[i-4]].name, GameCanvas.screenWidth/3*2, inf[i][1+j*3]+2, 0xffffff, 0x000000, 17, g);
						}else{
							g.drawRegion(mapInf[i], 0, 0, mapInf[i].getWidth(), mapInf[i].getHeight(), 
									inf[i][2+j*3], inf[i][0+j*3], inf[i][1+j*3], 0);
						}
					}
				}
			}
		}
		// The status text sits 30 px below the y of row 6's first triple.
		if ( GameCanvas.playerState.statusText != null && inf[6] != null) DrawUtil.drawText(GameCanvas.playerState.statusText, GameCanvas.screenWidth/2, inf[6][1]+30, 0xffffff, 0x000000, 17, g);
		DrawUtil.drawText(infStr[1]+GameCanvas.playerName, infPos[2], infPos[3], 0xffffff, 0x000000, 20, g);
		// With an item in slot 1, its height value is added to enemyMaxHp[0] before display.
		if ( GameCanvas.itemCounts[1]<0 ) DrawUtil.drawText(infStr[3]+GameCanvas.enemyMaxHp[0], infPos[6], infPos[7], 0xffffff, 0x000000, 20, g);
		else DrawUtil.drawText(infStr[3]+(GameCanvas.enemyMaxHp[0]+GameCanvas.equipItems[GameCanvas.itemCounts[1]].height), infPos[6], infPos[7], 0xffffff, 0x000000, 20, g);
		DrawUtil.drawText(infStr[4], infPos[8], infPos[9], 0xffffff, 0x000000, 20, g);
		DrawUtil.drawText(infStr[5], infPos[10], infPos[11], 0xffffff, 0x000000, 20, g);
		DrawUtil.drawText(infStr[6], infPos[12], infPos[13], 0xffffff, 0x000000, 20, g);
		if ( start)GameCanvas.screenManager.render(g);
	}
}
