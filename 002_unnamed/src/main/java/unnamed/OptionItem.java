package unnamed;

/**
 * An option and its value as text.
 */
public class OptionItem {
	public short id;
	public String text;
}
