package unnamed;

/**
 * View 499: points of interest around a place.
 */
public class ReportView extends BaseScreen3 {
	public DataSource place;

	public ReportView(int id, NavController host) {
		super(id, host);
	}

	public final void show(DataSource p) {
		place = p;
		host.enqueueAction(id);
	}
}
