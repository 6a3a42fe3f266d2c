package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends the requests to the navigation server, one HTTP POST each, in turn on its own thread.
 * The body is the request's type id, its flags (1 added once the user confirmed the request),
 * the user name and password, then the record.
 * The answer is a run of replies, each a code byte, an int length and that many bytes; a
 * negative code is an error whose bytes are its UTF-8 text.
 */
public class NetConnector implements Runnable {
	public static final byte CONNECTION_FAILED = -127;
	public static int attemptCount;
	public static boolean promptShown;
	public static Object pendingPrompt;
	public static String savedUser = "";
	public static String savedPassword = "";
	public static int connectFlag;
	private static NetConnector current;

	private String url;
	private Vector queue = new Vector();
	private PersistentRecord active;
	private boolean closed;
	private Thread worker;

	private NetConnector(String url, int priority) {
		this.url = url;
		worker = new Thread(this);
		worker.setPriority(priority);
		worker.start();
	}

	public static NetConnector create(PolarisMidlet midlet, String url, int mode, int priority) {
		if (current != null)
			current.stop();
		current = new NetConnector(url, priority);
		return current;
	}

	/**
	 * The connector in use.
	 */
	public static NetConnector open(String url, PolarisMidlet midlet, int mode, int priority) {
		return current;
	}

	public static void close() {
		if (current != null)
			current.stop();
		current = null;
	}

	private synchronized void stop() {
		closed = true;
		queue.removeAllElements();
		notifyAll();
	}

	public final void send(PersistentRecord record, ApplicationHost listener, int priority) {
		process(record, listener, priority);
	}

	/**
	 * Queues the request; a higher priority goes before lower ones.
	 */
	public final synchronized void process(PersistentRecord record, ApplicationHost listener, int priority) {
		Object[] job = new Object[] { record, listener, new Integer(priority) };
		int i = 0;
		while (i < queue.size() && ((Integer) ((Object[]) queue.elementAt(i))[2]).intValue() >= priority)
			i++;
		queue.insertElementAt(job, i);
		notifyAll();
	}

	public final synchronized void cancel(PersistentRecord record) {
		for (int i = queue.size() - 1; i >= 0; i--)
			if (((Object[]) queue.elementAt(i))[0] == record)
				queue.removeElementAt(i);
		if (active == record)
			active = null;
	}

	/**
	 * Sends the request again after the others of at least the given priority.
	 */
	public final synchronized void reschedule(PersistentRecord record, int priority) {
		for (int i = queue.size() - 1; i >= 0; i--) {
			Object[] job = (Object[]) queue.elementAt(i);
			if (job[0] == record) {
				queue.removeElementAt(i);
				process(record, (ApplicationHost) job[1], priority);
				return;
			}
		}
	}

	public void run() {
		while (true) {
			Object[] job;
			synchronized (this) {
				while (queue.isEmpty() && !closed) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				if (closed)
					return;
				job = (Object[]) queue.elementAt(0);
				queue.removeElementAt(0);
				active = (PersistentRecord) job[0];
			}
			exchange((PersistentRecord) job[0], (ApplicationHost) job[1]);
			if (queue.isEmpty())
				((ApplicationHost) job[1]).onIdle();
		}
	}

	private void exchange(PersistentRecord record, ApplicationHost listener) {
		HttpConnection c = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(record.getTypeId());
			out.writeByte(record.modified ? record.getFlags() | 1 : record.getFlags());
			out.writeUTF(savedUser == null ? "" : savedUser);
			out.writeUTF(savedPassword == null ? "" : savedPassword);
			record.write(out);
			record.writeExtra(out);
			byte[] body = bytes.toByteArray();
			c = (HttpConnection) Connector.open(url);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			c.setRequestProperty("Content-Length", String.valueOf(body.length));
			OutputStream os = c.openOutputStream();
			os.write(body);
			os.close();
			if (c.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + c.getResponseCode());
			connectFlag = 1;
			DataInputStream in = new DataInputStream(c.openInputStream());
			int code;
			while ((code = in.read()) >= 0) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (active != record)
					continue;
				if ((byte) code < 0)
					listener.onRequestError(record, (byte) code, new String(data, "UTF-8"));
				else
					listener.onRequestData(record, (byte) code, data);
			}
			in.close();
		} catch (Exception e) {
			connectFlag = 0;
			if (active == record)
				listener.onRequestError(record, CONNECTION_FAILED, e.getMessage());
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (IOException e) {
			}
		}
		if (active == record)
			listener.onRequestDone(record);
		active = null;
	}
}
