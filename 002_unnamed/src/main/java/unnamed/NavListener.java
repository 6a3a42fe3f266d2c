package unnamed;

/**
 * Answer to a yes/no question.
 */
public interface NavListener {
	void runPendingAction();

	void cancelPending();
}
