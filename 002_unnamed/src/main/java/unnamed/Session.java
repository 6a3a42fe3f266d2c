package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * View 652: sends the changes of the saved places to the server and hands the answers, a
 * SessionRequest (16) or a SyncPayload (15), to the saved places list.
 */
public class Session extends BaseScreen3 implements ApplicationHost {
	public boolean dirty;
	private LocationController listener;

	public Session(int id, NavController host) {
		super(id, host);
	}

	/**
	 * Sends the request; with markDirty the places count as changed until it is answered.
	 */
	public final void submit(SessionRequest request, LocationController l, boolean markDirty) {
		listener = l;
		dirty = markDirty;
		host.getConnector().send(request, this, 50);
	}

	public final void dispatch(SessionRequest request, LocationController l, boolean markDirty) {
		submit(request, l, markDirty);
	}

	public void onRequestData(PersistentRecord request, byte code, byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (code == 15) {
				SyncPayload payload = new SyncPayload();
				payload.read(in);
				listener.onMessage(payload);
			} else if (code == 16) {
				SessionRequest answer = new SessionRequest();
				answer.read(in);
				listener.onMessage(answer);
			}
		} catch (Exception e) {
			listener.onMessage(Messages.get(55));
		}
	}

	public void onRequestError(PersistentRecord request, byte code, String message) {
		listener.onMessage(KeyHandler.keyLabel(code, message));
	}

	public void onRequestDone(PersistentRecord request) {
		dirty = false;
	}

	public void onIdle() {
	}
}
