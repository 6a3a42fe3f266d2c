package unnamed;

/**
 * View 1000: runs a planning task once the connection allows it.
 */
public class DeferredViewer extends BaseScreen3 {
	public DeferredViewer(int id, NavController host) {
		super(id, host);
	}

	public final void show(DeferredTask task) {
		host.showTask(task);
	}
}
