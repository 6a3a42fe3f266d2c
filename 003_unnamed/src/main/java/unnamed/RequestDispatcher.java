package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends session requests to the chat server by HTTP POST and keeps each community's session id.
 * The answer is lines of tab-separated fields; the first line is "OK", or "ERROR", a code and a
 * text.
 */
public final class RequestDispatcher {
	private static RequestDispatcher instance;
	private boolean busy;
	private String[] sessionIds = new String[Device.getCommunityCount()];
	private int errorCode;
	private String errorText;

	public static synchronized RequestDispatcher getInstance() {
		if (instance == null) {
			instance = new RequestDispatcher();
		}
		return instance;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isBusy() {
		return busy;
	}

	public String getSessionId(int communityId) {
		return sessionIds[communityId];
	}

	void setSessionId(int communityId, String sessionId) {
		sessionIds[communityId] = sessionId;
	}

	/**
	 * Gives the request its code and puts the arguments first in its list.
	 */
	public void dispatch(int code, Object[] args, SessionRequest request, boolean wait) {
		request.code = code;
		if (args != null) {
			request.setArgs(args, 0);
		}
	}

	/**
	 * Sends the request. Returns the answer's lines after the first, or null when the server
	 * refused it or could not be reached; getErrorCode and getErrorText then tell why.
	 */
	public String[][] send(SessionRequest request, boolean wait) {
		HttpConnection connection = null;
		try {
			byte[] body = request.getBody(sessionIds[request.getCommunityId()]).getBytes("UTF-8");
			connection = (HttpConnection) Connector.open(request.getUrl());
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			connection.setRequestProperty("Content-Length", String.valueOf(body.length));
			OutputStream out = connection.openOutputStream();
			out.write(body);
			out.close();
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != -1;) {
				data.write(c);
			}
			in.close();
			String[][] lines = split(new String(data.toByteArray(), "UTF-8"));
			if (lines.length > 0 && lines[0][0].equals("OK")) {
				String[][] rest = new String[lines.length - 1][];
				System.arraycopy(lines, 1, rest, 0, rest.length);
				// a fetch (17) brings the events the server kept
				if (request.code == 17) {
					ScreenManager2.getInstance().getEventSink().deliver(request.getCommunityId(), rest);
				}
				return rest;
			}
			errorCode = lines.length > 0 && lines[0].length > 1 ? Integer.parseInt(lines[0][1]) : -1;
			errorText = lines.length > 0 && lines[0].length > 2 ? lines[0][2] : "";
		}
		catch (Exception e) {
			Log.error("RequestDispatcher.send", e, request.getUrl());
			errorCode = -1;
			errorText = e.toString();
		}
		finally {
			try {
				if (connection != null) {
					connection.close();
				}
			}
			catch (Exception e) {
			}
		}
		return null;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	private static String[][] split(String text) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			if (line.length() > 0) {
				Vector fields = new Vector();
				int from = 0;
				for (int tab; (tab = line.indexOf('\t', from)) >= 0; from = tab + 1) {
					fields.addElement(line.substring(from, tab));
				}
				fields.addElement(line.substring(from));
				String[] row = new String[fields.size()];
				fields.copyInto(row);
				lines.addElement(row);
			}
			start = end + 1;
		}
		String[][] result = new String[lines.size()][];
		lines.copyInto(result);
		return result;
	}
}
