package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * What a handler of server wake-ups does; Storage keeps its state under its name.
 */
public interface HandlerCallbacks {
	String getHandlerName();

	void runSession();

	void onReset();

	void readState(DataInputStream in);

	void writeState(DataOutputStream out);

	void closeConnections();

	boolean setSession(int communityId, String sessionId);

	int fetchReceivedSms();
}
