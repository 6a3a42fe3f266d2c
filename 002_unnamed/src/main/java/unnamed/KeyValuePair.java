package unnamed;

import java.util.Hashtable;

/**
 * A named value of a screen's state or parameters; type 1 is a Boolean, 4 a String, 5 another
 * object.
 */
public class KeyValuePair {
	public String key;
	public Object value;
	public int type;

	/**
	 * Reads a "screenparameter" element: name, value and type.
	 */
	public final void loadAttributes(Hashtable attributes) {
		key = (String) attributes.get("name");
		value = attributes.get("value");
		String t = (String) attributes.get("type");
		type = (t == null) ? 4 : Integer.parseInt(t);
		if (type == 1 && value != null)
			value = new Boolean("true".equalsIgnoreCase((String) value));
	}
}
