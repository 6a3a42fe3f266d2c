package unnamed;

import java.util.Hashtable;

/**
 * The state handed to the next server screen: its name and the values collected.
 */
public class ScreenState {
	public int count;
	public String name;
	public Hashtable values = new Hashtable();
}
