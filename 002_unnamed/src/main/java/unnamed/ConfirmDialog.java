/*
 * Holds one list entry's content, colours and geometry, and keeps its size in step with its text.
 * Every text change, and every change through setImage, goes through refreshLayout, which wraps
 * the text to the item's width and recomputes the height that paintItem fills. The width comes
 * from the parent screen at construction. Options of a group are chained through children and
 * next, with group pointing back to the owner. copyTo and duplicate carry content and look to a
 * new item, but not that chain.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item of a list screen: text with an optional icon, focusable and selectable, parsed from a
 * screen description or built by the screens. Items of a group (select, radio buttons) hang on
 * children/next. Flags are bit numbers: setFlag(n) sets 1 << n.
 */
public class ConfirmDialog {
	public BaseScreen2 parent;
	public BaseScreen2 listener;
	/**
	 * Holds the constructor's index; the where-to picker compares it with positions in its own
	 * list when an item is selected.
	 */
	public int result;
	public String name = "";
	public String defaultName;
	public short index;
	public boolean persistent;
	public boolean dynamic;
	public Action2 action;
	public DataSource dataSource;
	public ConfirmDialog children;
	public ConfirmDialog next;
	public ConfirmDialog selected;
	public ConfirmDialog group;
	public ConfirmDialog sourceItem;
	public int type;
	public int flags;
	public int selection;
	/**
	 * Colours are 0xRRGGBB ints, as Graphics.setColor takes them.
	 */
	public int backColor = 0xffffff;
	public int foreColor;
	public int focusBgColor = 0x88bb09;
	public int focusTextColor = 0xffffff;
	public int focusFrameColor;
	public int frameColor;
	public int selectedColor = 0x88bb09;
	public int focusColor = 0xffffff;
	public int borderColor;
	public int shadowColor;
	public FontSet itemFont;
	public Image icon;
	public Image[] icons = new Image[2];
	public String[] labels = new String[2];
	public TextBlock layout = new TextBlock((char[]) null, 0);
	/**
	 * A byte, so refreshLayout caps the computed height at 127.
	 */
	public byte height;
	/**
	 * With 0 or 1, refreshLayout computes the height; with a larger value the current height is
	 * kept.
	 */
	public byte fixedHeight;
	public byte rowHeight;
	public int padding = 4;
	public int inset = 6;
	public int textOffset = 3;
	public int iconGap = 6;
	public int iconSpacing;
	public short itemWidth;
	public short left;
	public int centerY;
	public int contentAlignment;
	public boolean checked;
	public boolean checkedState;
	public String[] optionIds = new String[8];
	public int optionIndex = -1;
	public String imageKey;
	public String valueKey;
	public int rows;
	public int indent;
	public int style;
	private boolean active = true;

	/**
	 * A null parent leaves itemWidth at 0, which refreshLayout turns into a wrap width of 1.
	 */
	public ConfirmDialog(BaseScreen2 parent, int index) {
		this.parent = parent;
		this.listener = parent;
		this.result = index;
		this.itemFont = AppSettings.font5;
		if (parent != null)
			itemWidth = (short) parent.getAvailableWidth(false);
	}

	/**
	 * A chooser: a status item showing an image and a text.
	 */
	public ConfirmDialog(BaseScreen2 parent, int status, Image image, String text, int align) {
		// The icon and alignment are set before setText, so the wrap already leaves room for the
		// image.
		this(parent, status);
		icon = image;
		contentAlignment = align;
		setText(text);
	}

	/**
	 * Example: setFlag(9, true) sets 0x200, the bit that refreshLayout checks for font4. The shift
	 * takes bit modulo 32.
	 */
	public final void setFlag(int bit, boolean on) {
		if (on)
			flags |= 1 << bit;
		else
			flags &= ~(1 << bit);
	}

	public final boolean isFlag(int bit) {
		return (flags & (1 << bit)) != 0;
	}

	/**
	 * Uses the same bit test as isFlag, because initType also stores the kind as a flag bit.
	 */
	public final boolean isType(int bit) {
		return isFlag(bit);
	}

	public final void setState(int bit, boolean on) {
		setFlag(bit, on);
	}

	/**
	 * Sets the item's kind; a focusable kind may take the focus.
	 */
	public final void initType(int kind, boolean focusable) {
		// The kind shares the flags int with bit 2, which the next line sets or clears for
		// focusability.
		type = kind;
		setFlag(kind, true);
		setFlag(2, focusable);
	}

