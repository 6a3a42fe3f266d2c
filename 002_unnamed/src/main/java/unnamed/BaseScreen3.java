package unnamed;

/**
 * A view model registered by id: the state behind a screen, reached through ViewRegistry.
 */
public class BaseScreen3 {
	public int id;
	public int defaultId;
	public NavController app;
	public NavController host;

	public BaseScreen3(int id, NavController host) {
		this.id = id;
		this.defaultId = id;
		this.app = host;
		this.host = host;
	}

	public void onShow() {
	}
}
