package unnamed;

/**
 * Something to show or say on a stretch of the route: type 1 text, 2 sound, 4 command, 8
 * range, 32 arrival, 64 image.
 */
public class RouteEvent {
	public int type;
	public boolean enabled = true;
	public boolean skip;
	public int startDist;
	public int endDist;
	public int baseDistance;
	public int extraDistance;
	public int leadTime = -1;
	public int duration;
	public int group;
	public int order;
	public int[] sounds = new int[0];
	public int soundCount;
	public String text;
	public String command;
	public int imageRef = -1;
	public int imageIndex;
	public int x;
	public int y;

	public final void reset() {
		enabled = true;
		skip = false;
		soundCount = 0;
		text = command = null;
		imageRef = -1;
		leadTime = -1;
	}
}
