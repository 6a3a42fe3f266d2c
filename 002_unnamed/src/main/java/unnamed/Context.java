package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The navigation session: GPS state, the places of the route being planned or followed, the
 * route data from the server and the guidance state.
 */
public class Context {
	public int state;
	public int timeout;
	public long startTime = System.currentTimeMillis();
	public Buffer fix = new Buffer();
	public Buffer gps = fix;
	public GpsSource gpsSource;
	public GpsReader gpsReader;
	public GpsReader locator;
	public LocationTracker navRoute;
	public GpsSource routeInfo;
	public boolean gpsRestart = true;
	public boolean renderReady;
	public int fixCount;
	public int weakFixCount;
	public int countdown;
	public SyncData tracker = new SyncData();
	public SyncData syncData = new SyncData();
	public RouteStep step = new RouteStep();
	public RouteStep lastStep;
	public Timeout mainRoute = new Timeout();
	public Timeout data = mainRoute;
	public Timeout detour;
	public MessageScreen route = new MessageScreen();
	public boolean active;
	public int navMode;
	public int canGoBack;
	public byte routeState;
	public int routeCount;
	public int routeKind;
	public int position;
	public long routeStart;
	public long requestTime;
	public long lastCommandTime;
	public DataSource current = new LocationItem((byte) 16);
	public DataSource fromLocation = current;
	public DataSource toLocation = new LocationItem();
	public DataSource startLocation = current;
	public DataSource currentLocation = current;
	public DataSource destination = toLocation;
	public DataSource pendingFrom;
	public DataSource pendingTo;
	public DataSource requestFrom;
	public DataSource requestTo;
	public DataSource lastStart;
	public DataSource resumeTarget;
	public DataSource resumeFlags;
	public DataSource selected;
	public DataSource primary;
	public DataSource secondary = new LocationItem();
	public Vector errors = new Vector();
	public Vector featureCodes = new Vector();
	public String[] messages = new String[0];
	public boolean basicLevel;
	public boolean modeChanged;
	public boolean hasNotice;
	public String noticeTitle;
	public String noticeText;
	public String pendingText;
	public boolean bufferReady;
	public boolean resetRequested;
	public int[] buffer = new int[16];
	public int bufferLength;
	public AuditRecord segmentLog = new AuditRecord();
	public RouteList trail = new RouteList();
	public Hashtable waypoints = new Hashtable();
	public Cache locationSource = new Cache();
	private Vector history = new Vector();

	/**
	 * Keeps the position of the buffer to go back to.
	 */
	public final void pushBuffer(Buffer b) {
		Buffer copy = new Buffer();
		copy.copyFrom(b);
		history.addElement(copy);
	}

	/**
	 * Takes the GPS position, or else the last kept one; the buffer's kind is 0 when there is
	 * none.
	 */
	public final void popBuffer(Buffer b) {
		if (fixCount > 0) {
			b.reset();
			b.kind = 1;
			b.lat = tracker.x;
			b.lon = tracker.y;
			return;
		}
		if (history.isEmpty()) {
			b.reset();
			return;
		}
		b.copyFrom((Buffer) history.lastElement());
		history.removeElementAt(history.size() - 1);
	}

	/**
	 * Writes the current position and route state for a route request.
	 */
	public final void writeTo(Buffer b) {
		b.store(current);
		b.data = new byte[] { routeState, (byte) routeCount, (byte) routeKind };
	}
}
