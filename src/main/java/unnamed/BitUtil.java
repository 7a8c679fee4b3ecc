/*
 * composeTable gives the single Sprite transform equal to applying two in a row, indexed by both
 * transform codes 0 to 7. transform maps a w by h rectangle's top-left corner under a transform
 * into the static point array. That same array is returned and overwritten by every call, so
 * callers must read it before the next call.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class BitUtil {
    public static boolean enabled = true;
    // 两次变换合成后的变换
    public static byte composeTable[][] = {
            { 0, 1, 2, 3, 4, 5, 6, 7
            }, { 1, 0, 3, 2, 5, 4, 7, 6
            }, { 2, 3, 0, 1, 6, 7, 4, 5
            }, { 3, 2, 1, 0, 7, 6, 5, 4
            }, { 4, 6, 5, 7, 0, 2, 1, 3
            }, { 5, 7, 4, 6, 1, 3, 0, 2
            }, { 6, 4, 7, 5, 2, 0, 3, 1
            }, { 7, 5, 6, 4, 3, 1, 2, 0
            }
    };
    
    public static final byte compose(byte[] operations) {
        // Only the first two entries are read, and each must be a transform code from 0 to 7.
        return composeTable[operations[0]][operations[1]];
    }

    public static int point[] = new int[2];
    /**
     * For example, TRANS_ROT180 with x1 2, y1 3, w 10 and h 4 gives (-12, -7). TRANS_NONE and any
     * unknown code fall to default and keep (x1, y1).
     */
    public static final int[] transform(int operation/* 操作符号 */, int x1, int y1, int w, int h) {
        point[0] = x1;
        point[1] = y1;
        switch (operation/* 操作符 */) {
            case Sprite.TRANS_MIRROR_ROT180:
                point[0] = 0 + x1;
                point[1] = 0 - y1 - h;
                break;
            case Sprite.TRANS_MIRROR:
                point[0] = 0 - x1 - w;
                point[1] = y1;
                break;
            case Sprite.TRANS_ROT180:
                point[0] = 0 - x1 - w;
                point[1] = 0 - y1 - h;
                break;
            case Sprite.TRANS_MIRROR_ROT270:
                point[0] = 0 + y1;
                point[1] = 0 + x1;
                break;
            case Sprite.TRANS_ROT90:
                point[0] = 0 - y1 - h;
                point[1] = 0 + x1;
                break;
            case Sprite.TRANS_ROT270:
                point[0] = 0 + y1;
                point[1] = 0 - x1 - w;
                break;
            case Sprite.TRANS_MIRROR_ROT90:
                point[0] = 0 - y1 - h;
                point[1] = 0 - x1 - w;
                break;
            default:
                break;
        }
        return point;
    }
    
}
