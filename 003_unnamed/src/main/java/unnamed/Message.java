package unnamed;

/**
 * A message of the billing service that asks the user to authorize a payment.
 */
public final class Message {
	private String id;

	public Message(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
