// Stand-in for the JSR-179 (Location API) javax.microedition.location.LocationListener, which
// MicroEmulator 2.0.4 lacks: told of each new position and of provider state changes.
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
