package unnamed;

/**
 * Timer callback: told the id of the timer that ran out.
 */
public interface Stoppable {
	boolean handleAction(int id);
}
