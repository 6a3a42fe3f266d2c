/*
 * Draws the softkey bar under the screen content and passes the softkey actions to its two
 * commands; Screen and PopupScreen place their content above contentBottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The softkey bar at the bottom of a screen: the left and the right command. Action 7 is the left
 * softkey and action 8 the right one.
 */
public final class Layout implements KeyHandler {
	/**
	 * The bar is one menu-font line tall, with menuPaddingTop both above and below it.
	 */
	public static int barHeight = Constants.menuFont.getHeight() + 2 * Constants.menuPaddingTop;
	/**
	 * The bar starts here and runs to the bottom edge of the screen.
	 */
	public static int contentBottom = Constants.screenHeight - barHeight;
	public MenuCommand leftCommand;
	public MenuCommand rightCommand;

	public Layout(MenuCommand leftCommand, MenuCommand rightCommand) {
		this.leftCommand = leftCommand;
		this.rightCommand = rightCommand;
	}

	public boolean handleKeyPress(int action) {
		// Any other action gives null and is left unhandled. A side without a command also returns
		// false.
		MenuCommand command = action == 7 ? leftCommand : action == 8 ? rightCommand : null;
		return command != null && command.execute();
	}

	public void paint(Graphics g) {
		ScreenManager.clipToScreen(g);
		g.setColor(Constants.menuBackgroundColor);
		g.fillRect(0, contentBottom, Constants.screenWidth, barHeight);
		g.setColor(Constants.menuTextColor);
		g.setFont(Constants.menuFont);
		int top = contentBottom + Constants.menuPaddingTop;
		if (leftCommand != null) {
			g.drawString(leftCommand.getLabel(), Constants.menuPaddingLeft, top, Graphics.TOP | Graphics.LEFT);
		}
		if (rightCommand != null) {
			// RIGHT anchoring makes the label end menuPaddingRight pixels from the right edge,
			// whatever its width.
			g.drawString(rightCommand.getLabel(), Constants.screenWidth - Constants.menuPaddingRight, top,
					Graphics.TOP | Graphics.RIGHT);
		}
	}
}
