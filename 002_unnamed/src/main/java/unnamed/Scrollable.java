/*
 * Declares no methods, so implementing it only marks a type.
 */
package unnamed;

public interface Scrollable {
}
