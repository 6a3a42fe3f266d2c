// Stand-in for the JSR-75 (PIM) javax.microedition.pim.PIMException, which MicroEmulator 2.0.4
// lacks.
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
