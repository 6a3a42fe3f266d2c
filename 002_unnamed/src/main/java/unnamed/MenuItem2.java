package unnamed;

/**
 * A feature sent with a route request: its type, a limit and whether it is on.
 */
public class MenuItem2 {
	public byte type;
	public short limit;
	public boolean enabled;
}
