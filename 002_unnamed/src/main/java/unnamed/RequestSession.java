package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the server for a session (type 19); the answer (29) gives its timing.
 */
public class RequestSession extends PersistentRecord {
	public byte getTypeId() {
		return 19;
	}

	public byte getFlags() {
		return 0;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(Config.versionString);
		out.writeUTF(Config.deviceName == null ? "" : Config.deviceName);
		out.writeUTF(ResourceConfig.language == null ? "" : ResourceConfig.language);
	}
}
