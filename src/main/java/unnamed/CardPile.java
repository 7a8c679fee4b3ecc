/*
 * Draws one card pile on screen using the shared card sheet and the static state in CardScene and
 * GameCanvas. drawGrid lays this pile out as the hand: at most two rows of 12 cards, with raised
 * cards, a cursor marker and, at the end, three picked cards along the top. drawItems shows a
 * partial layout for a growing count, using the bottom row here and card backs down both sides for
 * piles[2] (left) and piles[1] (right), and switches each side to its full, centred column once
 * count reaches that pile's size. drawTabs places this pile's labels by seat. Every cell is drawn
 * through drawIcon, which picks a cell by clipping.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One pile for CardScene. itemIds pick the column and itemFrames the row of a cardBackImage cell.
 * seat picks where drawTabs places the labels.
 */
public final class CardPile {
   /**
    * Read at the same index as itemFrames through PileOps.intAt, so both vectors must have the
    * same length for drawItems and drawGrid to read every index they loop over.
    */
   public Vector itemIds = new Vector();
   public Vector itemFrames = new Vector();
   public Vector[] stackSlots = new Vector[6];
   public Vector[] bagSlots = new Vector[8];
   public Vector[] equipSlots = new Vector[8];
   public Vector[] tabSlots = new Vector[5];
   /**
    * drawGrid reads this as 1-based: 0, or a value above itemIds.size(), hides the marker, and 17
    * marks the 17th card (index 16) once the pile holds at least 17.
    */
   public int cursorIndex = 17;
   /**
    * Zero-based card positions. drawGrid raises the card at each listed position 6 px, once for
    * every matching entry, so a duplicate raises it 12 px.
    */
   public Vector disabledIndexes = new Vector();
   public Vector highlightList = new Vector();
   /**
    * Parallel to labelFrames in the same way itemIds is parallel to itemFrames. drawTabs draws
    * them left to right, 12 px apart.
    */
   public Vector labelIds = new Vector();
   public Vector labelFrames = new Vector();
   public int seat = 0;
   public int score = 0;
   public int bid = -1;

   /**
    * Each slot of the four slot arrays gets its own empty Vector, so no slot is null after
    * construction.
    */
   public CardPile(int seat) {
      this.seat = seat;
      this.itemIds = new Vector();
      this.itemFrames = new Vector();

      for(int i = 0; i < this.stackSlots.length; ++i) {
         this.stackSlots[i] = new Vector();
      }

      for(int i = 0; i < this.bagSlots.length; ++i) {
         this.bagSlots[i] = new Vector();
      }

      for(int i = 0; i < this.equipSlots.length; ++i) {
         this.equipSlots[i] = new Vector();
      }

      for(int i = 0; i < this.tabSlots.length; ++i) {
         this.tabSlots[i] = new Vector();
      }

      this.disabledIndexes = new Vector();
      this.labelIds = new Vector();
      this.labelFrames = new Vector();
      this.highlightList = new Vector();
      this.bid = -1;
      this.cursorIndex = 17;
   }

   /**
    * Draws a partial layout for step count. The bottom row and the left column grow by one card
    * per step, starting with one card at count 0. The right column fills from its last card upward
    * and shows nothing at count 0.
    */
   public final void drawItems(Graphics graphics, int count) {
      // Centres the row at 12 px per card. With a 240 px screen and 17 cards this gives (240 -
      // 204) / 2 = 18.
      int startX = (GameCanvas.screenWidth - this.itemIds.size() * 12 - 0) / 2;
      int rowY = GameCanvas.screenHeight - 31 - 35;
      if (count < CardScene.piles[0].itemIds.size()) {
         for(int i = 0; i <= count; ++i) {
            // i runs up to count inclusive, so this draws count + 1 cards.
            drawIcon(graphics, startX + i * 12, rowY, PileOps.intAt(this.itemIds, i), PileOps.intAt(this.itemFrames, i), CardScene.cardBackImage);
         }
      }

      // Gives 18 evenly spaced slots between y = 35 and the bottom row. With screenHeight 320 this
      // is (320 - 101) / 18 = 12 px per card.
      int spacing = (GameCanvas.screenHeight - 31 - 70) / 18;
      if (count < CardScene.piles[2].itemIds.size()) {
         for(int i = 0; i <= count; ++i) {
            // These positions start at y = 35 and are not centred. Only drawLeftColumn and
            // drawRightColumn centre the finished column.
            int y = 35 + i * spacing;
            graphics.setClip(2, y, 31, 22);
            graphics.drawImage(CardScene.hcardImage, 2, y, 20);
         }
      } else {
         CardScene.piles[2].drawLeftColumn(graphics);
      }

      int rightX = GameCanvas.screenWidth - 31 - 2;
      if (count < CardScene.piles[1].itemIds.size()) {
         // Walks down from the last index and draws count cards. With 17 cards and count 3 it
         // draws indexes 16, 15 and 14.
         for(int i = CardScene.piles[1].itemIds.size() - 1; i > CardScene.piles[1].itemIds.size() - 1 - count; --i) {
            int y = 35 + i * spacing;
            graphics.setClip(rightX, y, 31, 22);
            graphics.drawImage(CardScene.hcardImage, rightX, y, 20);
         }
      } else {
         CardScene.piles[1].drawRightColumn(graphics);
      }

   }

