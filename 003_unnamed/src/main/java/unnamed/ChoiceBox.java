/*
 * Cycles through a fixed array of texts with the left and right actions and runs the change task
 * after each step. It paints the label and the current choice between angle marks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One of a list of texts, changed with left and right (2 and 3); the task runs on each change.
 */
public final class ChoiceBox extends Sprite {
	private Task onChange;
	private String[] choices;
	private int selectedIndex;
	private String label;

	public ChoiceBox(int accountId, Task onChange, int style, String[] choices, int selectedIndex, String label) {
		this.onChange = onChange;
		this.choices = choices;
		this.selectedIndex = selectedIndex;
		this.label = label;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getHeight() {
		return Constants.inputFont.getHeight() + 2 * Constants.PADDING;
	}

	public boolean handleKeyPress(int action) {
		// Other actions return false, so the caller can handle them instead.
		if (action != 2 && action != 3) {
			return false;
		}
		// Stepping back adds length - 1 instead of subtracting 1, so the sum stays non-negative
		// before the modulo: with 3 choices, left from 0 gives (0 + 2) % 3 = 2, and right from 2
		// gives 0.
		selectedIndex = (selectedIndex + (action == 3 ? 1 : choices.length - 1)) % choices.length;
		Task.run(onChange);
		return true;
	}

	public void paint(Graphics g, int pass) {
		g.setColor(focused ? Constants.accentColor : Constants.inputTextColor);
		g.setFont(Constants.inputFont);
		g.drawString(label + "< " + choices[selectedIndex] + " >", x + Constants.PADDING, y + Constants.PADDING, Graphics.TOP | Graphics.LEFT);
	}
}