	public final void setActive(boolean on) {
		active = on;
	}

	public final boolean isChecked() {
		return checkedState;
	}

	public final boolean defaultChecked() {
		return checked;
	}

	public final void setChecked(boolean on) {
		checkedState = on;
		// Also swaps in the icon and label kept for the new state.
		setSelected(on);
	}

	public final void toggle() {
		setChecked(!checkedState);
	}

	/**
	 * A selected item shows its first icon and label, an unselected one the second.
	 */
	public final void setSelected(boolean on) {
		checkedState = on;
		int i = on ? 0 : 1;
		// An empty slot leaves the current icon or text as it is. Only a label change rewraps;
		// swapping the icon does not call refreshLayout.
		if (icons[i] != null)
			icon = icons[i];
		if (labels[i] != null)
			setText(labels[i]);
	}

	public final String getText() {
		// Returns null when there is no text; otherwise a new String built from the layout's
		// characters.
		return layout.hasText() ? new String(layout.text) : null;
	}

	public void setText(String s) {
		layout.setText(s);
		refreshLayout(true);
	}

	public final void setText(String s, int align) {
		contentAlignment = align;
		setText(s);
	}

	public final void setText(String s, int align, int lines) {
		// maxLines is set before the text so that the wrap applies the limit.
		layout.maxLines = lines;
		setText(s, align);
	}

	public final void setText(int textId, int align, int lines) {
		setText(Strings.get(textId), align, lines);
	}

	public final void setLabel(String s) {
		// Both slots get the same label, so selecting or unselecting keeps this text.
		labels[0] = labels[1] = s;
		setText(s);
	}

	public final Image getImage() {
		return icon;
	}

	public final Image getIcon() {
		return icon;
	}

	public final void setImage(Image img) {
		icon = img;
		refreshLayout(true);
	}

	public final void setIcon(Image img, boolean both) {
		// Unlike setImage, this does not recompute the layout.
		icon = img;
		if (both)
			icons[0] = icons[1] = img;
	}

	public final void setIcon(Image img, int slot) {
		icons[slot] = img;
		icon = img;
	}

	public final void setContent(Image img, int textId, int align) {
		// The icon is set first so that the wrap in setText accounts for its width.
		icon = img;
		setText(Strings.get(textId), align);
	}

	public final void setContent(Image img, String text, int align) {
		icon = img;
		setText(text, align);
	}

	public final void setValue(int textId, int align, int lines) {
		setText(textId, align, lines);
	}

	public final int getStyle(int which) {
		// 0 selects the content alignment; any other value selects style.
		return (which == 0) ? contentAlignment : style;
	}

	public final void addChild(ConfirmDialog child) {
		// Appended at the end of the chain so options keep their document order; each append walks
		// the whole chain.
		child.group = this;
		if (children == null) {
			children = child;
		} else {
			ConfirmDialog last = children;
			while (last.next != null)
				last = last.next;
			last.next = child;
		}
	}

	public ConfirmDialog duplicate() {
		// The copy gets result -1 and so matches no list position.
		ConfirmDialog copy = new ConfirmDialog(parent, -1);
		copyTo(copy);
		return copy;
	}

	public void copyTo(ConfirmDialog d) {
		d.name = name;
		d.type = type;
		d.flags = flags;
		d.action = action;
		d.dataSource = dataSource;
		d.backColor = backColor;
		d.foreColor = foreColor;
		d.focusBgColor = focusBgColor;
		d.focusTextColor = focusTextColor;
		d.focusFrameColor = focusFrameColor;
		d.frameColor = frameColor;
		d.itemFont = itemFont;
		d.icon = icon;
		d.icons[0] = icons[0];
		d.icons[1] = icons[1];
		d.labels[0] = labels[0];
		d.labels[1] = labels[1];
		d.contentAlignment = contentAlignment;
		d.imageKey = imageKey;
		d.valueKey = valueKey;
		d.persistent = persistent;
		d.dynamic = dynamic;
		d.layout.setChars(layout.text);
		// Runs after all fields are copied, so the copy is wrapped and sized with its own width,
		// font and icon.
		d.refreshLayout(true);
	}

