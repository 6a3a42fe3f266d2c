package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Payments the billing service of the chat server asks the user to authorize: while one is under
 * way (active), the authorization screen shows, and confirming it asks the service.
 */
public final class BillingManager {
	private static BillingManager[] instances = new BillingManager[Device.getCommunityCount()];
	private static boolean active;
	private int accountId;

	private BillingManager(int accountId) {
		this.accountId = accountId;
	}

	public static synchronized BillingManager getInstance(int accountId) {
		if (instances[accountId] == null) {
			instances[accountId] = new BillingManager(accountId);
		}
		return instances[accountId];
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * Shows the service's question in the authorization screen (ComposeScreen AUTHORIZE).
	 */
	void request(String messageId, String option, String text) {
		active = true;
		Hashtable args = new Hashtable();
		args.put("message", new Message(messageId));
		args.put("selectedOption", option);
		AppController.showScreen(accountId, new ComposeScreen(accountId, 4, text, -1, args));
	}

	/**
	 * Sends the message id, the option and the verification code; a refusal shows the service's
	 * reason.
	 */
	public void confirm(Vector params) {
		Session session = AppController.getSession(accountId);
		SessionRequest request = session.newRequest("billing");
		Object[] args = new Object[params.size()];
		params.copyInto(args);
		request.setArgs(args, 0);
		boolean paid = RequestDispatcher.getInstance().send(request, true) != null;
		if (!paid) {
			session.showRefusal(true);
		}
		finish(paid);
	}

	/**
	 * Ends the payment and goes back to the contact list.
	 */
	public void finish(boolean paid) {
		active = false;
		PresetScreens.getInstance().showHome(accountId);
	}
}
