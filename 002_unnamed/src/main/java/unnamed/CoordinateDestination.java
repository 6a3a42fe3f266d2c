package unnamed;

/**
 * A destination given by its position alone.
 */
public class CoordinateDestination extends DataSource {
	public CoordinateDestination() {
		type = 12;
	}
}
