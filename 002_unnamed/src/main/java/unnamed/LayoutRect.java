package unnamed;

/**
 * The area a map screen lays out in.
 */
public class LayoutRect {
	public int leftX;
	public int topY;
	public int width;
	public int bottomEdge;
	public int extent;
}
