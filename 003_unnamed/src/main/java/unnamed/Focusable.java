package unnamed;

/**
 * Something on a screen that can take the focus, such as the overlay's current item.
 */
public interface Focusable {
}
