/*
 * Abstract MIDlet base that starts the application on its own thread and supplies device hooks.
 * initMidlet checks the emulator property and loads the splash image. startPolaris runs run(),
 * which sleeps briefly, loads parameters, may initialise settings, and sets up character sets and
 * fonts. If syncResources then fails, run stops the MIDlet; otherwise it hands over to runPolaris.
 * Subclasses supply storage, GPS, sound, device identity and backlight, while the other hooks
 * default to empty bodies or fixed values. Locale handling maps microedition.locale to a language
 * index and then to a code found in LanguageList.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;

public abstract class PolarisMidlet extends MIDlet implements Runnable {
	// Possible language codes strings received from the device
	protected static String LANG_ENGLISH_US_STRING = "en-us";
	protected static String LANG_ENGLISH_UK_STRING = "en-gb";
	protected static String LANG_ENGLISH_STRING = "en";
	protected static String LANG_HEBREW_STRING = "he";
	protected static String LANG_FRENCH_STRING = "fr";
	protected static String LANG_GERMAN_STRING = "de";
	protected static String LANG_DOUTCH_STRING = "nl";
	protected static String LANG_SPANISH_STRING = "es";
	protected static String LANG_SPANISH_ES_STRING = "es-es";
	protected static String LANG_SPANISH_MX_STRING = "es-mx";
	protected static String LANG_FINNISH_STRING = "fi";
	protected static String LANG_ITALIAN_STRING = "it";

	protected static final byte CONNECTION_TYPE_CALL = 0;
	protected static final byte CONNECTION_TYPE_URL = 1;
	public static final byte BACKLIGHT_DEVICE = 0;
	public static final byte BACKLIGHT_ON = 1;

	/**
	 * Shared by every instance, and starts as BACKLIGHT_DEVICE.
	 */
	public static byte s_backlightState = BACKLIGHT_DEVICE;

	// Set when the polaris.emulator system property is "true"
	public boolean m_isEmulator = false;

	public boolean m_autoSync = false;

	public String m_soundFileExtension = null;
	public String m_soundContentType = null;

	public boolean m_needPauseCheck = false;

	// Language code chosen by detectLanguage()
	public static String m_tmpCurrentLang;

	// When set, run() does not call initAppSettings()
	protected boolean m_earlyInit = false;

	// Default priorities for the running threads
	public static int TIMER_PRIORITY = 7;
	public static int MAINLOOP_PRIORITY = 5;
	public static int GPS_READER_PRIORITY = 5;
	public static int SOUNDPLAYER_PRIORITY = 5;
	public static int NET_PRIORITY = 4;
	public static int LOGGER_PRIORITY = 4;

	public static final byte TTS_KEY_FORMAT = 1;
	public static final byte TTS_KEY_MP3_QUALITY = 2;
	public static final byte TTS_KEY_MP3_VBR = 3;
	public static final byte TTS_KEY_MP3_BITRATE = 4;
	public static final byte TTS_KEY_MP3_RATE = 7;
	public static final byte TTS_KEY_SAMPLE_RATE = 10;
	public static final String TTS_FORMAT_WAV = "WAV";
	public static final String TTS_FORMAT_MP3 = "MP3";
	public static final String TTS_FORMAT_AMR = "AMR";
	public static final String TTS_FORMAT_QCP = "QCP";
	public static final String TTS_MP3_QUALITY_LOWEST = "1";
	public static final String TTS_MP3_QUALITY_LOW = "2";
	public static final String TTS_MP3_QUALITY_MIDDLE = "3";
	public static final String TTS_MP3_QUALITY_HIGH = "4";
	public static final String TTS_MP3_QUALITY_HIGHEST = "5";
	public static final String TTS_MP3_BIT_RATE_8 = "8";
	public static final String TTS_MP3_BIT_RATE_16 = "16";
	public static final String TTS_MP3_BIT_RATE_32 = "32";
	public static final String TTS_MP3_SAMPLE_RATE_22 = "22050";
	public static final String TTS_MP3_SAMPLE_RATE_16 = "16000";

	// Free memory above which performGC() skips the collection; 0 always
	// collects
	protected int MIN_GC_MEMORY = 0;

	// Keeps reference to the current display
	public Display m_theDisplay;

	protected NavController m_pApp = null;

	// MultiLanguage
	protected DefaultCharset m_pFirstCharset = null;
	protected DefaultCharset m_pSecCharset = null;

	protected GpsReader m_pGpsReader = null;

	protected RecordStore m_pStoreManager = null;
	protected RecordStore m_pResourceStoreManager = null;

	// Sound related data
	protected SoundPlayer m_pSoundPlayer = null;

	protected boolean m_started = false;

	public MessageConnection m_con;

	public static boolean s_paused = false;

	protected Image initMidlet() {
		Image logoImage = null;

		String emulator = System.getProperty("polaris.emulator");

		// Only the exact string "true" turns emulator mode on.
		if ((emulator != null) && (emulator.equals("true") == true)) {
			m_isEmulator = true;
		}
		m_started = true;

		try {
			// A missing or unreadable splash image gives null, and startup carries on.
			logoImage = Image.createImage("/i/splash_screen.png");
		} catch (Exception localException) {
		}

		return logoImage;
	}

	protected void startPolaris() {
		Thread thread = new Thread(this);
		thread.start();
	}

	public void run() {
		try {
			// An interrupted sleep is ignored, and loading continues.
			Thread.sleep(100L);
		} catch (Exception ex) {
		}
		loadMidletParams();

		if (m_earlyInit == false) {
			initAppSettings();
		}
		initCharacterSetAndLanguages();

		initFonts();

		// A failed sync ends the MIDlet without runPolaris ever running.
		if (!syncResources()) {
			notifyDestroyed();
			return;
		}

		runPolaris();
	}

	protected abstract void initAppSettings();

	protected abstract void initFonts();

	protected boolean syncResources() {
		return true;
	}

	public abstract RecordStore getStoreManager();

	public RecordStore getResourceStoreManager() {
		// Defaults to the main store; subclasses may return a separate one.
		return getStoreManager();
	}

	public abstract GpsReader getGPSReader();

	public abstract SoundPlayer getSoundPlayer();

	public abstract String getHandsetType();

	public String getDeviceType() {
		return getHandsetType();
	}

	public abstract String getDeviceName();

	public abstract int fillUniqueIDs(byte[] languages, String[] locales);

	protected void initLanguageAndMenuName() {
		if (m_pFirstCharset != null) {
			m_pFirstCharset.languageCode = "enuk";
			m_pFirstCharset.menuName = "English (UK)";
		}
		if (m_pSecCharset != null) {
			m_pSecCharset.languageCode = "";
			m_pSecCharset.menuName = "";
		}
	}

	protected abstract void runPolaris();

	public String getLanguageCode(boolean isfirst) {
		String ret;
		if (isfirst) {
			// m_pFirstCharset must be set, which initCharacterSetAndLanguages does; the second
			// code falls back to "enuk" when there is no second charset.
			ret = m_pFirstCharset.languageCode;
		} else {
			if (m_pSecCharset == null) {
				ret = "enuk";
			} else {
				ret = m_pSecCharset.languageCode;
			}
		}
		return ret;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		destroyContactLists();
		// Contact lists are torn down first, and m_pApp must be set by this point.
		m_pApp.shutDown(true);
	}

	public long performGC() {
		long start_time = java.lang.System.currentTimeMillis();
		// With MIN_GC_MEMORY at 1000 and 5000 bytes free, this returns 0 without collecting;
		// otherwise it returns the milliseconds spent in System.gc.
		if ((MIN_GC_MEMORY > 0)
				&& (Runtime.getRuntime().freeMemory() > MIN_GC_MEMORY)) {
			return 0;
		}
		java.lang.System.gc();
		long spent_time = java.lang.System.currentTimeMillis() - start_time;

		return spent_time;
	}

	public String getFirmwareVersion() {
		return null;
	}

	public void removeKeyListener() {
	}

	public abstract void setBackLight(byte lightState);

	public abstract void turnBackLightOn();

	public void tunnelAudioToSpeaker() {
	}

	public String getBBInstallationType() {
		return "";
	}

	public void makePhoneCall(String uri, String encoding) {
		// Calls and URLs go through the same dialer thread; only the upgrade connection sets
		// downloadPSDK.
		makePlatformRequest(CONNECTION_TYPE_CALL, uri, encoding, false);
	}

	public void makeURLConnection(String uri, String encoding) {
		makePlatformRequest(CONNECTION_TYPE_URL, uri, encoding, false);
	}

	public void makeUpgradeConnection(String uri, String encoding) {
		makePlatformRequest(CONNECTION_TYPE_URL, uri, encoding, true);
	}

	protected void makePlatformRequest(byte connectionType, String uri,
			String encoding, boolean downloadPSDK) {
		try {
			// Any exception while creating or starting the dialer is swallowed, so callers see no
			// error.
			new PhoneDialer(this, connectionType, uri, downloadPSDK, encoding)
					.start();
		} catch (Exception ex) {
		}
	}

	protected void loadMidletParams() {
	}

	public void goConnectToGps() {
	}

	public byte getTtsValues(byte[] id, String[] ttsID) {
		return 0;
	}

	public void cancelContactsSearch() {
	}

	public void startLoadContacts(ContactsList pList, String text, int id) {
	}

	public void destroyContactLists() {
	}

	public byte getNetworkState() {
		return 0;
	}

	public int getMaxPacketWaitTime() {
		return 1500;
	}

	public RemoteApi getRemoteAPI() {
		return null;
	}

	public void destroyMidlet() {
		super.notifyDestroyed();
	}

	public String getDeviceClipboardText() {
		return null;
	}

	public void listenForIncomingSms() {
		m_pApp.tickAgent();
	}

	public boolean sendEmail(String toAddress, String subject, String body) {
		return false;
	}

	public void callConnected() {
		// A call in progress sets pause mode 1, and callDisconnected sets it back to 0.
		m_pApp.setPauseMode(1);
	}

	public void callDisconnected() {
		m_pApp.setPauseMode(0);
	}

	protected void askPermissions() {
	}

	// Picks the startup language from the device locale when none is set yet
	protected void detectLanguage() {
		// Runs only when no language is set yet; m_tmpCurrentLang must be non-null here.
		if (PolarisMidlet.m_tmpCurrentLang.equals("")) {
			byte lang = getDeviceCurrentLanguage();

			// "enuk" stays when the device language is unknown or its code is missing from
			// LanguageList.
			PolarisMidlet.m_tmpCurrentLang = "enuk";
			if (lang > 0) {
				// Small hack to consider English UK or US correctly.
				if (lang == 10) {
					for (int i = 0; i < LanguageList.codes.length; i++) {
						if ("enuk".equals(LanguageList.codes[i])) {
							// Choose UK
							lang = 2;
							break;
						} else if ("enus".equals(LanguageList.codes[i])) {
							// Choose US
							lang = 1;
							break;
						}
					}
				}

				// The index picks a code from LanguageNames, which is adopted only if LanguageList
				// contains it.
				String localLang = LanguageNames.codes[lang];
				for (int i = 0; i < LanguageList.codes.length; i++) {
					if (localLang.equals(LanguageList.codes[i]) == true) {
						PolarisMidlet.m_tmpCurrentLang = localLang;
						break;
					}
				}
			}
		}
	}

	protected void initCharacterSetAndLanguages() {
		// These compare fixed strings, so the first charset is always a DefaultCharset and the
		// second is always null.
		if ("enuk".equals("he")) {
			m_pFirstCharset = new HebrewCharset();
		} else {
			m_pFirstCharset = new DefaultCharset();
		}

		if ("".equals("")) {
			m_pSecCharset = null;
		} else if ("".equals("he")) {
			m_pSecCharset = new HebrewCharset();
		} else {
			m_pSecCharset = new DefaultCharset();
		}
		// Runs after both charsets exist, because it writes their codes and menu names.
		initLanguageAndMenuName();
	}

	// Maps the device locale to a language index
	public byte getDeviceCurrentLanguage() {
		byte retVal;

		int lang = -1;

		String localeo = "microedition.locale";

		String locale = System.getProperty(localeo);

		String tstr;

		if (locale != null) {

			// Lowercased and trimmed first, so " EN-GB" matches "en-gb" and gives 2.
			tstr = locale.toLowerCase();

			tstr = tstr.trim();

			if (tstr.equals(LANG_ENGLISH_US_STRING)) {

				lang = 1;
			}
			if (tstr.equals(LANG_ENGLISH_UK_STRING)) {

				lang = 2;
			}
			if (tstr.equals(LANG_ENGLISH_STRING)) {

				lang = 10;
			}
			if (tstr.equals(LANG_HEBREW_STRING)) {

				lang = 3;
			}
			if (tstr.equals(LANG_FRENCH_STRING)) {

				lang = 4;
			}
			if (tstr.equals(LANG_GERMAN_STRING)) {

				lang = 5;
			}
			if (tstr.equals(LANG_DOUTCH_STRING)) {

				lang = 6;
			}
			if (tstr.equals(LANG_SPANISH_STRING)
					|| tstr.equals(LANG_SPANISH_ES_STRING)
					|| tstr.equals(LANG_SPANISH_MX_STRING)) {

				lang = 7;
			}
			if (tstr.equals(LANG_FINNISH_STRING)) {

				lang = 8;
			}
			if (tstr.equals(LANG_ITALIAN_STRING)) {

				lang = 9;
			}
		}

		// A missing or unmatched locale gives 10, the same index as plain English.
		if (lang == -1) {
			lang = 10;
		}

		retVal = (byte) lang;
		return retVal;
	}

	// Chooses the server URL from the SMSC number prefix, falling back to
	// Param-Server
	protected String selectURL() {
		String result = null;

		String smsc = System.getProperty("wireless.messaging.sms.smsc");

		// Server URLs from the application descriptor
		String urlSec = getAppProperty("Param-Server");
		String urlUK = getAppProperty("Param-Server-UK");
		String urlFR = getAppProperty("Param-Server-FR");

		// An SMSC starting "+33" picks Param-Server-FR and "+44" picks Param-Server-UK when that
		// property exists; "+44…" with no UK entry falls back to Param-Server.
		if (smsc != null && smsc.startsWith("+33") && (urlFR != null)) {
			result = urlFR;
		} else if (smsc != null && smsc.startsWith("+44") && (urlUK != null)) {
			result = urlUK;
		} else {
			new StringBuffer().append("Prefix ").append(
					"doesn't match to URL, ").append("using ").append(urlSec)
					.append(" as default").toString();
		}
		// The result is still null when Param-Server is absent as well.
		if (result == null) {
			result = urlSec;
		}
		return result;
	}
}
