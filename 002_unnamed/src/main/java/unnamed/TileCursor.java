package unnamed;

/**
 * A position in the route data: the segment, its parent tile and its length.
 */
public class TileCursor {
	public int segmentId;
	public int parentId;
	public int length;
}
