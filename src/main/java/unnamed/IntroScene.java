/*
 * Plays a paged story intro: each page shows a picture over a scrolling background, a text box,
 * and story text that scrolls upward inside a clipped band. The constructor reads /intro/intro.txt
 * in loadConfig. loadResources then turns the paths into images and pre-wraps the text, dropping
 * the path and raw text fields once used. Each frame the caller runs update for keys, tick for
 * scrolling, transitions and the skip hint, and render to draw. Paging past the end starts an exit
 * transition on the shared GameCanvas.screenManager, and GameCanvas.leaveIntro is called when it
 * completes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 引言/故事介绍界面
 */
public final class IntroScene {
   // 背景图片
   private Image[] pageImages;
   private String[] pagePaths;
   /**
    * One entry per page image, holding x, y and the drawRegion transform at indexes 0, 1 and 2;
    * entries for empty paths stay null.
    */
   private short[][] pagePositions;
   
   // 文本框效果
   private String boxPath;
   private Image[] boxImages;
   private short[] boxPos;
   
   // 地图背景
   private String backPath;
   private byte mapType;
   private ScrollBackground background;
   
   // 过渡效果
   private boolean transitionActive = true;
   
   // 故事文本
   private String[][] storyLines;
   private String[][] wrappedLines;
   /**
    * For each page, the storyBottom value at which scrolling stops and the next page begins;
    * loadResources fills it from the wrapped text height.
    */
   private short[] lineStartY;
   private short storyX;
   private short storyY;
   private short storyHeight;
   // 当前文本绘制的纵坐标，随滚动递减
   private short storyBottom;
   
   // 跳过动画
   private String skipPath;
   private short[] skipPos;
   private Image skipImage;
   private boolean skipBlink;

   // 滚动控制
   private byte scrollSpeed = 2;
   private byte blinkTimer;
   private byte pageIndex;
   /**
    * Sizes storyLines and lineStartY, and pageIndex is kept at or below pageCount - 1.
    */
   private byte pageCount = 4;
   /**
    * Horizontal pan used only for page images wider than the screen; render changes it by 2 per
    * frame, and it is not reset between pages.
    */
   private int pageOffsetX;

   public IntroScene() {
      // loadConfig must run first, because loadResources reads the paths, text and story height it
      // fills in.
      loadConfig();
      loadResources();
   }

   /**
    * 加载配置文件
    */
   private void loadConfig() {
      String data = ResourceLoader.readText("/intro/intro.txt");
      pagePaths = ResourceLoader.readStringArray(data, "sound", "end", "=");
      boxPath = ResourceLoader.readString(data, "box");
      backPath = ResourceLoader.readString(data, "back");
      boxPos = ResourceLoader.readShortArray(data, "boxpos", "end", "=");
      
      if (pagePaths != null && pagePaths.length != 0) {
         pagePositions = new short[pagePaths.length][];
         for (byte i = 0; i < pagePaths.length; i++) {
            if (pagePaths[i] != null && pagePaths[i].length() != 0) {
               // Page i takes its position from the key pos followed by i, such as pos0 for the
               // first page.
               pagePositions[i] = ResourceLoader.readShortArray(
                  data, new StringBuffer().append("pos").append(i).toString(), "end", "="
               );
            }
         }
      }
      
      mapType = ResourceLoader.readByte(data, "maptype");
      
      storyLines = new String[pageCount][];
      for (byte i = 0; i < storyLines.length; i++) {
         storyLines[i] = ResourceLoader.readStringArray(
            data, new StringBuffer().append("Story").append(i).toString(), "end"
         );
      }

      lineStartY = new short[pageCount];
      for (int i = 0; i < lineStartY.length; i++) {
         // Every page gets the same len value here; loadResources overwrites each entry with a
         // value computed from the text height.
         lineStartY[i] = ResourceLoader.readShort(data, "len");
      }
      
      storyX = ResourceLoader.readShort(data, "Storyx");
      storyY = ResourceLoader.readShort(data, "Storyy");
      storyHeight = ResourceLoader.readShort(data, "Storyh");
      skipPath = ResourceLoader.readString(data, "skipPath");
      skipPos = ResourceLoader.readShortArray(data, "skipPos", "end", "=");
   }

   /**
    * 加载资源
    */
   private void loadResources() {
      if (pagePaths != null && pagePaths.length != 0) {
         pageImages = new Image[pagePaths.length];
         for (byte i = 0; i < pagePaths.length; i++) {
            pageImages[i] = ResourceLoader.loadImage(pagePaths[i]);
         }
      }
      pagePaths = null;
      
      if (boxPath != null && boxPath.length() != 0) {
         boxImages = ResourceLoader.loadImages(boxPath);
      }
      boxPath = null;
      
      if (backPath != null) {
         background = new ScrollBackground(
            (byte) mapType, GameCanvas.screenWidth, GameCanvas.screenHeight, backPath
         );
      }
      backPath = null;
      
      wrappedLines = new String[storyLines.length][];

      for (int i = 0; i < storyLines.length; i++) {
         // A page's lines are joined with newlines so they can be measured and wrapped as one
         // block, 35 pixels narrower than the screen.
         String lines = storyLines[i][0];
         for (int m = 1; m < storyLines[i].length; m++) {
            lines = new StringBuffer().append(lines).append("\n").append(storyLines[i][m]).toString();
         }

         // Example: storyHeight 100 and text 300 pixels tall give -200, so scrolling continues
         // until the whole text has passed through the band.
         lineStartY[i] = (short)(0 - TextUtil.measureHeight(lines, TextUtil.smallFont, GameCanvas.screenWidth - 35) + storyHeight);
         wrappedLines[i] = TextUtil.wrapText(lines, TextUtil.smallFont, GameCanvas.screenWidth - 35, " ,?!");
      }
      storyLines = null;
      
      // Text starts at the bottom edge of the clipped band.
      storyBottom = (short)(storyHeight + storyY);
      skipImage = ResourceLoader.loadImage(skipPath);
      skipPath = null;
      pageIndex = 0;
      System.gc();
   }

