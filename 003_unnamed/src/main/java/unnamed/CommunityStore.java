package unnamed;

/**
 * The data of a community, kept under its id.
 */
public final class CommunityStore {
	private int communityId;

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}
}
