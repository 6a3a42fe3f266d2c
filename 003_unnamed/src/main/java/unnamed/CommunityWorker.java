package unnamed;

/**
 * The thread that signs a community in with its login info; the sign-in then shows the contact
 * list or the refusal.
 */
public final class CommunityWorker extends Thread {
	private CommunityStore store;
	private Community community;

	public CommunityWorker(CommunityStore store, Community community) {
		this.store = store;
		this.community = community;
	}

	public void run() {
		int id = community.id.intValue();
		AppController.getSession(id).signIn(AppController.getPreferences(id).loginInfo, false);
	}
}
