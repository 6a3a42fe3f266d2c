package unnamed;

/**
 * The phone's own GPS reader.
 */
public interface GpsReader extends GpsSource {
	boolean isAvailable();
}
