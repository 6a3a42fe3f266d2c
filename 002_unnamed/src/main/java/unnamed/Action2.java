package unnamed;

import java.util.Hashtable;

/**
 * What a command or an item of a server screen does: its type (1 goes back) and the screen or
 * address it targets.
 */
public class Action2 {
	public static final int BACK = 1;
	public int type;
	public String target;

	public final void loadAttributes(String element, Hashtable attributes) {
		String s = (String) attributes.get("type");
		if (s != null)
			type = Integer.parseInt(s);
		s = (String) attributes.get("target");
		if (s != null)
			target = s;
	}
}
