package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class TextUtils {
	public static boolean hasText(String text) {
		return text != null && text.length() > 0;
	}

	/**
	 * Formats a time as HH:MM, or returns null when there is none (0).
	 */
	public static String formatTime(long time) {
		if (time <= 0) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
	}
}
