package unnamed;

/**
 * One line of a conversation: a message from the contact (incoming) or to it, or a notice. Type
 * 16 is a system message whose text is its code. A message is new until the chat has shown it.
 */
public final class ChatMessage {
	private boolean incoming;
	private int type;
	private long time;
	private String text;
	boolean fresh = true;

	public ChatMessage(boolean incoming, int type, long time, String text) {
		this.incoming = incoming;
		this.type = type;
		this.time = time;
		this.text = text;
	}

	public boolean isNew() {
		return fresh;
	}

	public boolean isIncoming() {
		return incoming && type == 0;
	}

	/**
	 * Type 1 is a notice.
	 */
	public boolean isNotice() {
		return type == 1;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public long getTime() {
		return time;
	}
}
