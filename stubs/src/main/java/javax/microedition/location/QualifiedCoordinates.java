// Stand-in for the JSR-179 (Location API) javax.microedition.location.QualifiedCoordinates,
// which MicroEmulator 2.0.4 lacks: a position with its accuracy (called members only).
package javax.microedition.location;

public class QualifiedCoordinates {
    private final double latitude;
    private final double longitude;
    private final float altitude;
    private final float horizontalAccuracy;
    private final float verticalAccuracy;

    /**
     * Unlike JSR-179's, this constructor checks no latitude, longitude or accuracy range and never
     * throws.
     */
    public QualifiedCoordinates(double latitude, double longitude, float altitude,
            float horizontalAccuracy, float verticalAccuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public float getVerticalAccuracy() {
        return verticalAccuracy;
    }
}
