package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The navigation MIDlet: shows the splash, then starts the navigation controller on its own
 * thread (PolarisMidlet.run).
 */
public final class NavigatorMidlet extends PolarisMidlet {
	private GameCanvas canvas;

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
			s_paused = false;
			m_theDisplay.setCurrent(canvas);
			if (m_pApp != null)
				callDisconnected();
		}
	}

	protected void initAppSettings() {
		Config.store = m_pStoreManager;
		AppSettings.appName = getAppProperty("MIDlet-Name");
		Tuning.title = AppSettings.appName;
		String zeroLine = getAppProperty("SOUND_TIMING_ZERO_LINE");
		Tuning.durationOffset = (zeroLine == null) ? 1200 : Integer.parseInt(zeroLine.trim());
	}

	protected void initFonts() {
		FontSet small = new FontSet(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		FontSet medium = new FontSet(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		FontSet bold = new FontSet(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		AppSettings.font = AppSettings.font0 = AppSettings.font1 = small;
		AppSettings.font2 = AppSettings.font3 = AppSettings.font5 = AppSettings.font6 = medium;
		AppSettings.font4 = bold;
		AppSettings.defaultFont = AppSettings.valueFont = medium;
		AppSettings.titleFont = AppSettings.primaryFont = bold;
		AppSettings.secondaryFont = medium;
		Tuning.icon = medium;
		canvas.view = medium;
		AppSettings.legacyMode = true;
		Tuning.appName = AppSettings.appName;
	}

	protected void runPolaris() {
		m_pApp = new NavController(this, getAppProperty("MIDlet-Name"));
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
			m_pApp.navigationController.gpsReader = m_pGpsReader;
			m_pApp.navigationController.routeInfo = m_pGpsReader;
		}
		return m_pGpsReader;
	}

	/**
	 * Without a GPS of its own the phone takes a Bluetooth GPS (view 111) when it has Bluetooth.
	 */
	public void goConnectToGps() {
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
		return (platform == null) ? "" : platform;
	}

	public String getDeviceName() {
		return getHandsetType();
	}

	public int fillUniqueIDs(byte[] languages, String[] locales) {
		return 0;
	}

	public void setBackLight(byte state) {
		s_backlightState = state;
		if (state == BACKLIGHT_ON)
			turnBackLightOn();
	}

	public void turnBackLightOn() {
		m_theDisplay.flashBacklight(30000);
	}
}