   /**
    * 更新逻辑
    */
   public final void update() {
      // Up slows the scroll to as little as 1 pixel per tick and down raises it to at most 8; fire
      // or the right soft key moves to the next page.
      if (GameCanvas.keyUpHeld && scrollSpeed > 1) {
         scrollSpeed--;
      }
      if (GameCanvas.keyDownHeld && scrollSpeed < 8) {
         scrollSpeed++;
      }
      if (GameCanvas.softRightHeld || GameCanvas.keyFireHeld) {
         if (pageIndex < pageCount) {
            advancePage();
         } else {
            pageIndex = (byte)(pageCount - 1);
            transitionActive = true;
            GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
         }
      }
      GameCanvas.resetKeyStates();
   }

   /**
    * 帧更新
    */
   public final void tick() {
      // In STATE_READY the opening transition plays and the screen manager goes idle when it is
      // done. Any other state is the exit transition started by advancePage or update, and its
      // completion leaves the intro.
      if (transitionActive) {
         if (GameCanvas.screenManager.speed == ProgressEffect.STATE_READY) {
            if (GameCanvas.screenManager.advance(1)) {
               transitionActive = false;
               GameCanvas.screenManager.speed = ProgressEffect.STATE_IDLE;
            }
         } else if (GameCanvas.screenManager.advance(1)) {
            GameCanvas.leaveIntro();
         }
      }
      // Example: storyBottom 250, lineStartY -200 and speed 2 give 225 ticks before the page turns
      // by itself.
      if (storyBottom > lineStartY[pageIndex]) {
         storyBottom = (short)(storyBottom - scrollSpeed);
      } else {
         advancePage();
      }
      // blinkTimer runs over a ten-tick cycle. Values 1 to 5 show the skip hint and 6 to 9 hide
      // it. The tick that resets it to 0 leaves the hint hidden, so it is shown for five ticks and
      // hidden for five.
      blinkTimer++;
      if (blinkTimer < 6) {
         skipBlink = true;
      } else if (blinkTimer < 10) {
         skipBlink = false;
      } else {
         blinkTimer = 0;
      }
      background.scroll();
   }

   /**
    * 渲染场景
    */
   public final void render(Graphics g) {
      background.paint(g);
      if (pageImages != null) {
         // Wide images are placed at their configured x plus pageOffsetX so they can pan; narrower
         // ones are centred horizontally.
         if (pageImages[pageIndex].getWidth() > GameCanvas.screenWidth) {
            g.drawRegion(
               pageImages[pageIndex], 0, 0, 
               pageImages[pageIndex].getWidth(), pageImages[pageIndex].getHeight(), 
               pagePositions[pageIndex][2], 
               pagePositions[pageIndex][0] + pageOffsetX, 
               pagePositions[pageIndex][1], 
               0
            );
         } else {
            g.drawRegion(
               pageImages[pageIndex], 0, 0, 
               pageImages[pageIndex].getWidth(), pageImages[pageIndex].getHeight(), 
               pagePositions[pageIndex][2], 
               (GameCanvas.screenWidth - pageImages[pageIndex].getWidth()) / 2, 
               pagePositions[pageIndex][1], 
               0
            );
         }
      }
      if (boxImages != null) {
         DrawUtil.drawBox(boxImages, boxPos[0], boxPos[1], boxPos[2], boxPos[3], g);
      }
      // Clipping to the story band hides text above and below it. The full-screen clip is restored
      // afterwards so later drawing is not cut off.
      g.setClip(0, storyY, GameCanvas.screenWidth, storyHeight);
      TextUtil.drawLines(g, wrappedLines[pageIndex], storyX, storyBottom, TextUtil.smallFont, 16777215, 0);
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if (skipBlink) {
         // The skip image is a strip of seven equal-height frames; the frame starting at two
         // sevenths of its height is drawn.
         DrawUtil.drawClipped(
            skipImage, skipPos[0], skipPos[1], 
            skipImage.getWidth(), skipImage.getHeight() / 7, 
            0, skipImage.getHeight() / 7 * 2, g
         );
      }
      if (transitionActive) {
         GameCanvas.screenManager.render(g);
      }
      // Odd pages pan right by 2 per frame until the offset returns to 0. Even pages pan left
      // until the image's right edge meets the screen edge; a 300-wide image on a 240-wide screen
      // stops at -60.
      if (pageIndex % 2 == 1 && pageOffsetX < 0) {
         pageOffsetX += 2;
      } else if (pageIndex % 2 == 0 && (
         pageImages[pageIndex].getWidth() + pageOffsetX > GameCanvas.screenWidth
      )) {
         pageOffsetX -= 2;
      }
   }

   /**
    * 切换到下一页，最后一页时开始退出过渡
    */
   private void advancePage() {
      pageIndex++;
      // The new page scrolls in from the bottom of the band. Going past the last page keeps the
      // last page shown and starts the exit transition, which tick finishes.
      storyBottom = (short)(storyY + storyHeight);
      if (pageIndex > pageCount - 1) {
         pageIndex = (byte)(pageCount - 1);
         transitionActive = true;
         GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
      }
   }
}
