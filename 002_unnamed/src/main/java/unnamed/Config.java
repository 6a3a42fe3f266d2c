/*
 * Holds the application settings as static fields and saves them, with the Flags preferences and
 * the last position, as one serialized record. saveConfig loads the stored record once per run,
 * then marks the settings changed and calls flush. flush serializes the fields with
 * DataOutputStream and writes them, and load reads them back with DataInputStream. Both walk the
 * same field order, so a field added to one must be added at the same place in the other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Settings kept across runs in the "config" store, the preferences of Flags with them.
 */
public final class Config {
	public static String deviceName;
	public static String serverUrl;
	public static boolean serverUrlSet;
	public static String versionString = "1.0";
	public static int launchCount;
	public static int soundLevel = 3;
	public static boolean summerTime;
	public static boolean muted;
	public static boolean allowConnectErrors;
	public static int featureFlags;
	public static int optionFlags;
	public static byte defaultState;
	public static int soundLead = 5;
	public static int minSpeed = 2;
	public static int speedBandWidth = 10;
	public static int canvasMode;
	public static int canvasStyle;
	public static int mapScale = 1;
	public static int routeOptions;
	public static boolean simulation;
	public static boolean periodicRescan;
	public static boolean liveUpdates;
	public static int backlightMode;
	public static int turnHintMode;
	public static SyncData lastPosition = new SyncData();
	public static boolean positionChanged;
	public static boolean extendedMenu;
	public static boolean nightMode;
	public static boolean gpsOn = true;
	public static boolean settingsChanged;
	public static int navigationMode;

	/**
	 * Navigation mode 1 maps to view 401; any other value maps to 400.
	 */
	public static int navigationViewId() {
		return navigationMode == 1 ? 401 : 400;
	}

	/**
	 * Only marks the change; the mode reaches the store at the next flush.
	 */
	public static void saveMode(int mode) {
		navigationMode = mode;
		settingsChanged = true;
	}

	/**
	 * Loads the stored settings the first time and writes them back.
	 */
	public static void saveConfig() {
		// A later load would overwrite settings changed in memory with the stored values, so load
		// runs on the first call only.
		if (!loaded) {
			loaded = true;
			load();
		}
		// Forces a write even when no change was marked.
		settingsChanged = true;
		flush();
	}

	/**
	 * Writes the settings when they changed; true when something was written.
	 */
	public static boolean flush() {
		// Either flag causes the whole record to be rewritten, because every field is kept in the
		// one record.
		if (!settingsChanged && !positionChanged)
			return false;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// writeUTF cannot take null, so unset strings are stored as empty strings, and after a
			// load they come back as empty rather than null.
			out.writeUTF(serverUrl == null ? "" : serverUrl);
			out.writeUTF(deviceName == null ? "" : deviceName);
			out.writeInt(soundLevel);
			out.writeBoolean(muted);
			out.writeBoolean(nightMode);
			out.writeBoolean(gpsOn);
			out.writeBoolean(simulation);
			out.writeInt(backlightMode);
			out.writeInt(navigationMode);
			// Only the x and y of the last position are kept.
			out.writeInt(lastPosition.x);
			out.writeInt(lastPosition.y);
			out.writeInt(Flags.choiceIndex);
			out.writeInt(Flags.displayMode);
			out.writeInt(Flags.unitMode);
			out.writeInt(Flags.detailLevel);
			out.writeInt(Flags.optionMask);
			out.writeInt(Flags.filterMask);
			out.writeBoolean(Flags.extraEnabled);
			out.writeBoolean(Flags.primaryEnabled);
			out.writeBoolean(Flags.secondaryEnabled);
			out.writeBoolean(Flags.itemEnabled);
			out.writeBoolean(Flags.exportEnabled);
			byte[] data = bytes.toByteArray();
			// The second argument is true here and false in load, where a null entry means nothing
			// is stored yet.
			RecordEntry entry = store.openEntry("config", true);
			// With an empty entry the data goes through the plain write; otherwise it is written
			// at record 1, the same record load reads.
			if (entry.size() == 0)
				entry.write(data, 0, data.length);
			else
				entry.write(1, data, 0, data.length);
			entry.close();
		} catch (Exception e) {
			return false;
		}
		// Cleared only after the entry has been written and closed without an exception.
		settingsChanged = false;
		positionChanged = false;
		return true;
	}

	private static void load() {
		try {
			RecordEntry entry = store.openEntry("config", false);
			if (entry == null)
				return;
			byte[] data = entry.read(1);
			entry.close();
			// Reads in exactly the order flush writes. With a shorter record the first failing
			// read ends the load, since the exception is dropped, and every field after it keeps
			// its current value.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			serverUrl = in.readUTF();
			deviceName = in.readUTF();
			soundLevel = in.readInt();
			muted = in.readBoolean();
			nightMode = in.readBoolean();
			gpsOn = in.readBoolean();
			simulation = in.readBoolean();
			backlightMode = in.readInt();
			navigationMode = in.readInt();
			lastPosition.x = in.readInt();
			lastPosition.y = in.readInt();
			Flags.choiceIndex = in.readInt();
			Flags.displayMode = in.readInt();
			Flags.unitMode = in.readInt();
			Flags.detailLevel = in.readInt();
			Flags.optionMask = in.readInt();
			Flags.filterMask = in.readInt();
			Flags.extraEnabled = in.readBoolean();
			Flags.primaryEnabled = in.readBoolean();
			Flags.secondaryEnabled = in.readBoolean();
			Flags.itemEnabled = in.readBoolean();
			Flags.exportEnabled = in.readBoolean();
		} catch (Exception e) {
		}
	}

	/**
	 * While this is null, flush fails inside its try and returns false, and load leaves the
	 * defaults as they are.
	 */
	public static RecordStore store;
	/**
	 * Set by saveConfig so that load runs at most once.
	 */
	private static boolean loaded;
}
