/*
 * Requests a page list from the server, parses it into entries and lets the user route to one page
 * before a server-given timeout clears the list. sendRequest sends a request with this object as
 * callback, loadData fills entries and schedules callbackTask, and onRequestData attaches images
 * to entries by id and refreshes screen 405. selectEntry, selectFirst, handleAction, onBack and
 * onExpired can each call reset, which empties entries; some of these paths lock on this while
 * doing so.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ServerDataLoader extends BaseScreen3 implements ApplicationHost, Stoppable{
	
		private RequestBuilder pendingRequest;
		
		public static int MODE_OFF = 0;
		
		public static int MODE_MANUAL = 1;
		
		public static int MODE_AUTO = 2;
		
		public PageEntry[] entries;
		
		/**
		 * Absolute expiry in milliseconds; it keeps -1, or its previous value, when a payload's
		 * timeout is not positive.
		 */
		public long expireTime = -1L;
		
		private short sessionId = 0;
		
		private int level = 0;
		
		private TimerHandle callbackTask;
		
		public int pageIndex = 0;
		
		public int pageSize = 0;
		
		public boolean failed = false;
		
		public int mode = 0;
		
		public ServerDataLoader(int id, NavController host) {
			super(405, host);
			callbackTask = new TimerHandle(0);
			reset();
		}
		
		public final void reset() {
			entries = null;
			pendingRequest = null;
		}
		
		public final void loadData(byte[] data)
		throws IOException {
			// entries stays null until the whole payload parses, so a payload that throws leaves
			// no partial list, and one of no pages leaves none
			entries = null;
			DataInputStream stream;
			int timeout;
			// the timeout arrives in seconds
			if ((timeout = (stream = new DataInputStream(new ByteArrayInputStream(data))).readInt() * 1000) > 0) {
				expireTime = System.currentTimeMillis() + timeout;
			}
			sessionId = stream.readShort();
			level = stream.readInt();
			stream.readInt();
			System.currentTimeMillis();
			// readByte is signed, so the count is at most 127; a negative count is rejected.
			int count = stream.readByte();
			if (count < 0) {
				throw new IOException("invalid page count");
			}
			PageEntry[] pages = new PageEntry[count];
			for (int index = 0; index < pages.length; ++index) {
				byte pageId = stream.readByte();
				// Ids must be distinct and below the count, so every slot ends up filled and later
				// loops read current[i] without null checks.
				if (pageId < 0 || pageId >= pages.length || pages[pageId] != null) {
					throw new IOException("invalid page id");
				}
				(pages[pageId] = new PageEntry()).read(stream);
			}
			if (count > 0) {
				entries = pages;
			}
			if (timeout > 0) {
				Timers.schedule(callbackTask, this, timeout + 5000);
			}
		}
		
		public final void sendRequest() {
			failed = false;
			pendingRequest = new RequestBuilder();
			pendingRequest.setup(pageIndex, pageSize, Flags.displayMode);
			super.host.getConnector().send(pendingRequest, this, 50);
		}
		
		public final void onRequestData(PersistentRecord request, byte result, byte[] data) {
			// Only result 9 carries an image; other results are ignored. The leading int and the
			// short after the id are read and dropped.
			if (result == 9) {
				pendingRequest = null;
				CachedImageData cached = new CachedImageData();
				try {
					DataInputStream stream;
					(stream = new DataInputStream(new ByteArrayInputStream(data))).readInt();
					byte id = stream.readByte();
					stream.readShort();
					cached.readFrom(stream, false);
					// entries is scanned under the same lock that unregister and handleAction hold,
					// on a local copy so a reset of the field does not null the array mid-use
					synchronized (this) {
						PageEntry[] current;
						if (null != (current = entries)) {
							int length = current.length;
							for (int i = 0; i < length; ++i) {
								if (current[i].id == id) {
									current[i].image = cached;
									super.host.getAction(405, (BaseScreen3)null).refresh();
									break;
								}
							}
						}
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		public final void onRequestError(PersistentRecord request, byte result, String message) {
			failed = true;
			super.host.popIfCurrent(405);
		}
		
		public final void onRequestDone(PersistentRecord request) {
		}
		
		public final void onIdle() {
		}
		
		public final void selectEntry(byte index) {
			if (mode != 0) {
				super.host.hasPendingItem(1);
			}
			PageEntry[] current;
			if (null != (current = entries)) {
				Timers.cancel(callbackTask);
				PageEntry page;
				// index must lie within entries; an entry with flag bit 1 set is not confirmed,
				// but the list is still cleared.
				if (((page = current[index]).flags & 1) == 0) {
					confirmEntry(page, mode == MODE_AUTO);
				}
				reset();
			} else if (mode == MODE_AUTO) {
				super.host.showMessage((String)null, Strings.get(111), 3);
			}
		}
		
		public final boolean selectFirst() {
			boolean result = false;
			PageEntry[] current;
			if (null != (current = entries)) {
				result = true;
				// Confirms the first page silently whatever the mode.
				confirmEntry(current[0], true);
				Timers.cancel(callbackTask);
				reset();
			}
			return result;
		}
		
		private void confirmEntry(PageEntry page, boolean silent) {
			RouteController navigator;
			(navigator = super.host.getNavigator()).route.set(page.target);
			if (!silent) {
				super.host.showDialog(super.host.getNavigator(), Strings.get(128));
			}
			navigator.requestState(page.id, (byte)6, silent);
		}
		
		public final synchronized void unregister() {
			if (null != entries) {
				// A pending list makes the host enqueue this loader under view 405; with no list
				// nothing happens.
				super.host.enqueueWithView(405, this);
			}
		}
		
		protected final boolean sendOptions() {
			// Example: level 0 gives ids 14, 29, 10, 38 and level 15 gives 14, 30, 32, 38; the
			// third id rises by one per band of ten, from 31 at levels 1 to 10 up to 37 above 60.
			int base = (level <= 0 ? 29 : 30);
			// the third entry depends on the level range
			int[] resources = new int[] { 14, base, (level <= 0) ? 10 : ((level <= 10) ? '\u001f' : ((level <= 20) ? ' ' : ((level <= 30) ? '!' : ((level <= 40) ? '\"' : ((level <= 50) ? '#' : ((level <= 60) ? '$' : '%')))))), '&' };
			for (int i = 0; i < resources.length; ++i) {
				resources[i] = ResourceConfig.resolve(resources[i]);
			}
			return super.host.playSoundArray(resources, resources.length, 0);
		}
		
		public final synchronized boolean handleAction(int key) {
			reset();
			return false;
		}
		
		public final void onExpired(int id) {
			// Clears only when a list is present and id equals the sessionId read by the latest
			// loadData.
			if (null != entries && sessionId == id) {
				Timers.cancel(callbackTask);
				reset();
			}
		}
		
		public final void onBack() {
			// In auto mode back keeps the list.
			if (mode != MODE_AUTO) {
				reset();
				super.host.getNavigator().interrupted = true;
			}
		}
	}
