/*
 * Runs the world map where the player picks a city node. The constructor reads
 * /gamemap/gamemap.txt, loads the layer, cloud, arrow and name images, builds the scrolling
 * background and ticker, then centres the camera. update turns keys into node moves, a pause menu
 * or an exit. tick drives the shared screenManager transitions and scrolls the background and
 * ticker. render draws the layers, clouds, eased camera, selection marker and overlays. The static
 * transitionActive and actionCode are shared with other code; actionCode is what
 * GameCanvas.leaveMap receives when the exit completes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 世界地图场景
 */
public final class WorldMapScene {
   // 地图层数据
   private Image[] mapImages;
   private String[] layerPaths;
   /**
    * For each map layer, a flat list of x, y and transform triples, read from the key pos followed
    * by the layer number.
    */
   private short[][] layerTiles;

   // UI和背景
   private String boxPath;
   private String backPath;
   private byte mapType;
   private ScrollBackground background;

   // 控制状态
   public static boolean transitionActive = true;
   public static byte actionCode = 99;

   // 箭头和名称显示
   private String arrowPath;
   private Image arrowImage;
   private String namePath;
   private Image nameImage;
   /**
    * Read from arrowPos: the arrow of node n is at n*2 and n*2+1, and its name label at n*2+10 and
    * n*2+11.
    */
   private short[] nodePositions;
   private short animOffset;

   // 选择菜单
   private byte currentNode;
   private InGameMenu pauseMenu;

   // 滚动文字
   private String rollingPath;
   private ScrollingText ticker;
   private short[] rollInfo;

   // 云层
   private Image[] cloudImages;
   private int cloudX;

   // 摄像机
   private int targetScrollX;
   private int scrollY;
   /**
    * Eased toward targetScrollX in render, while scrollY is set directly by centerCamera.
    */
   private int scrollX;

   /**
    * 构造函数
    */
   public WorldMapScene() {
      loadConfig();
      loadResources();
      // Starts on the node stored in GameCanvas.city. Confirming with fire writes the choice
      // back to it.
      currentNode = GameCanvas.city;
      actionCode = 99;
      // centerCamera reads mapImages[0] and nodePositions, so it must come after loadConfig and
      // loadResources.
      centerCamera();   
   }

   /**
    * 加载配置文件
    */
   private void loadConfig() {
      String data = ResourceLoader.readText("/gamemap/gamemap.txt");
      layerPaths = ResourceLoader.readStringArray(data, "gamemap", "end", "=");
      boxPath = ResourceLoader.readString(data, "box");
      backPath = ResourceLoader.readString(data, "back");
      ResourceLoader.readShortArray(data, "boxpos", "end", "=");
      
      if (layerPaths != null && layerPaths.length != 0) {
         layerTiles = new short[layerPaths.length][];

         for (byte i = 0; i < layerPaths.length; i++) {
            if (layerPaths[i] != null && layerPaths[i].length() != 0) {
               layerTiles[i] = ResourceLoader.readShortArray(data, new StringBuffer().append("pos").append(i).toString(), "end", "=");
            }
         }
      }

      mapType = ResourceLoader.readByte(data, "maptype");
      arrowPath = ResourceLoader.readString(data, "arrowPath");
      namePath = ResourceLoader.readString(data, "namePath");
      nodePositions = ResourceLoader.readShortArray(data, "arrowPos", "end", "=");
      ResourceLoader.readStringArray(data, "cityName", "end", "=");
      rollingPath = ResourceLoader.readString(data, "rolling");
      rollInfo = ResourceLoader.readShortArray(data, "rollInf", "end", "=");
      
      if (GameCanvas.playerState.taskNode != -1) {
         // The task animation is loaded only when a task node is set; centerCamera and render use
         // GameCanvas.animation under the same check.
         GameCanvas.animation = GameCanvas.effects.load("/0505/", 0);
      }
   }