   /**
    * Lays the hand out in two rows. Indexes 0 to 11 go on the first row, and the rest go on a
    * second row 16 px lower. offset shifts the whole layout horizontally. The cursor marker and
    * the counters are drawn on top of the cards.
    */
   public final void drawGrid(Graphics graphics, int offset) {
      int firstRowX;
      int secondRowX;
      if (this.itemIds.size() <= 12) {
         // A row of n cards is (n - 1) * 12 + 22 px wide, because the last card shows its full 22
         // px. On a 240 px screen, 10 cards start at (240 - 108 - 22) / 2 = 55. secondRowX goes
         // unread here, because no index reaches 12.
         firstRowX = (GameCanvas.screenWidth - (this.itemIds.size() - 1) * 12 - 22) / 2 + offset;
         secondRowX = offset;
      } else {
         // 132 is 11 steps of 12, so the first row always holds exactly 12 cards. The second row
         // is centred on its own count of itemIds.size() - 12 cards.
         firstRowX = (GameCanvas.screenWidth - 132 - 22) / 2 + offset;
         secondRowX = (GameCanvas.screenWidth - (this.itemIds.size() - 12) * 12 - 22) / 2 + offset;
      }

      int firstRowY = GameCanvas.screenHeight - 31 - 35;
      int secondRowY = firstRowY + 16;

      for(int i = 0; i < this.itemIds.size(); ++i) {
         int x;
         int y;
         if (i < 12) {
            x = firstRowX + i * 12;
            y = firstRowY;
         } else {
            x = secondRowX + (i - 12) * 12;
            y = secondRowY;
         }

         for(int j = 0; j < this.disabledIndexes.size(); ++j) {
            if (i == PileOps.intAt(this.disabledIndexes, j)) {
               y -= 6;
            }
         }

         drawIcon(graphics, x, y, PileOps.intAt(this.itemIds, i), PileOps.intAt(this.itemFrames, i), CardScene.cardBackImage);
      }

      if (this.cursorIndex > 0 && this.cursorIndex <= this.itemIds.size()) {
         int cursorX;
         int cursorY;
         if (this.cursorIndex <= 12) {
            // Centres the marker inside the 12 px step of card cursorIndex - 1 and lifts it by
            // half the marker's height above the row.
            cursorX = firstRowX + (this.cursorIndex - 1) * 12 + (12 - CardScene.mkImage.getWidth()) / 2;
            cursorY = firstRowY - CardScene.mkImage.getHeight() / 2;
         } else {
            cursorX = secondRowX + (this.cursorIndex - 13) * 12 + (12 - CardScene.mkImage.getWidth()) / 2;
            cursorY = secondRowY - CardScene.mkImage.getHeight() / 2;
         }

         for(int j = 0; j < this.disabledIndexes.size(); ++j) {
            // The marker rises 6 px at most once, even if the index appears several times in
            // disabledIndexes.
            if (this.cursorIndex - 1 == PileOps.intAt(this.disabledIndexes, j)) {
               cursorY -= 6;
               break;
            }
         }

         // The clip runs from the marker down to the bottom of the screen, so the whole marker
         // stays visible over the cards.
         graphics.setClip(cursorX, cursorY, CardScene.mkImage.getWidth(), GameCanvas.screenHeight);
         graphics.drawImage(CardScene.mkImage, cursorX, cursorY, 20);
      }

      this.drawCounters(graphics);
   }

