package unnamed;

/**
 * The guidance poll task a route screen talks to.
 */
public class Dialog extends BaseScreen3 {
	public Session2 session;

	public Dialog(int id, NavController host) {
		super(id, host);
	}
}
