/*
 * The first startApp shows the splash image on a canvas and calls startPolaris; later calls resume
 * after a pause. runPolaris builds the NavController, loads the resource index, opens the cached
 * loader and attaches the views. getGPSReader writes into m_pApp's navigation controller, so the
 * app must exist before it is called. pauseApp and startApp bracket a phone call through
 * callConnected and callDisconnected. Contacts are searched on a worker thread that stops once
 * contactsSearch no longer points to it.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

/**
 * The navigation MIDlet: shows the splash, then starts the navigation controller on its own
 * thread (PolarisMidlet.run).
 */
public final class NavigatorMidlet extends PolarisMidlet {
	private GameCanvas canvas;
	private PIMList contacts;
	private volatile Thread contactsSearch;

	public NavigatorMidlet() {
		m_pStoreManager = new RecordStore();
		m_soundFileExtension = ".wav";
		m_soundContentType = "audio/x-wav";
	}

	protected void startApp() {
		m_theDisplay = Display.getDisplay(this);
		if (!m_started) {
			Image splash = initMidlet();
			canvas = new GameCanvas();
			canvas.showImage(splash);
			m_theDisplay.setCurrent(canvas);
			startPolaris();
		} else {
			// A resume clears the pause flag, shows the same canvas again and restarts only a
			// datagram reader; callDisconnected runs only once the app exists.
			s_paused = false;
			m_theDisplay.setCurrent(canvas);
			if (m_pGpsReader instanceof DatagramReceiver)
				((DatagramReceiver) m_pGpsReader).start(GPS_READER_PRIORITY);
			if (m_pApp != null)
				callDisconnected();
		}
	}

	protected void initAppSettings() {
		Config.store = m_pStoreManager;
		AppSettings.appName = getAppProperty("MIDlet-Name");
		Tuning.title = AppSettings.appName;
		String zeroLine = getAppProperty("SOUND_TIMING_ZERO_LINE");
		// With no property the offset is 1200; a value that is not a number throws
		// NumberFormatException here.
		Tuning.durationOffset = (zeroLine == null) ? 1200 : Integer.parseInt(zeroLine.trim());
	}

