package unnamed;

/**
 * One community: an account with its own settings, store and worker.
 */
public final class Community {
	public CommunityStore store;
	public CommunityConfig config;
	public Integer id;
}
