package unnamed;

/**
 * How a community is wired: the sink its events go to, the kinds of events it takes (eventMask,
 * setting eventMask; -1 takes all), and its worker.
 */
public final class CommunityConfig {
	public int communityId;
	public EventSink listener;
	public int eventMask;
	public CommunityWorker worker;

	public CommunityConfig(int communityId) {
		this.communityId = communityId;
		eventMask = Device.getInt(communityId, "eventMask", -1);
	}
}