	protected void initFonts() {
		FontSet small = new FontSet(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		FontSet medium = new FontSet(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		FontSet bold = new FontSet(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		// Only three font sets are built (small, plain medium and bold medium), and every font
		// slot refers to one of them.
		AppSettings.font = AppSettings.font0 = AppSettings.font1 = small;
		AppSettings.font2 = AppSettings.font3 = AppSettings.font5 = AppSettings.font6 = medium;
		AppSettings.font4 = bold;
		AppSettings.defaultFont = AppSettings.valueFont = medium;
		AppSettings.titleFont = AppSettings.primaryFont = bold;
		AppSettings.secondaryFont = medium;
		Tuning.icon = medium;
		// This needs the canvas, which startApp creates before startPolaris runs.
		canvas.view = medium;
		AppSettings.legacyMode = true;
		Tuning.appName = AppSettings.appName;
	}

	protected void runPolaris() {
		m_pApp = new NavController(this, getAppProperty("MIDlet-Name"));
		// The resource index is loaded before the cached loader opens and before the views are
		// attached.
		new ResourceLoader(m_pStoreManager).loadIndex();
		new CachedResourceLoader(m_pStoreManager).open();
		m_pApp.attachViews(canvas, new ViewRegistry());
		m_pApp.startApp();
	}

	/**
	 * The phone pauses the MIDlet for a call: guidance goes quiet until it is resumed.
	 */
	protected void pauseApp() {
		s_paused = true;
		if (m_pApp != null)
			callConnected();
	}

	public RecordStore getStoreManager() {
		return m_pStoreManager;
	}

	/**
	 * The phone's GPS (JSR-179) when it has one, else NMEA packets on UDP port 5002.
	 */
	public GpsReader getGPSReader() {
		if (m_pGpsReader == null) {
			LocationTracker tracker = new LocationTracker(false, false);
			tracker.start(0);
			if (tracker.isAvailable()) {
				m_pGpsReader = tracker;
			} else {
				DatagramReceiver receiver = new DatagramReceiver();
				receiver.start(GPS_READER_PRIORITY);
				m_pGpsReader = receiver;
			}
			// The same reader becomes both gpsReader and routeInfo; this happens only on the first
			// call, and later calls return the cached reader.
			m_pApp.navigationController.gpsReader = m_pGpsReader;
			m_pApp.navigationController.routeInfo = m_pGpsReader;
		}
		return m_pGpsReader;
	}

	/**
	 * Without a GPS of its own the phone takes a Bluetooth GPS (view 111) when it has Bluetooth.
	 */
	public void goConnectToGps() {
		// View 111 is queued before the thread calls onShown(true) on its screen, off the calling
		// thread; a phone with a LocationTracker reader, or one without Bluetooth, gets
		// showLoadError instead.
		if (!(m_pGpsReader instanceof LocationTracker) && BluetoothModel.isAvailable()) {
			final BluetoothModel model = (BluetoothModel) m_pApp.getView(111);
			m_pApp.enqueueAction(111);
			new Thread() {
				public void run() {
					((BluetoothScreen) m_pApp.getAction(111, model)).onShown(true);
				}
			}.start();
		} else {
			m_pApp.showLoadError();
		}
	}

	public SoundPlayer getSoundPlayer() {
		if (m_pSoundPlayer == null)
			m_pSoundPlayer = new SoundPlayer(m_soundContentType);
		return m_pSoundPlayer;
	}

	public String getHandsetType() {
		String platform = System.getProperty("microedition.platform");
		// An empty string stands in for a missing platform property, so callers never get null.
		return (platform == null) ? "" : platform;
	}

	public String getDeviceName() {
		return getHandsetType();
	}

	public int fillUniqueIDs(byte[] languages, String[] locales) {
		// No ids are filled in, and 0 is always returned.
		return 0;
	}

	public void setBackLight(byte state) {
		s_backlightState = state;
		if (state == BACKLIGHT_ON)
			turnBackLightOn();
	}

	public void turnBackLightOn() {
		// One flash lasts 30 seconds; only BACKLIGHT_ON triggers it, and other states are just
		// stored.
		m_theDisplay.flashBacklight(30000);
	}

	/**
	 * Searches the phone's contacts (JSR-75) for the text on a thread of its own: each one with an
	 * address goes to the list, with the id of the search. The contact list stays open.
	 */
	public void startLoadContacts(final ContactsList pList, final String text, final int id) {
		// Assigning a new thread makes any earlier search stop at its next loop check, because
		// each search goes on only while it is the current one.
		contactsSearch = new Thread() {
			public void run() {
				try {
					// The list opens read-only on the first search and is reused until
					// destroyContactLists closes it.
					if (contacts == null)
						contacts = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
					Enumeration found = contacts.items(text);
					while (contactsSearch == this && found.hasMoreElements()) {
						Contact contact = (Contact) found.nextElement();
						// A contact is added only when it has both a formatted name and an
						// address, and the first value of each is used.
						if (contact.countValues(Contact.FORMATTED_NAME) > 0 && contact.countValues(Contact.ADDR) > 0)
							pList.addContact(contact.getString(Contact.FORMATTED_NAME, 0),
									address(contact.getStringArray(Contact.ADDR, 0)), id);
					}
				} catch (Exception e) {
				}
			}
		};
		contactsSearch.start();
	}

	/**
	 * Street, town and postal code, as far as the contact has them.
	 */
	private static String address(String[] fields) {
		String street = fields[Contact.ADDR_STREET];
		String town = fields[Contact.ADDR_LOCALITY];
		String code = fields[Contact.ADDR_POSTALCODE];
		// With street S, town T and code P the result is "S, T P"; with only town and code it is
		// "T P"; with none of them it is empty.
		String s = (street == null) ? "" : street;
		if (town != null)
			s += ((s.length() > 0) ? ", " : "") + town;
		if (code != null)
			s += ((s.length() > 0) ? " " : "") + code;
		return s;
	}

	public void cancelContactsSearch() {
		// Clearing the field is enough to stop the worker before its next contact.
		contactsSearch = null;
	}

	public void destroyContactLists() {
		cancelContactsSearch();
		try {
			if (contacts != null)
				contacts.close();
		} catch (Exception e) {
		}
		// The field is cleared even when close fails, so the next search opens a fresh list.
		contacts = null;
	}
}