   /**
    * 加载资源
    */
   private void loadResources() {
      if (layerPaths != null && layerPaths.length != 0) {
         mapImages = new Image[layerPaths.length];

         for (byte i = 0; i < layerPaths.length; i++) {
            mapImages[i] = ResourceLoader.loadImage(layerPaths[i]);
         }

         // Clouds are loaded only together with the map layers, and render draws clouds only when
         // mapImages exists.
         cloudImages = new Image[3];
         cloudImages[0] = ResourceLoader.loadImage("/gamemap/yun30.png");
         cloudImages[1] = ResourceLoader.loadImage("/gamemap/yun40.png");
         cloudImages[2] = ResourceLoader.loadImage("/gamemap/yun80.png");
      }

      layerPaths = null;
      if (boxPath != null && boxPath.length() != 0) {
         ResourceLoader.loadImages(boxPath);
      }
      boxPath = null;

      if (backPath != null) {
         background = new ScrollBackground((byte) mapType, GameCanvas.screenWidth, GameCanvas.screenHeight, backPath);
      }
      backPath = null;

      if (arrowPath != null && arrowPath.length() != 0) {
         arrowImage = ResourceLoader.loadImage(arrowPath);
      }
      arrowPath = null;

      if (namePath != null) {
         nameImage = ResourceLoader.loadImage(namePath);
      }
      namePath = null;

      // rollInfo must hold at least five values; they become the ticker's first five settings.
      ticker = new ScrollingText(rollingPath, rollInfo[0], rollInfo[1], rollInfo[2], rollInfo[3], rollInfo[4], TextUtil.smallFont, 16777215, 8196866);
      rollingPath = null;
      cloudX = GameCanvas.screenWidth / 2;

      if (GameCanvas.playerState.taskNode != -1) {
         GameCanvas.animation.setAction(0);
      }

      GameCanvas.playMusic((byte) 6);
      System.gc();
   }

