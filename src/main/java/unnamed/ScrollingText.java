/*
 * Draws a marquee: text slides left through a clipped window w wide. textPosition_ starts at -w so
 * the text enters from the right edge. Each scroll advances it by offset until it has passed the
 * text's own width, then restarts it number more times.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {

	public ScrollingText(final String text, final short x, final short y,
			final short w, final short offset, final short number,
			final Font font, final int color, final int frameColor) {
		text_ = text;
		x_ = x;
		y_ = y;
		width_ = w;
		offset_ = offset;
		font_ = font;
		number_ = number;
		color_ = color;
		frameColor_ = frameColor;
		textPosition_ = (short) (0 - w);
		customFont = true;
	}

	public final void scroll() {
		// For example, w 100, text width 60 and offset 2 take 80 calls to go from -100 to 60.
		if (textPosition_ < font_.stringWidth(text_)) {
			textPosition_ += offset_;
		} else {
			// Once number_ reaches zero, the text stays scrolled out to the left.
			if (number_ == 0) {
			} else {
				textPosition_ = (short) (0 - width_);
				number_--;
			}
		}
	}

	public final void paint(final Graphics g) {
		// customFont is always set by the constructor, so the DrawUtil outline path is the one
		// taken.
		if (customFont) {
			g.setClip(x_, y_, width_, font_.getHeight());
			DrawUtil.drawText(text_, x_ - textPosition_, y_, color_,
					frameColor_, 0, g);
			g.setClip(0, 0, 500, 500);
		} else {
			g.setClip(x_, y_, width_, font_.getHeight());
			g.setColor(color_);
			g.drawString(text_, x_ - textPosition_, y_, 0);
			g.setClip(0, 0, 500, 500);
		}
	}

	public final void setText(final String text) {
		text_ = text;
		System.out.println(text_);
	}

	private String text_;
	private short x_;
	private short y_;
	private short width_;
	private short offset_;
	private short textPosition_;
	private short number_;
	private Font font_;
	private int color_;
	private int frameColor_;
	private boolean customFont;
}
