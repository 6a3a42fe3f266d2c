/*
 * Holds the text, status and detail that a contact-list row paints, filled by bindContact or
 * bindGroup. Kind 3 instead reads the roster's own status on every paint. The focused flag picks
 * the row and text colours. While a non-group row is expanded, its height grows by one small-font
 * line that shows the two-position carousel.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A row of the contact list: a contact (its presence dot and name), a group header, or, of kind
 * 3, the user's own item. Expanded, a contact row is a carousel of its address and its presence.
 */
public final class ContactItem extends Sprite {
	private int accountId;
	private int kind;
	private String text = "";
	private String detail;
	private String status;
	private boolean bold;
	private boolean expanded;
	private int carouselIndex;
	private boolean group;

	public ContactItem(int accountId, int kind) {
		this.accountId = accountId;
		this.kind = kind;
	}

	public void setSelected(boolean selected) {
		focused = selected;
	}

	public void setText(String text, boolean bold) {
		this.text = text;
		this.bold = bold;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * The own item opens and closes the status menu with it.
	 */
	public boolean toggleExpanded() {
		expanded = !expanded;
		// Kind 3 also toggles the account's status menu, so the row and the menu stay in step; the
		// toggle always reports itself as handled.
		if (kind == 3) {
			StatusMenu.getInstance(accountId).toggleExpanded();
		}
		invalidate();
		return true;
	}

	public int getCarouselIndex() {
		return carouselIndex;
	}

	public void setCarouselIndex(int index) {
		carouselIndex = index;
	}

	/**
	 * Left and right (2 and 3) on an expanded contact turn its carousel.
	 */
	public boolean handleKeyPress(int action) {
		if (expanded && !group && kind != 3 && (action == 2 || action == 3)) {
			// With two positions, either key flips the index between 0 (address) and 1 (status).
			carouselIndex = (carouselIndex + 1) % 2;
			invalidate();
			return true;
		}
		return false;
	}

	public void bindContact(Contact contact, boolean top) {
		group = false;
		// The name falls back to the address when the nickname has no text.
		text = TextUtils.hasText(contact.nickname) ? contact.nickname : contact.id;
		detail = contact.id;
		status = contact.status;
		bold = false;
	}

	public void bindGroup(ContactGroup contactGroup) {
		group = true;
		text = (contactGroup.collapsed ? "+ " : "- ") + contactGroup.name;
		// A null status keeps the presence dot off a group header, and the + or - prefix shows
		// whether the group is collapsed.
		status = null;
		bold = true;
	}

	private Font font() {
		return Constants.itemFonts[bold ? 1 : 0];
	}

	public int getHeight() {
		// The line is as tall as the taller of the font and the status icon, plus padding above
		// and below: a 14-pixel font, a 12-pixel icon and 2-pixel padding give 18.
		int line = Math.max(font().getHeight(), Constants.statusIconHeight) + 2 * Constants.itemPaddingVertical;
		return line + (expanded && !group ? Constants.smallFont.getHeight() : 0);
	}

	public void paint(Graphics g, int pass) {
		if (kind == 3) {
			// The own item takes its status from the roster at each paint, so its dot and detail
			// line follow status changes without a new bind.
			status = Engine.getInstance().getAccount(accountId).roster.status;
			detail = status;
		}
		int height = getHeight();
		g.setColor(focused ? Constants.getColor(accountId, 3) : Constants.getColor(accountId, 2));
		g.fillRect(x, y, w, height);
		g.setColor(Constants.itemSeparatorColor);
		g.drawLine(x, y + height - 1, x + w, y + height - 1);
		int left = x + Constants.itemPaddingLeft[group ? 1 : 0];
		int top = y + Constants.itemPaddingVertical;
		if (status != null) {
			// Online is green, offline grey and any other status amber; the dot is 4 pixels
			// smaller than the icon box, and the text starts after the box and the gap.
			g.setColor(status.equals("online") ? 0x00A000 : status.equals("offline") ? 0xA0A0A0 : 0xE0A000);
			g.fillArc(left, top + 2, Constants.statusIconWidth - 4, Constants.statusIconHeight - 4, 0, 360);
			left += Constants.statusIconWidth + Constants.itemIconGap[0];
		}
		g.setColor(focused ? Constants.accentColor : Constants.itemTextColor);
		g.setFont(font());
		g.drawString(text, left, top, Graphics.TOP | Graphics.LEFT);
		if (expanded && !group && detail != null) {
			g.setFont(Constants.smallFont);
			g.setColor(Constants.itemBorderColor);
			// The own item's line shows its status alone; a contact's line shows the address or
			// the status, chosen by the carousel index, between angle marks.
			g.drawString(kind == 3 ? detail : "< " + (carouselIndex == 0 ? detail : status) + " >", left, top + font().getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
