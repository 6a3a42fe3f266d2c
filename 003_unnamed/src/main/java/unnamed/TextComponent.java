package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A block of text inside margins. With autoHeight it is as high as its text; w and h are its
 * outer size, pw and pheight the size inside the margins. halign and valign are 0 for the start,
 * 1 for the centre and 2 for the end. Only lines whose top lies from visibleTop to visibleTop +
 * visibleHeight are drawn.
 */
public class TextComponent extends Sprite {
	public String text;
	public Font font = Constants.defaultFont;
	public int color = Constants.itemTextColor;
	public int pw;
	public int pheight;
	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int marginBottom;
	public boolean autoHeight = true;
	public int halign;
	public int valign;
	public int visibleTop = 0;
	public int visibleHeight = 0x10000;
	/** Set on a text that stands in for content, such as the note of an empty list. */
	public boolean placeholder;

	public void setText(String text) {
		this.text = text;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setAlign(int halign) {
		this.halign = halign;
	}

	public void setMargin(int horizontal, int vertical) {
		marginLeft = marginRight = horizontal;
		marginTop = marginBottom = vertical;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}
}
