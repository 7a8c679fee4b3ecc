/*
 * Runs the title menu. It reads its layout from /menu/menu.txt, with an optional extra entry taken
 * from /sys/m.ps, and moves through three phases: an optional intro animation (state 0), a
 * press-to-start screen, and menu navigation once started is true. Each frame calls handleInput,
 * then updateAnimation, then render, in that order. handleInput only records a step up or down in
 * pendingAction. render plays the cursor animation and applies the step when it finishes.
 * Confirming sets the shared screenManager running, and updateAnimation waits for it before
 * leaving to the screen chosen by the selected entry's type. The constructor must call
 * loadMenuConfig before initResources, because initResources loads the paths that loadMenuConfig
 * reads and then drops them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.Midlet;

public final class MenuScreen {
   private Image[] menuImages;
   private String[] menuPaths;
   /**
    * One row per menu image, holding triples of x, y and transform. render also reads row 2 on its
    * own, for the label strip's position.
    */
   private short[][] menuPositions;
   private String boxPath;
   private Image[] boxImage;
   private short[] boxPos;
   private String backPath;
   private byte mapType;
   private String[] menuNames;
   /**
    * Parallel to menuNames. updateAnimation maps each type to a destination.
    */
   private byte[] menuTypes;
   private String addMenu;
   private String addMenuLink;
   private ScrollBackground background;
   private byte selectedIndex;
   private boolean active = true;
   private String arrowPath;
   private Image arrowImage;
   private short[] arrowPos;
   /**
    * Toggles between 0 and arrowPos[3] so the arrows bob.
    */
   private short arrowOffset;
   private byte animCounter;
   private FrameAnimation animation;
   /**
    * 0 while the intro frame plays, and 1 once it has finished or been skipped.
    */
   private byte state;
   private String aniPath;
   private short[] aniPos;
   private boolean showHint;
   private boolean started;
   /**
    * 0 means no move, 1 means up and 2 means down. A new move is only accepted while this is 0.
    */
   private byte pendingAction;
   /**
    * Counts frames of the current move. Each frame trims 6 px from the label strip's drawn height.
    */
   private byte moveCounter;
   public RoleAnimation cursor;

   public MenuScreen(boolean showIntro) {
      this.loadMenuConfig();
      this.initResources();
      if (this.animation != null) {
         this.state = 0;
      } else {
         this.state = 1;
      }

      // Skipping the intro puts the screen straight into its finished state: second frame, final
      // position and menu started.
      if (!showIntro) {
         this.state = 1;
         if (this.animation != null) {
            this.animation.setFrame(1);
         }

         if (this.animation != null) {
            // aniPos holds the start position in [0] and [1], the end position in [2] and [3], and
            // the hint text's y in [4].
            this.animation.setPosition(this.aniPos[2], this.aniPos[3]);
         }

         this.started = true;
      }

   }

   public final void handleInput() {
      // An open popup takes all input. resetKeyStates still runs below.
      if (GameCanvas.popup != null) {
         GameCanvas.popup.update();
      } else if (this.state == 0) {
         // Any of the three keys ends the intro in the same way the constructor's skip does.
         if (GameCanvas.keyFireHeld || GameCanvas.softLeftHeld || GameCanvas.softRightHeld) {
            if (this.animation != null) {
               this.state = 1;
            }

            if (this.animation != null) {
               this.animation.setFrame(1);
            }

            if (this.animation != null) {
               this.animation.setPosition(this.aniPos[2], this.aniPos[3]);
            }

            this.started = true;
         }
      } else if (!this.started) {
         if (GameCanvas.keyFireHeld) {
            this.started = true;
         }
      } else if (this.pendingAction == 0) {
         if (GameCanvas.keyUpHeld) {
            this.pendingAction = 1;
            this.cursor.setAction(0);
         }

         // The down check runs after the up check, so if both are held, down wins.
         if (GameCanvas.keyDownHeld) {
            this.pendingAction = 2;
            this.cursor.setAction(0);
         }

         if (GameCanvas.keyFireHeld || GameCanvas.softLeftHeld) {
            this.active = true;
            // Marks the selection as confirmed. updateAnimation then waits for screenManager to
            // report completion before it dispatches.
            GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
         }
      }

      GameCanvas.resetKeyStates();
   }

   public final void updateAnimation() {
      if (this.active) {
         // READY appears to be an opening transition: when advance reports completion, the overlay
         // stops, and render stops drawing it because active is false.
         if (GameCanvas.screenManager.speed == ProgressEffect.STATE_READY) {
            if (GameCanvas.screenManager.advance(1)) {
               this.active = false;
               GameCanvas.screenManager.speed = ProgressEffect.STATE_IDLE;
               GameCanvas.screenManager.mode = 2;
            }
         } else if (GameCanvas.screenManager.advance(1)) {
            // Types 8 and any unlisted type do nothing here. Type 10 is the entry appended from
            // /sys/m.ps and opens addMenuLink.
            switch(this.menuTypes[this.selectedIndex]) {
            case 1:
               GameCanvas.sceneLoaded = true;
               GameCanvas.leaveMenu((byte)3);
               break;
            case 2:
               GameCanvas.sceneLoaded = false;
               GameCanvas.leaveMenu((byte)99);
               break;
            case 3:
               GameCanvas.leaveMenu((byte)6);
               break;
            case 4:
               GameCanvas.leaveMenu((byte)7);
               break;
            case 5:
               GameCanvas.leaveMenu((byte)1);
               break;
            case 6:
               GameCanvas.saveGame();
               GameCanvas.exitRequested = true;
               break;
            case 7:
               GameCanvas.leaveMenu((byte)100);
               break;
            case 9:
               GameCanvas.leaveMenu((byte)8);
               break;
            case 10:
               Midlet.instance.viewwap(this.addMenuLink);
               break;
            default:
               break;
            }
         }
      }

      ++this.animCounter;
      // animCounter goes to 3 before resetting, so the arrows and the hint text toggle on every
      // third call.
      if (this.animCounter > 2) {
         if (this.arrowOffset == this.arrowPos[3]) {
            this.arrowOffset = 0;
         } else {
            this.arrowOffset = this.arrowPos[3];
         }

         if (this.showHint) {
            this.showHint = false;
         } else {
            this.showHint = true;
         }

         this.animCounter = 0;
      }

      if (this.animation != null) {
         this.advanceAnimation();
      }

      this.background.scroll();
   }

   public final void render(Graphics graphics) {
      this.background.paint(graphics);
      if (this.menuImages != null) {
         // The last image is never drawn by this loop. Image 0 is always drawn; the others appear
         // only after started. Each menuPositions row holds triples {x, y, transform}, e.g.
         // {10,20,0, 50,60,2} draws the image at (10,20) untransformed and at (50,60) with
         // transform 2. A null row, left by an empty path, draws nothing.
         for(byte imageIndex = 0; imageIndex < this.menuImages.length - 1; ++imageIndex) {
            for(byte posIndex = 0; this.menuPositions[imageIndex] != null && posIndex < this.menuPositions[imageIndex].length / 3; ++posIndex) {
               if (imageIndex == 0) {
                  graphics.drawRegion(this.menuImages[imageIndex], 0, 0, this.menuImages[imageIndex].getWidth(), this.menuImages[imageIndex].getHeight(), this.menuPositions[imageIndex][2 + posIndex * 3], this.menuPositions[imageIndex][0 + posIndex * 3], this.menuPositions[imageIndex][1 + posIndex * 3], 0);
               } else if (this.started) {
                  graphics.drawRegion(this.menuImages[imageIndex], 0, 0, this.menuImages[imageIndex].getWidth(), this.menuImages[imageIndex].getHeight(), this.menuPositions[imageIndex][2 + posIndex * 3], this.menuPositions[imageIndex][0 + posIndex * 3], this.menuPositions[imageIndex][1 + posIndex * 3], 0);
               }
            }
         }
      }

      GameCanvas.animation.render(graphics);
      GameCanvas.animation.resetIfFinished();
      GameCanvas.animation.advanceFrame();
      if (this.started) {
         if (this.boxImage != null) {
            DrawUtil.drawBox(this.boxImage, this.boxPos[0], this.boxPos[1], this.boxPos[2], this.boxPos[3], graphics);
         }

         graphics.setFont(TextUtil.smallFont);
         // menuImages[2] is a strip of 8 equal labels, one per selection. With a 160 px strip each
         // label is 20 px, so index 3 starts at y = 60, and after 2 move frames only 20 - 12 = 8
         // px is drawn.
         DrawUtil.drawClipped(this.menuImages[2], this.menuPositions[2][0], this.menuPositions[2][1], this.menuImages[2].getWidth(), this.menuImages[2].getHeight() / 8 - this.moveCounter * 6, 0, this.selectedIndex * this.menuImages[2].getHeight() / 8, graphics);
         if (this.pendingAction != 0) {
            this.cursor.render(graphics);
            ++this.moveCounter;
            // The move takes effect only when the cursor animation finishes. Until then the old
            // label keeps shrinking.
            if (this.cursor.finished) {
               // Some entries are skipped while there is no save data
               if (this.pendingAction == 1) {
                  --this.selectedIndex;
                  if (this.selectedIndex < 0) {
                     // Wraps to the last entry. menuNames also counts an appended addMenu entry,
                     // and menuTypes is extended to match.
                     this.selectedIndex = (byte)(this.menuNames.length - 1);
                  }

                  // Without save data, landing on type 7 going up, or type 2 going down, jumps two
                  // entries further. The result is then wrapped again, e.g. index 1 minus 2 becomes
                  // the last entry.
                  if (GameCanvas.saveMissing() && this.menuTypes[this.selectedIndex] == 7) {
                     this.selectedIndex = (byte)(this.selectedIndex - 2);
                  }

                  if (this.selectedIndex < 0) {
                     this.selectedIndex = (byte)(this.menuNames.length - 1);
                  }
               } else if (this.pendingAction == 2) {
                  ++this.selectedIndex;
                  if (this.selectedIndex > this.menuNames.length - 1) {
                     // Wraps to the first entry. With 6 entries, moving down from index 5 gives 6,
                     // which becomes 0.
                     this.selectedIndex = 0;
                  }

                  // Going down, landing on a type 2 entry skips ahead two more, from index 3 to 5
                  // for example, and is then wrapped again.
                  if (GameCanvas.saveMissing() && this.menuTypes[this.selectedIndex] == 2) {
                     this.selectedIndex = (byte)(this.selectedIndex + 2);
                  }

                  if (this.selectedIndex > this.menuNames.length - 1) {
                     this.selectedIndex = 0;
                  }
               }

               this.pendingAction = 0;
               this.moveCounter = 0;
            }

            this.cursor.advanceFrame();
         } else {
            // Both arrows are centred on the screen with anchor 17 (HCENTER | TOP). The lower one
            // uses transform 1 (TRANS_MIRROR_ROT180), which flips it vertically. arrowOffset moves
            // the two apart and back.
            graphics.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 0, GameCanvas.screenWidth / 2, this.arrowPos[2] - 30 - this.arrowOffset, 17);
            graphics.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 1, GameCanvas.screenWidth / 2, this.arrowPos[2] + 20 + this.arrowOffset, 17);
         }
      } else if (this.showHint) {
         // Blinks white on the same three-call cadence as the arrows.
         DrawUtil.drawText("按确定键进入", GameCanvas.screenWidth >> 1, this.aniPos[4], 16777215, 0, 17, graphics);
      }

      if (this.animation != null) {
         this.animation.render(graphics);
      }

      if (GameCanvas.popup != null) {
         GameCanvas.popup.render(graphics);
      }

      if (this.active) {
         // The transition overlay is drawn last so it covers everything else.
         GameCanvas.screenManager.render(graphics);
      }

   }

   /**
    * Reads every setting before initResources runs. Only menu paths that are non-empty get a
    * pos<index> row, so rows for empty paths stay null.
    */
   private void loadMenuConfig() {
      String config = ResourceLoader.readText("/menu/menu.txt");
      this.menuNames = ResourceLoader.readStringArray(config, "menuname", "end", "=");
      this.menuTypes = ResourceLoader.readByteArray(config, "menutype");
      this.menuPaths = ResourceLoader.readStringArray(config, "menu", "end", "=");
      this.boxPath = ResourceLoader.readString(config, "box");
      this.backPath = ResourceLoader.readString(config, "back");
      this.boxPos = ResourceLoader.readShortArray(config, "boxpos", "end", "=");
      if (this.menuPaths != null && this.menuPaths.length != 0) {
         this.menuPositions = new short[this.menuPaths.length][];

         for(byte index = 0; index < this.menuPaths.length; ++index) {
            if (this.menuPaths[index] != null && this.menuPaths[index].length() != 0) {
               // Builds keys like pos0, pos1 and so on from the menu index.
               this.menuPositions[index] = ResourceLoader.readShortArray(config, new StringBuffer().append("pos").append(index).toString(), "end", "=");
            }
         }
      }

      ResourceLoader.readShortArray(config, "menuPos", "end", "=");
      this.mapType = ResourceLoader.readByte(config, "maptype");
      this.arrowPath = ResourceLoader.readString(config, "arrowPath");
      this.arrowPos = ResourceLoader.readShortArray(config, "arrowPos", "end", "=");
      this.aniPath = ResourceLoader.readString(config, "aniPath");
      this.aniPos = ResourceLoader.readShortArray(config, "aniPos", "end", "=");
      // Reuses config to read the optional extra menu entry and its link.
      config = ResourceLoader.readText("/sys/m.ps");
      this.addMenu = ResourceLoader.readString(config, "addMenu");
      this.addMenuLink = ResourceLoader.readString(config, "addMenuLink");
      GameCanvas.animation = GameCanvas.effects.load("/0505/", 2);
      this.cursor = GameCanvas.effects.load("/0505/", 4);
   }

   private void initResources() {
      // Creates one image per configured path. render and the cursor setup below read index 2, so
      // the config needs at least three menu paths with a pos2 row.
      if (this.menuPaths != null && this.menuPaths.length != 0) {
         this.menuImages = new Image[this.menuPaths.length];

         for(byte index = 0; index < this.menuPaths.length; ++index) {
            this.menuImages[index] = ResourceLoader.loadImage(this.menuPaths[index]);
         }
      }

      // Paths are no longer needed once the images exist. Nulling them, like the other path
      // fields, lets System.gc below reclaim them.
      this.menuPaths = null;
      if (this.addMenu != null && this.addMenu.length() != 0) {
         this.menuNames = ResourceLoader.appendStrings(this.menuNames, this.addMenu, this.menuNames.length);
         // Adds the extra entry with type 10, which updateAnimation handles by opening
         // addMenuLink.
         this.menuTypes = ResourceLoader.appendBytes(this.menuTypes, 10);
      }

      this.addMenu = null;
      this.arrowImage = ResourceLoader.loadImage(this.arrowPath);
      this.arrowPath = null;
      if (this.boxPath != null && this.boxPath.length() != 0) {
         this.boxImage = ResourceLoader.loadImages(this.boxPath);
      }

      this.boxPath = null;
      this.background = new ScrollBackground(this.mapType, GameCanvas.screenWidth, GameCanvas.screenHeight, this.backPath);
      this.backPath = null;
      // With save data the selection starts at index 1, continue; otherwise it starts at 0.
      if (!GameCanvas.saveMissing()) {
         this.selectedIndex = 1;
      }

      if (this.aniPath != null && this.aniPath.length() != 0) {
         this.animation = ResourceLoader.loadAnimation(true, this.aniPath, "/menu/", 0, 0, this.aniPos[0], this.aniPos[1]);
      }

      this.aniPath = null;
      GameCanvas.playMusic(6);
      GameCanvas.animation.setAction(0);
      GameCanvas.animation.setPosition(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
      this.cursor.setAction(0);
      // Starts the cursor 30 px left-inset and 30 px above the label strip's row.
      this.cursor.setPosition(30, this.menuPositions[2][1] - 30);
      System.gc();
   }

   private void advanceAnimation() {
      // When the intro frame has played out, switch to the next frame and move it into place
      if (this.animation != null && this.state == 0 && this.animation.subFrame >= this.animation.getFrameDuration(this.animation.frameIndex) - 1) {
         this.state = 1;
         this.animation.nextFrame();
         this.animation.setPosition(this.aniPos[2], this.aniPos[3]);
      } else {
         this.animation.advanceSubFrame();
      }

   }
}
