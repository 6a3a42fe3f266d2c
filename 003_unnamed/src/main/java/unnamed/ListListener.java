package unnamed;

/**
 * Feeds a ContactMenu: how many rows there are, and the two items it draws them with, the selected
 * row with the top item and every other row with the bottom item.
 */
public interface ListListener {
	int getContactCount();

	Sprite getTopSprite();

	Sprite getBottomSprite();

	/**
	 * Binds row itemIdx to the top item (the selected row) or the bottom item.
	 */
	void setItemState(int itemIdx, boolean top);

	/**
	 * Select (6) on row itemIdx; returns true when the list changed.
	 */
	boolean handleSelect(int itemIdx);
}
