package unnamed;

/**
 * An item whose text is typed: text is the entered value, query the one to search for.
 */
public class TextBoxItem extends GpsLocationItem {
	public String text;
	public String query;
	public int columns = 20;
	public int offsetY;

	public TextBoxItem(BaseScreen2 parent, int index, int maxLength) {
		super(parent, index);
		if (maxLength > 0)
			columns = maxLength;
	}


	/**
	 * The text shown is the value typed.
	 */
	public void setText(String s) {
		text = query = s;
		super.setText(s);
	}
}
