// Stand-in for the JSR-179 (Location API) javax.microedition.location.LocationException, which
// MicroEmulator 2.0.4 lacks: no provider can be had.
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