	/**
	 * Reads an "item" element of a screen description; the elements inside it come next, through
	 * ScreenManager, as tags (applyTag), texts (applyStringAttribute) and the end (finishItem).
	 */
	public final void loadAttributes(String element, Hashtable attributes) {
		sourceItem = this;
		startTag(element, attributes);
		ScreenManager.setItem(this);
	}

	public void startTag(String tag, Hashtable attributes) {
		// Hashtable order is not defined, but both setText and setImage rewrap, so the final
		// layout fits the text and the icon whichever comes first.
		java.util.Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			applyAttribute(tag, key, (String) attributes.get(key));
		}
	}

	/**
	 * An "action" element gives the item what selecting it does.
	 */
	public void applyTag(String tag, Hashtable attributes) {
		if (tag.equals("action")) {
			// A later action element replaces an earlier one.
			action = new Action2();
			action.loadAttributes(tag, attributes);
		}
	}

	public void applyAttribute(String tag, String key, String value) {
		// Both keys write name, so when both appear the one visited last in Hashtable order wins.
		if (key.equals("name") || key.equals("id")) {
			name = value;
		} else if (key.equals("text")) {
			setText(value);
		} else if (key.equals("img")) {
			setImage(ImageSource.load(value));
		} else if (key.equals("persistent")) {
			// Only "true", in any letter case, makes the item persistent.
			persistent = value.equalsIgnoreCase("true");
		} else if (key.equals("valuekey")) {
			valueKey = value;
			dynamic = true;
		} else if (key.equals("imagekey")) {
			imageKey = value;
			dynamic = true;
		}
	}

	/**
	 * The text of an element inside the item: its own text or image, or the text of the option
	 * (selectoption, radioitem) last added.
	 */
	public void applyStringAttribute(String tag, String data) {
		if (tag.equals("label") || tag.equals("text")) {
			setText(data);
		} else if (tag.equals("img")) {
			setImage(ImageSource.load(data));
		} else if ((tag.equals("selectoption") || tag.equals("radioitem")) && children != null) {
			ConfirmDialog last = children;
			while (last.next != null)
				last = last.next;
			last.setLabel(data);
		}
	}

	public void finishItem(String tag) {
	}

	/**
	 * Wraps the text to the room beside the icon and, unless the height is fixed, sizes the
	 * item to its lines or its icon.
	 */
	public final void refreshLayout(boolean wrap) {
		// Bit 9 (0x200) makes the measurement use font4 instead of the item font; paintItem draws
		// with itemFont.
		FontSet f = ((flags & 0x200) != 0) ? AppSettings.font4 : itemFont;
		if (f == null)
			return;
		// Example: itemWidth 176, inset 6 and a 24-wide icon with iconGap 6 leave 176 - 12 - 30 =
		// 134 pixels a line. The floor of 1 keeps the wrap width positive on narrow items.
		int room = itemWidth - 2 * inset;
		if (icon != null)
			room -= icon.getWidth() + iconGap;
		if (wrap && layout.hasText())
			TextLayout.wrap(layout, f, null, null, layout.maxLines, Math.max(room, 1));
		if (fixedHeight <= 1) {
			// Example: two lines of a 16-pixel font beside a 20-high icon give max(32, 20) + 2 * 4
			// = 40.
			int h = Math.max(layout.lineCount, 1) * f.lineHeight;
			if (icon != null && icon.getHeight() > h)
				h = icon.getHeight();
			h += 2 * padding;
			// Capped because the cast to byte would turn anything above 127 into a negative
			// height.
			height = (byte) Math.min(h, 127);
		}
		centerY = height;
	}

	/**
	 * Coordinates put the item's top at y 0, and h is the height to fill.
	 */
	protected void paintItem(Graphics g, int h, boolean focus) {
		if (focus) {
			g.setColor(focusBgColor);
			g.fillRect(left, 0, itemWidth, h);
		}
		int x = left + inset;
		if (icon != null) {
			// The icon is centred vertically in h, and the text starts after it plus iconGap.
			g.drawImage(icon, x, (h - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			x += icon.getWidth() + iconGap;
		}
		g.setColor(focus ? focusTextColor : foreColor);
		if (layout.layout()) {
			int y = padding;
			// Lines are drawn from y = padding, one lineHeight apart, until paint returns a
			// negative value.
			while (layout.paint(g, itemFont, x, y, Graphics.TOP | Graphics.LEFT) >= 0)
				y += itemFont.lineHeight;
		}
	}
}
