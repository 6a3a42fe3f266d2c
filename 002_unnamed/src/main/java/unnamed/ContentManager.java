/*
 * Reads /stations.txt on the first getProvider call and keeps the provider for later calls. Each
 * line is cut at bars into four trimmed fields, which also drops a trailing carriage return.
 * Missing fields become empty strings, and a line whose first field is empty is skipped.
 */
package unnamed;

import java.io.InputStream;

/**
 * Content shipped with the application: the regions, read from /stations.txt, one
 * "name|label|country|group" a line.
 */
public final class ContentManager {
	private static ContentManager instance;
	private StationProvider provider;

	public static ContentManager instance() {
		if (instance == null)
			instance = new ContentManager();
		return instance;
	}

	public final StationProvider getProvider() {
		if (provider == null) {
			provider = new StationProvider();
			try {
				InputStream in = getClass().getResourceAsStream("/stations.txt");
				StringBuffer all = new StringBuffer();
				int c;
				// Each byte becomes one char, so the file is read as Latin-1.
				while ((c = in.read()) >= 0)
					all.append((char) c);
				in.close();
				String text = all.toString();
				int start = 0;
				while (start < text.length()) {
					int end = text.indexOf('\n', start);
					if (end < 0)
						end = text.length();
					String[] f = new String[4];
					int from = start;
					for (int i = 0; i < 4; i++) {
						int bar = text.indexOf('|', from);
						if (bar < 0 || bar > end)
							bar = end;
						f[i] = text.substring(from, bar).trim();
						// Stays at end, so "a|b" yields "a", "b", "", "".
						from = Math.min(bar + 1, end);
					}
					if (f[0].length() > 0)
						provider.add(new Station(f[0], f[1], f[2], f[3]));
					start = end + 1;
				}
			} catch (Exception e) {
			}
		}
		return provider;
	}
}
