package unnamed;

/**
 * Owner of a wait dialog: told when the dialog is closed or cancelled.
 */
public interface Activatable {
	void onShown(boolean cancelled);
}
