package unnamed;

import java.util.Hashtable;

import ui.Main;

/**
 * The signed-in session of one account with the chat server.
 */
public final class Session {
	private final int accountId;
	private boolean signedIn;
	private int errorCode;
	private String errorText = "";
	public ContactList contacts;

	public Session(int accountId) {
		this.accountId = accountId;
		contacts = Engine.getInstance().getAccount(accountId).roster;
	}

	/**
	 * Signs in with the login info (user name and password) and loads the contact list. Unless
	 * the caller shows progress already, the progress dialog shows while this runs. Afterwards the
	 * contact list shows, unless a screen of another account shows, or a refusal shows the
	 * server's message.
	 */
	public boolean signIn(Object loginInfo, boolean progressShown) {
		String[] login = (String[]) loginInfo;
		if (!progressShown) {
			Hashtable args = new Hashtable();
			args.put("messageText", Strings.get(accountId, Strings.SIGNING_IN_TEXT));
			args.put("progressMode", new Integer(0));
			args.put("commandLine", new Layout(null, null));
			PresetScreens.getInstance().showPreset(accountId, 4, args);
		}
		SessionRequest request = newRequest("login");
		request.setArgs(new Object[] {login[0], login[1]}, 0);
		RequestDispatcher dispatcher = RequestDispatcher.getInstance();
		String[][] answer = dispatcher.send(request, true);
		if (answer != null && answer.length > 0) {
			dispatcher.setSessionId(accountId, answer[0][1]);
			Main.instance.getSmsCirHandler().setSession(accountId, answer[0][1]);
			answer = dispatcher.send(newRequest("roster"), true);
		}
		signedIn = answer != null;
		if (signedIn) {
			errorCode = 0;
			contacts.load(answer);
			ContactListScreen.getInstance(accountId).requestRefresh(false);
			PresetScreens.getInstance().close(accountId);
			// a screen of another account stays where it is
			if (ScreenManager.getInstance().getCurrentMenu().accountId == accountId) {
				PresetScreens.getInstance().showHome(accountId);
			}
		}
		else {
			errorCode = dispatcher.getErrorCode();
			errorText = dispatcher.getErrorText();
			final Hashtable args = new Hashtable();
			args.put("title", Strings.get(accountId, Strings.ERROR_TITLE));
			args.put("text", errorText + "\n(code: " + errorCode + ")");
			args.put("cmdLine", new Layout(null, new MenuCommand(Strings.get(accountId, Strings.OK_LABEL), new AppCommandTask(0))));
			// later, so it shows over whatever the caller does on a refusal
			EventQueue.post(new Task(false) {
				public void run() {
					PresetScreens.getInstance().showPreset(accountId, 16, args);
				}
			});
		}
		return signedIn;
	}

	/**
	 * Shows why the server refused the last request.
	 */
	void showRefusal() {
		showRefusal(false);
	}

	/**
	 * The same; one that may wait shows once the contact list does.
	 */
	void showRefusal(boolean mayWait) {
		Hashtable args = new Hashtable();
		args.put("title", Strings.get(accountId, Strings.ERROR_TITLE));
		args.put("text", RequestDispatcher.getInstance().getErrorText() + "\n(code: " + RequestDispatcher.getInstance().getErrorCode() + ")");
		DialogManager.getInstance().showDialog(accountId, 16, mayWait, args);
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	/**
	 * The code of the last refusal, or def when there was none.
	 */
	public int getErrorCode(int def) {
		return errorCode != 0 ? errorCode : def;
	}

	public boolean hasContact(String id) {
		return contacts.contains(id);
	}

	public void rename(String id, String name) {
		SessionRequest request = newRequest("rename");
		request.setArgs(new Object[] {id, name}, 0);
		if (RequestDispatcher.getInstance().send(request, true) != null) {
			contacts.get(id).setNickname(name);
			ContactListScreen.getInstance(accountId).requestRefresh(true);
		}
		else {
			showRefusal();
		}
	}

	SessionRequest newRequest(String type) {
		SessionRequest request = new SessionRequest(ScreenManager2.getInstance().getMode());
		request.setCommunityId(accountId);
		request.setUrl(Device.getString(accountId, "postLoginURL", ""));
		request.setTimestamp(System.currentTimeMillis());
		request.setType(type);
		request.setUserAgent(SessionRequest.getUserAgent());
		return request;
	}
}
