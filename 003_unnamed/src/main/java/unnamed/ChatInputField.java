package unnamed;

/**
 * The field the chat messages are typed in.
 */
public final class ChatInputField extends MultiTapTextField {
	public ChatInputField(int accountId, int capacity, int x, int y) {
		super(accountId, capacity, x, y);
	}
}
