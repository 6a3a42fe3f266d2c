package unnamed;

import java.util.Vector;

/**
 * Takes the events the server reports and hands each to the communities registered for its kind:
 * 1 a presence change ("presence", id, status), 2 a chat message ("message", from, time, text),
 * 4 a payment to authorize ("billing", message id, option, text).
 */
public final class EventSink {
	private Vector configs = new Vector();

	public synchronized void register(CommunityConfig config, int eventMask) {
		configs.addElement(config);
	}

	synchronized int[] getCommunities() {
		int[] ids = new int[configs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((CommunityConfig) configs.elementAt(i)).communityId;
		}
		return ids;
	}

	private static void refresh(int communityId, String contactId) {
		ChatScreen chat = ChatTabs.getInstance(communityId).findScreen(contactId);
		if (chat != null) {
			chat.requestRefresh(true);
		}
		ScreenManager.getInstance().requestMenuRepaint();
	}

	/**
	 * Applies the event lines of the community and refreshes what shows them.
	 */
	synchronized void deliver(int communityId, String[][] events) {
		CommunityConfig config = null;
		for (int i = 0; i < configs.size(); i++) {
			if (((CommunityConfig) configs.elementAt(i)).communityId == communityId) {
				config = (CommunityConfig) configs.elementAt(i);
			}
		}
		ContactList roster = Engine.getInstance().getAccount(communityId).roster;
		for (int i = 0; i < events.length; i++) {
			String[] event = events[i];
			if (event[0].equals("presence") && (config.eventMask & 1) != 0 && roster.get(event[1]) != null) {
				roster.get(event[1]).status = event[2];
				ContactListScreen.getInstance(communityId).requestRefresh(true);
				// a chat under way notes the change
				if (Conversations.getConversation(communityId, event[1]) != null) {
					Conversations.getInstance().add(communityId, event[1],
							new ChatMessage(true, 1, System.currentTimeMillis(), Strings.format(communityId, Strings.PRESENCE_NOTICE, event[2])));
					refresh(communityId, event[1]);
				}
			}
			else if (event[0].equals("presence") && (config.eventMask & 1) != 0 && ChatTabs.getInstance(communityId).findScreen(event[1]) != null) {
				// a sender not in the list: the contact of their chat
				ChatTabs.getInstance(communityId).findScreen(event[1]).getContact().status = event[2];
				refresh(communityId, event[1]);
			}
			else if (event[0].equals("message") && (config.eventMask & 2) != 0) {
				// a sender not in the list has no row to open the chat from: the first message opens it
				boolean stranger = roster.get(event[1]) == null && Conversations.getConversation(communityId, event[1]) == null;
				Conversations.getInstance().add(communityId, event[1], new ChatMessage(true, 0, Long.parseLong(event[2]), event[3]));
				roster.unreadCounter.increment(event[1]);
				refresh(communityId, event[1]);
				if (stranger) {
					ChatManager.getInstance().open(ChatManager.getAction(event[1], communityId), communityId);
				}
			}
			else if (event[0].equals("billing") && (config.eventMask & 4) != 0) {
				BillingManager.getInstance(communityId).request(event[1], event[2], event[3]);
			}
		}
	}
}
