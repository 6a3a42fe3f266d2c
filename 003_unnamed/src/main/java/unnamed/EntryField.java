/*
 * A text field that draws its label above the text, reserving the label font's height plus one
 * pixel as the top inset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text field with its label above it.
 */
public final class EntryField extends MultiTapTextField {
	private String label;

	public EntryField(int accountId, int constraints, int capacity, String text, String label, String hint, int mode) {
		super(accountId, capacity, 0, 0);
		this.constraints = constraints;
		// A null text is stored as empty.
		setText(text == null ? "" : text, true);
		setLabel(label);
	}

	/**
	 * The label must not be null; an empty label reserves only the one pixel.
	 */
	public void setLabel(String label) {
		this.label = label;
		insetTop = 1 + (label.length() > 0 ? Constants.inputLabelFont.getHeight() : 0);
	}

	public void setCursor(int position) {
		setCursorPosition(position);
	}

	public void paint(Graphics g) {
		g.setColor(Constants.inputTextColor);
		g.setFont(Constants.inputLabelFont);
		// The label is drawn at the top edge before the field paints.
		g.drawString(label, x + insetLeft + Constants.PADDING, y + 1, Graphics.TOP | Graphics.LEFT);
		super.paint(g);
	}
}