   /**
    * 更新逻辑
    */
   public final void update() {
      if (pauseMenu != null) {
         pauseMenu.update();
      } else {
         // Left and right wrap currentNode within 0..GameCanvas.lastOpenCity, and the camera target
         // is recomputed after each move.
         if (GameCanvas.keyLeftHeld) {
            currentNode--;
            if (currentNode < 0) {
               currentNode = GameCanvas.lastOpenCity;
            }
            centerCamera();
         }

         if (GameCanvas.keyRightHeld) {
            currentNode++;
            if (currentNode > GameCanvas.lastOpenCity) {
               currentNode = 0;
            }
            centerCamera();
         }

         // Fire saves the highlighted node to GameCanvas.city and starts the exit transition; the
         // right soft key starts the same exit without changing city.
         if (GameCanvas.keyFireHeld) {
            transitionActive = true;
            GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
            GameCanvas.city = currentNode;
            actionCode = 99;
         }

         // Once the pause menu exists, the next update passes input to it instead of to the map.
         if (GameCanvas.softLeftHeld) {
            pauseMenu = new InGameMenu();
         }

         if (GameCanvas.softRightHeld) {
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
      // In STATE_READY the opening transition runs, then the screen manager is set up for the exit
      // and left idle. In any other state, finishing the transition leaves the scene.
      if (transitionActive) {
         if (GameCanvas.screenManager.speed == ProgressEffect.STATE_READY) {
            if (GameCanvas.screenManager.advance(1)) {
               transitionActive = false;
               // Before going idle, the screen manager gets the mode and column settings for the
               // next transition, which is the exit.
               GameCanvas.screenManager.mode = 1;
               GameCanvas.screenManager.columnGap = 8;
               GameCanvas.screenManager.columnCount = 40;
               GameCanvas.screenManager.speed = ProgressEffect.STATE_IDLE;
            }
         } else if (GameCanvas.screenManager.advance(1)) {
            GameCanvas.leaveMap(actionCode);
         }
      }

      // While the pause menu is open, the background, the marker toggle and the ticker all stop.
      if (pauseMenu == null) {
         background.scroll();

         // animOffset alternates each tick between 0 and nodePositions[12].
         if (animOffset == nodePositions[12]) {
            animOffset = 0;
         } else {
            animOffset = nodePositions[12];
         }

         ticker.scroll();
      }
   }

   /**
    * 渲染场景
    */
   public final void render(Graphics g) {
      if (mapImages != null) {
         for (byte layer = 0; layer < mapImages.length; layer++) {
            // layerTiles holds triples of x, y and transform. Layer n is drawn only when
            // lastOpenCity is at least n.
            for (byte tile = 0; layerTiles[layer] != null && tile < layerTiles[layer].length / 3; tile++) {
               if (layer < GameCanvas.lastOpenCity + 1) {
                  g.drawRegion(
                     mapImages[layer], 0, 0, 
                     mapImages[layer].getWidth(), mapImages[layer].getHeight(), 
                     layerTiles[layer][2 + tile * 3], 
                     layerTiles[layer][0 + tile * 3] - scrollX, 
                     layerTiles[layer][1 + tile * 3] - scrollY, 
                     0
                  );
               }
            }
         }

         // cloudX drives three cloud layers in turn and grows by about 12 per frame. With cloudX
         // 120 on a 240-wide screen, the far cloud uses 31, the middle 64 and the near 132, drawn
         // at x 209, 176 and 108. Each cloud wraps every two screen widths, and nearer clouds move
         // faster.
         cloudX = cloudX / 4 * 1 + 1;
         g.drawImage(
            cloudImages[2], 
            GameCanvas.screenWidth - cloudX % (GameCanvas.screenWidth * 2), 
            GameCanvas.screenHeight / 2 - cloudImages[2].getHeight() / 2, 
            0
         );

         cloudX = cloudX / 1 * 2 + 2;
         g.drawImage(
            cloudImages[1], 
            GameCanvas.screenWidth - cloudX % (GameCanvas.screenWidth * 2), 10, 
            0
         );

         cloudX = cloudX / 2 * 4 + 4;
         g.drawImage(
            cloudImages[0], 
            GameCanvas.screenWidth - cloudX % (GameCanvas.screenWidth * 2), 
            GameCanvas.screenHeight - 30 - cloudImages[0].getHeight(), 
            0
         );
      }

      byte scrollSpeed = 8;
      // The camera moves 8 pixels per frame toward targetScrollX and snaps once it is within 8.
      // Only then are the task animation, arrow and name drawn. From 0 toward 30 it steps 8, 16,
      // 24, then snaps to 30.
      if (scrollX < targetScrollX - scrollSpeed) {
         scrollX = scrollX + scrollSpeed;
      } else if (scrollX > targetScrollX + scrollSpeed) {
         scrollX = scrollX - scrollSpeed;
      } else {
         // The task animation is skipped when the highlighted node is the task node itself.
         if (currentNode != GameCanvas.playerState.taskNode && GameCanvas.playerState.taskNode != -1) {
            GameCanvas.animation.render(g);
            GameCanvas.animation.advanceFrame();
            GameCanvas.animation.resetIfFinished();
         }

         DrawUtil.drawClipped(
            arrowImage, 
            nodePositions[currentNode * 2] - scrollX, 
            nodePositions[currentNode * 2 + 1] - scrollY, 
            arrowImage.getWidth(), arrowImage.getHeight(), 
            0, 0, g
         );

         // The name image holds five equal-height labels stacked vertically; label currentNode is
         // cut out, so node 2 starts at two fifths of the height.
         DrawUtil.drawClipped(
            nameImage, 
            nodePositions[currentNode * 2 + 10] - scrollX, 
            nodePositions[currentNode * 2 + 11] - scrollY, 
            nameImage.getWidth(), nameImage.getHeight() / 5, 
            0, nameImage.getHeight() / 5 * (int) currentNode, g
         );

         scrollX = targetScrollX;
      }

      if (pauseMenu != null) {
         pauseMenu.render(g);
      } else {
         ticker.paint(g);
      }

      // The transition is drawn last so it covers the whole scene.
      if (transitionActive) {
         GameCanvas.screenManager.render(g);
      }
   }

   /**
    * 将摄像机中心对准当前选择
    */
   private void centerCamera() {
      // The node is centred on screen, then clamped to map layer 0. On a 240-wide screen, a node
      // at x 100 gives -20, raised to 0. A node at x 400 on a 480-wide map gives 280, lowered to
      // 240 so the map's right edge stays on screen.
      targetScrollX = nodePositions[currentNode * 2] - GameCanvas.screenWidth / 2;
      if (mapImages[0].getWidth() - targetScrollX < GameCanvas.screenWidth) {
         targetScrollX = mapImages[0].getWidth() - GameCanvas.screenWidth;
      } else if (targetScrollX < 0) {
         targetScrollX = 0;
      }

      // Vertical scroll is clamped the same way but set at once, with no easing.
      scrollY = nodePositions[currentNode * 2 + 1] - GameCanvas.screenHeight / 2;
      if (mapImages[0].getHeight() - scrollY < GameCanvas.screenHeight) {
         scrollY = mapImages[0].getHeight() - GameCanvas.screenHeight;
      } else if (scrollY < 0) {
         scrollY = 0;
      }

      if (GameCanvas.playerState.taskNode != -1) {
         // The task animation is placed at the task node's arrow position, offset by 8 and 10
         // pixels.
         GameCanvas.animation.setPosition(nodePositions[GameCanvas.playerState.taskNode * 2] + 8, nodePositions[GameCanvas.playerState.taskNode * 2 + 1] + 10);
      }
   }

   /**
    * 打开暂停菜单
    */
   public final void openPauseMenu() {
      // An existing menu is kept, so repeated calls do not reset it.
      if (pauseMenu == null) {
         pauseMenu = new InGameMenu();
      }
   }

   /**
    * 关闭暂停菜单
    */
   public final void closePauseMenu() {
      // With the menu gone, map input, background scrolling and the ticker resume.
      pauseMenu = null;
   }
}
