package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The choice of the user's own presence, under the own item. It shows while expanded; select
 * (6) takes the presence shown and sends it to the server.
 */
public final class StatusMenu extends Sprite {
	private static final String[] STATUSES = {"online", "away", "busy", "offline"};
	private static StatusMenu[] instances = new StatusMenu[Device.getCommunityCount()];
	private int accountId;
	private int choice;

	private StatusMenu(int accountId) {
		this.accountId = accountId;
		visible = false;
	}

	public static synchronized StatusMenu getInstance(int accountId) {
		if (instances[accountId] == null) {
			instances[accountId] = new StatusMenu(accountId);
		}
		return instances[accountId];
	}

	/**
	 * Closing the list (false) hides it.
	 */
	public void setActive(boolean active) {
		if (!active) {
			visible = false;
		}
	}

	/**
	 * Opening it shows the user's presence first.
	 */
	public void toggleExpanded() {
		visible = !visible;
		for (int i = 0; i < STATUSES.length; i++) {
			if (STATUSES[i].equals(Engine.getInstance().getAccount(accountId).roster.status)) {
				choice = i;
			}
		}
		invalidate();
	}

	public int getHeight() {
		return Constants.defaultFont.getHeight() + 2 * Constants.itemPaddingVertical;
	}

	/**
	 * Left and right (2 and 3) go through the presences; select (6) sets the one shown.
	 */
	public boolean handleKeyPress(int action) {
		if (action == 2 || action == 3) {
			choice = (choice + (action == 3 ? 1 : STATUSES.length - 1)) % STATUSES.length;
			invalidate();
			return true;
		}
		if (action == 6) {
			Session session = AppController.getSession(accountId);
			SessionRequest request = session.newRequest("status");
			request.setArgs(new Object[] {STATUSES[choice]}, 0);
			if (RequestDispatcher.getInstance().send(request, true) != null) {
				session.contacts.status = STATUSES[choice];
			}
			else {
				session.showRefusal();
			}
			ContactListScreen.getInstance(accountId).handleCommand("Select");
			return true;
		}
		return false;
	}

	public void paint(Graphics g, int pass) {
		g.setColor(Constants.getColor(accountId, focused ? 3 : 2));
		g.fillRect(x, y, w, getHeight());
		g.setColor(focused ? Constants.accentColor : Constants.itemTextColor);
		g.setFont(Constants.defaultFont);
		g.drawString("< " + STATUSES[choice] + " >", x + Constants.itemTextLeft, y + Constants.itemPaddingVertical, Graphics.TOP | Graphics.LEFT);
	}
}
