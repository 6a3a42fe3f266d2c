package unnamed;

import java.util.Hashtable;

/**
 * Told the elements of a screen description as ScreenManager reads them.
 */
public interface ScreenListener {
	void parseElement(String element, Hashtable attributes);

	void parseAttribute(String name, String value);

	void onScreenEvent(String endTag);

	void onIdle();
}
