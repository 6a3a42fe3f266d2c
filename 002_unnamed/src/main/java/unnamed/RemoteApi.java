/*
 * Declares no methods and no constants.
 */
package unnamed;

public interface RemoteApi {
}
