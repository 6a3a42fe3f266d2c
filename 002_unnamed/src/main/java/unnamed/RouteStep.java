package unnamed;

/**
 * Where the vehicle is on the route: position, distance along the route, heading and the
 * angle to the next turn.
 */
public class RouteStep {
	public int type;
	public int kind;
	public int lat;
	public int lon;
	public int speed;
	public int distance;
	public int heading;
	public int angle;
	public int targetAngle;
	public int targetCode;
	public int rank;
	public int routeIndex;
	public int offset;
	public long since;

	public final void copyFrom(RouteStep s) {
		type = s.type;
		kind = s.kind;
		lat = s.lat;
		lon = s.lon;
		speed = s.speed;
		distance = s.distance;
		heading = s.heading;
		angle = s.angle;
		targetAngle = s.targetAngle;
		targetCode = s.targetCode;
		rank = s.rank;
		routeIndex = s.routeIndex;
		offset = s.offset;
		since = s.since;
	}
}
