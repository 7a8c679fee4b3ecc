/*
 * Draws a background image that either stays fixed or drifts one pixel per scroll call in one of
 * eight directions. The constructor decides from scrollMode how many copies to keep. scroll moves
 * and wraps their offsets, and paint draws every copy clipped to the view, so the gap one copy
 * leaves is covered by another. positions is allocated only for modes 1 to 8.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBackground {

    /**
     * 0 keeps the image fixed, 1 to 4 move it along one axis, and 5 to 8 move it along both axes,
     * as handled in scroll.
     */
    public byte scrollMode;
    public int[] positions; // x,y offsets for scrolling layers
    public int width;
    public int height;
    public Image bgImage;

    public ScrollBackground(byte scrollMode, short width, short height, String resource) {
        this.scrollMode = scrollMode;
        this.width = width;
        this.height = height;
        System.out.println(resource);
        bgImage = ResourceLoader.loadImage(resource);
        initPositions();
    }

    private void initPositions() {
        switch (scrollMode) {
            case 1: // horizontal scroll left
            case 2: // horizontal scroll right
                // Two copies, at x 0 and x width. Because both move by the same step, they stay
                // one span apart.
                positions = new int[4];
                positions[2] = width;
                break;
            case 3: // vertical scroll up
            case 4: // vertical scroll down
                // The same layout along y: copies at y 0 and y height.
                positions = new int[4];
                positions[3] = height;
                break;
            case 5: // diagonal scroll
            case 6:
            case 7:
            case 8:
                // Four copies in a 2x2 grid at (0,0), (width,0), (0,height) and (width,height), so
                // either axis can wrap while the other axis is still covered.
                positions = new int[8];
                positions[2] = width;
                positions[5] = height;
                positions[6] = width;
                positions[7] = height;
                break;
        }
    }

    /**
     * Each coordinate stays within [-width, width] or [-height, height]. Once it passes one end it
     * moves back by two spans, so the copies stay one span apart. With width 240, copy x values 0
     * and 240 become -240 and 0 after 240 steps. On the next step they become 239 and -1.
     */
    public final void scroll() {
        // Each loop walks positions as (x, y) pairs, with x at index 2i and y at index 2i+1, for i
        // from 0 to positions.length / 2 - 1.
        byte i = 0;
        switch (scrollMode) {
            case 1: // horizontal scroll left
                for (i = 0; i < (positions.length / 2); i++) {
                    positions[i * 2]--;
                    if (positions[i * 2] < -width) {
                        positions[i * 2] += 2 * width;
                    }
                }
                break;
            case 2: // horizontal scroll right
                for (i = 0; i < (positions.length / 2); i++) {
                    positions[i * 2]++;
                    if (positions[i * 2] > width) {
                        positions[i * 2] -= 2 * width;
                    }
                }
                break;
            case 3: // vertical scroll up
                for (i = 0; i < (positions.length / 2); i++) {
                    positions[i * 2 + 1]--;
                    if (positions[i * 2 + 1] < -height) {
                        positions[i * 2 + 1] += 2 * height;
                    }
                }
                break;
            case 4: // vertical scroll down
                for (i = 0; i < (positions.length / 2); i++) {
                    positions[i * 2 + 1]++;
                    if (positions[i * 2 + 1] > height) {
                        positions[i * 2 + 1] -= 2 * height;
                    }
                }
                break;
            // The diagonal modes wrap x and y independently, so a copy can jump on one axis while
            // keeping its place on the other, and the copies stay one span apart on each axis.
            case 5: // diagonal scroll (x-1, y-1)
                for (i = 0; i < (positions.length / 2); i++) {
                    positions[i * 2]--;
                    if (positions[i * 2] < -width) {
                        positions[i * 2] += 2 * width;
                    }

                    positions[i * 2 + 1]--;
                    if (positions[i * 2 + 1] < -height) {
                        positions[i * 2 + 1] += 2 * height;
                    }
                }
                break;
            case 6: // diagonal scroll (x-1, y+1)
                for (i = 0; i < (positions.length / 2); i++) {
                    positions[i * 2]--;
                    if (positions[i * 2] < -width) {
                        positions[i * 2] += 2 * width;
                    }

                    positions[i * 2 + 1]++;
                    if (positions[i * 2 + 1] > height) {
                        positions[i * 2 + 1] -= 2 * height;
                    }
                }
                break;
            case 7: // diagonal scroll (x+1, y-1)
                for (i = 0; i < (positions.length / 2); i++) {
                    positions[i * 2]++;
                    if (positions[i * 2] > width) {
                        positions[i * 2] -= 2 * width;
                    }

                    positions[i * 2 + 1]--;
                    if (positions[i * 2 + 1] < -height) {
                        positions[i * 2 + 1] += 2 * height;
                    }
                }
                break;
            case 8: // diagonal scroll (x+1, y+1)
                for (i = 0; i < (positions.length / 2); i++) {
                    positions[i * 2]++;
                    if (positions[i * 2] > width) {
                        positions[i * 2] -= 2 * width;
                    }

                    positions[i * 2 + 1]++;
                    if (positions[i * 2 + 1] > height) {
                        positions[i * 2 + 1] -= 2 * height;
                    }
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        // The clip limits drawing to the view size, so parts of copies lying outside it are cut
        // off.
        g.setClip(0, 0, width, height);
        if (bgImage != null) {
            // Mode 0 has no positions array and draws the image once from the origin. The other
            // modes draw each copy at its current offset with the same width and height.
            if (scrollMode == 0) {
                DrawUtil.drawTiled(bgImage, 0, 0, width, height, g);
            } else {
                for (byte i = 0; i < (positions.length / 2); i++) {
                    DrawUtil.drawTiled(bgImage, positions[i * 2], positions[i * 2 + 1], width, height, g);
                }
            }
        }
    }
}