   /**
    * pass draws the text instead of the labels. A seat other than 0 to 2 draws at (0, 0).
    */
   public final void drawTabs(boolean pass, Graphics graphics) {
      int x = 0;
      int y = 0;
      // Splits the height between the top and bottom margins into four bands. Seats 1 and 2 place
      // their labels 2 and 3 bands below y = 35.
      int spacing = (GameCanvas.screenHeight - 124 - 70 - 20) / 4;
      switch(this.seat) {
      case 0:
         x = (GameCanvas.screenWidth - this.labelIds.size() * 12) / 2;
         y = GameCanvas.screenHeight - 62 - 35 - 10;
         break;
      case 1:
         // Right-aligns the labels so the last 22 px card ends 38 px (2 + 31 + 5) from the right
         // edge, just inside the right card column.
         x = GameCanvas.screenWidth - 2 - 31 - 5 - (this.labelIds.size() - 1) * 12 - 22;
         y = 35 + spacing * 2 + 10;
         break;
      case 2:
         // 38 is 2 + 31 + 5, which puts the labels just right of the left card column.
         x = 38;
         y = 35 + spacing * 3 + 31 + 10;
         break;
      default:
         break;
      }

      if (pass) {
         // 16777215 is 0xFFFFFF (white), and anchor 17 is HCENTER | TOP, so the text is centred on
         // x.
         DrawUtil.drawText("不出", x, y, 16777215, 0, 17, graphics);
      } else {
         for(int i = 0; i < this.labelIds.size(); ++i) {
            drawIcon(graphics, x + i * 12, y, PileOps.intAt(this.labelIds, i), PileOps.intAt(this.labelFrames, i), CardScene.cardBackImage);
         }
      }

   }

   // Draws one 22x31 cell of the sheet, column chosen by value and row by the second index
   private static void drawIcon(Graphics graphics, int x, int y, int value, int row, Image image) {
      graphics.setClip(x, y, 22, 31);
      if (value == 16 || value == 17) {
         // Maps 16 to column 3 and 17 to column 4 of the sheet.
         value -= 13;
      }

      // Moves the sheet so the wanted cell falls inside the clip. Value 5 in row 2 draws the sheet
      // at (x - 44, y - 62), showing column 2, row 2.
      graphics.drawImage(image, x - (value - 3) * 22, y - row * 31, 20);
      // Restores the full-screen clip so later drawing is not cut to this cell.
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   private void drawRightColumn(Graphics graphics) {
      int x = GameCanvas.screenWidth - 31 - 2;
      int spacing = (GameCanvas.screenHeight - 31 - 70) / 18;
      // Centres n cards among the 18 slots. With 17 cards and 12 px spacing, startY is 35 + (1 *
      // 12) / 2 = 41. The multiplication is done before the division.
      int startY = 35 + (18 - this.itemIds.size()) * spacing / 2;

      // Draws from the last card to the first, so on this side each upper card covers the top of
      // the card below it. drawLeftColumn runs the other way.
      for(int i = this.itemIds.size() - 1; i >= 0; --i) {
         graphics.setClip(x, startY + spacing * i, 31, 22);
         graphics.drawImage(CardScene.hcardImage, x, startY + spacing * i, 20);
      }

   }

   private void drawLeftColumn(Graphics graphics) {
      int spacing = (GameCanvas.screenHeight - 31 - 70) / 18;
      int startY = 35 + (18 - this.itemIds.size()) * spacing / 2;

      for(int i = 0; i < this.itemIds.size(); ++i) {
         graphics.setClip(2, startY + spacing * i, 31, 22);
         graphics.drawImage(CardScene.hcardImage, 2, startY + spacing * i, 20);
      }

   }

   private void drawCounters(Graphics graphics) {
      for(int i = 0; i < 3; ++i) {
         // Each pickedValues entry packs the row times 100 plus the value. 215 gives value 15 in
         // row 2.
         int value = CardScene.pickedValues[i] % 100;
         int row = CardScene.pickedValues[i] / 100;
         // Centres three cells as wide as vcardImage, 10 px from the top.
         drawIcon(graphics, (GameCanvas.screenWidth - 3 * CardScene.vcardImage.getWidth()) / 2 + i * CardScene.vcardImage.getWidth(), 10, value, row, CardScene.cardBackImage);
      }

   }
}
