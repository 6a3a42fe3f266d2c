package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The tabs of the open chats of an account, in the chat screen's header; a chat with unread
 * messages is marked '*'. Left and right move to the previous and the next chat. It is also its own tab list and its own slide animator.
 */
public final class ChatTabs extends Sprite implements CommandListener {
	private static ChatTabs[] instances = new ChatTabs[Device.getCommunityCount()];
	private static boolean showing;
	private int accountId;
	private int selectedTab;
	private boolean highlighted;
	private boolean needsUpdate;
	private boolean hasUnread;
	private Hashtable screens = new Hashtable();

	private ChatTabs(int accountId) {
		this.accountId = accountId;
	}

	public static synchronized ChatTabs getInstance(int accountId) {
		if (instances[accountId] == null) {
			instances[accountId] = new ChatTabs(accountId);
		}
		return instances[accountId];
	}

	public static boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean show) {
		showing = show;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
		invalidate();
	}

	public void setHasUnread(boolean hasUnread) {
		this.hasUnread = hasUnread;
	}

	public ChatTabs getTabList() {
		return this;
	}

	public ChatTabs getAnimator() {
		return this;
	}

	private Vector tabs() {
		Conversations.getInstance();
		return Conversations.open[accountId];
	}

	void select(Contact contact) {
		selectedTab = tabs().indexOf(contact);
	}

	/**
	 * The chat screen of the contact, made on first use.
	 */
	ChatScreen getScreen(Contact contact) {
		ChatScreen screen = (ChatScreen) screens.get(contact.id);
		if (screen == null) {
			screen = new ChatScreen(accountId, contact);
			screens.put(contact.id, screen);
		}
		return screen;
	}

	/**
	 * The chat screen open with the contact, or null.
	 */
	ChatScreen findScreen(String contactId) {
		return (ChatScreen) screens.get(contactId);
	}

	public boolean selectPrevious() {
		if (selectedTab > 0) {
			selectedTab--;
			return true;
		}
		return false;
	}

	public boolean selectNext() {
		if (selectedTab + 1 < tabs().size()) {
			selectedTab++;
			return true;
		}
		return false;
	}

	public void openSelected() {
		ChatManager.getInstance().open((Contact) tabs().elementAt(selectedTab), accountId);
	}

	/**
	 * The open chats as a carousel; the one it stops at opens.
	 */
	public Overlay getOverlay() {
		Vector tabs = tabs();
		MenuItem[] items = new MenuItem[tabs.size()];
		for (int i = 0; i < items.length; i++) {
			Contact contact = (Contact) tabs.elementAt(i);
			items[i] = new MenuItem(new MenuCommandListener(contact.id, this), TextUtils.hasText(contact.nickname) ? contact.nickname : contact.id);
		}
		Overlay overlay = new Overlay();
		overlay.setItems(items);
		return overlay;
	}

	/**
	 * Opens the chat with the contact the command names.
	 */
	public void handleCommand(Object contactId) {
		Vector tabs = tabs();
		for (int i = 0; i < tabs.size(); i++) {
			if (((Contact) tabs.elementAt(i)).id.equals(contactId)) {
				selectedTab = i;
				openSelected();
			}
		}
	}

	/**
	 * Direction 1 slides to the next chat, 2 to the previous.
	 */
	public void slide(int direction) {
		invalidate();
	}

	public int getHeight() {
		return tabs().size() > 1 ? Constants.tabFonts[0].getHeight() + Constants.tabPaddingBottom[0] : 0;
	}

	public void paint(Graphics g, int pass) {
		Vector tabs = tabs();
		if (tabs.size() < 2) {
			return;
		}
		int left = x;
		g.setFont(Constants.tabFonts[0]);
		for (int i = 0; i < tabs.size(); i++) {
			Contact contact = (Contact) tabs.elementAt(i);
			String label = (TextUtils.hasText(contact.nickname) ? contact.nickname : contact.id)
					+ (Engine.getInstance().getAccount(accountId).roster.unreadCounter.get(contact.id) > 0 ? " *" : "");
			int width = g.getFont().stringWidth(label) + Constants.tabPaddingLeft[0] + Constants.tabPaddingRight[0];
			int tab = i == selectedTab ? 1 : 0;
			g.setColor(Constants.tabBackgroundColors[tab]);
			g.fillRect(left, y, width, getHeight());
			g.setColor(Constants.tabTextColors[tab]);
			g.drawString(label, left + Constants.tabPaddingLeft[0], y, Graphics.TOP | Graphics.LEFT);
			left += width;
		}
	}
}
