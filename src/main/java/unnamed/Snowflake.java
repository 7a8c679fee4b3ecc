/*
 * Draws a falling grey streak from a random start above the screen, moving it left by xStep and
 * down by yStep on each paint. It respawns once it leaves the screen. All flakes share one Random,
 * created by the first constructor call.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Snowflake extends Actor {

	public Snowflake() {
		if (Snowflake.random == null) {
			Snowflake.random = new Random();
		}
		x = (short) (Math.abs(Snowflake.random.nextInt()) % GameCanvas.screenWidth);
		// The start y is between -(screenHeight - 1) and 0, so new flakes begin above the visible
		// area.
		y = (short) -Math.abs(Snowflake.random.nextInt() % GameCanvas.screenHeight);
	}

	public final void paint(final Graphics graphics) {
		if (visible) {
			graphics.setColor(10066329);
			graphics.drawLine(x, y, x - tailX, y + tailY);
			// The bounds check runs after drawing, so an off-screen position is drawn once before
			// the flake respawns.
			if (x < 0 || x > GameCanvas.screenWidth || y > GameCanvas.screenHeight) {
				x = (short) (Math.abs(Snowflake.random.nextInt()) % GameCanvas.screenWidth);
				y = (short) -Math.abs(Snowflake.random.nextInt() % GameCanvas.screenHeight);
			}
			x -= xStep;
			y += yStep;
		}
	}
	 public byte xStep = 2;
	 public byte yStep = 10;
	 public byte tailX = 5;
	 public byte tailY = 15;
	 public static Random random;

}
