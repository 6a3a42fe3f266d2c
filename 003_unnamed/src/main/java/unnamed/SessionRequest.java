package unnamed;

/**
 * A request to the chat server: its type ("login", "roster", "CIR" ...), the request code the
 * dispatcher gives it, the community and its arguments. It goes to the server as lines of
 * "name=value"; a line break in a value is sent as "\n".
 */
public final class SessionRequest {
	private int mode;
	private int communityId;
	private String url;
	private long timestamp;
	private String type = "";
	private String userAgent;
	int code;
	Object[] args = new Object[0];

	public SessionRequest(int mode) {
		this.mode = mode;
	}

	public static String getUserAgent() {
		return "unnamed-messaging/" + System.getProperty("microedition.platform");
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}

	public int getCommunityId() {
		return communityId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Puts the arguments in place from index on, growing the list as needed.
	 */
	public void setArgs(Object[] values, int index) {
		if (index + values.length > args.length) {
			Object[] more = new Object[index + values.length];
			System.arraycopy(args, 0, more, 0, args.length);
			args = more;
		}
		System.arraycopy(values, 0, args, index, values.length);
	}

	String getBody(String sessionId) {
		StringBuffer body = new StringBuffer();
		body.append("type=").append(type).append('\n');
		body.append("code=").append(code).append('\n');
		body.append("community=").append(communityId).append('\n');
		body.append("mode=").append(mode).append('\n');
		body.append("time=").append(timestamp).append('\n');
		body.append("agent=").append(userAgent).append('\n');
		if (sessionId != null) {
			body.append("session=").append(sessionId).append('\n');
		}
		for (int i = 0; i < args.length; i++) {
			body.append("arg").append(i).append('=');
			String value = String.valueOf(args[i]);
			for (int j = 0; j < value.length(); j++) {
				char c = value.charAt(j);
				body.append(c == '\n' ? "\\n" : c == '\\' ? "\\\\" : String.valueOf(c));
			}
			body.append('\n');
		}
		return body.toString();
	}
}
