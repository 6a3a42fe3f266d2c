package unnamed;

/**
 * A step of planning that waits for a place: its kind (1..13), mode, texts and status, and
 * what it does with the place chosen.
 */
public interface DeferredTask {
	int getKind();

	int getMode();

	String getTitle();

	String getDescription();

	int getStatus();

	void apply(DataSource place);

	void handleItemChange(DataSource place);

	void run();
}
