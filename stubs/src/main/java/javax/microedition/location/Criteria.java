// Stand-in for the JSR-179 (Location API) javax.microedition.location.Criteria, which
// MicroEmulator 2.0.4 lacks: what a location provider must offer (called members only).
package javax.microedition.location;

public class Criteria {
    private boolean speedAndCourseRequired;
    private boolean altitudeRequired;
    private int preferredPowerConsumption;

    public void setSpeedAndCourseRequired(boolean required) {
        speedAndCourseRequired = required;
    }

    public void setAltitudeRequired(boolean required) {
        altitudeRequired = required;
    }

    public void setPreferredPowerConsumption(int level) {
        preferredPowerConsumption = level;
    }
}
