package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Confirms payments with the billing service of the chat server. None is under way unless one
 * was asked for.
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
	 * Sends the message id, the option and the verification code; the service's answer decides
	 * whether the payment went through.
	 */
	public void confirm(Vector params) {
		SessionRequest request = AppController.getSession(accountId).newRequest("billing");
		Object[] args = new Object[params.size()];
		params.copyInto(args);
		request.setArgs(args, 0);
		finish(RequestDispatcher.getInstance().send(request, true) != null);
	}

	/**
	 * Ends the payment and says how it went.
	 */
	public void finish(boolean paid) {
		active = false;
		Hashtable args = new Hashtable();
		args.put("title", Strings.get(accountId, Strings.AUTHORIZE_TITLE));
		args.put("text", paid ? Strings.get(accountId, Strings.OK) : RequestDispatcher.getInstance().getErrorText());
		PresetScreens.getInstance().showPreset(accountId, 16, args);
	}
}
