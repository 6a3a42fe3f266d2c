package unnamed;

/**
 * A contact: its address (id), the name the user gave it, its presence and its group.
 */
public final class Contact {
	public String id;
	public String nickname;
	public String status = "offline";
	public String group;
	public boolean blocked;
	/** A conversation already open with the contact; with one, the chat opens without checks. */
	public Object focused;

	public void setAddress(String address) {
		id = address;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isOnline() {
		return !"offline".equals(status);
	}
}
