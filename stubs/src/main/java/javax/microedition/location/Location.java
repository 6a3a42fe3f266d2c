// Stand-in for the JSR-179 (Location API) javax.microedition.location.Location, which
// MicroEmulator 2.0.4 lacks: one position report (called members only).
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;
    private final float course;
    private final float speed;

    public Location(QualifiedCoordinates coordinates, float course, float speed) {
        this.coordinates = coordinates;
        this.course = course;
        this.speed = speed;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getCourse() {
        return course;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Always null here, for every MIME type; JSR-179 gives the provider's extra information in
     * that MIME type when it has some.
     */
    public String getExtraInfo(String mimeType) {
        return null;
    }
}
