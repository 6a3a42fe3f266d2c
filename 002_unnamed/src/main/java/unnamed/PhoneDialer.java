/*
 * Dials a number on its own thread after a 300 ms pause, through the MIDlet's platformRequest.
 */
package unnamed;

final class PhoneDialer extends Thread {
    private final boolean notifyOnDial;
    private final PolarisMidlet midlet;
    private final byte telPrefix;
    private final String phoneNumber;
    private final String errorMessage;

    PhoneDialer(PolarisMidlet m, byte pre, String num, boolean notify, String err) {
        midlet = m;
        telPrefix = pre;
        phoneNumber = num;
        notifyOnDial = notify;
        errorMessage = err;
    }

    public final void run() {
        try {
            sleep(300L);
        }
        catch (InterruptedException e) {
        }
        // "tel:" is prepended only when telPrefix is 0. On success the app shuts down if
        // notifyOnDial is set; any exception shows errorMessage when one was given.
        try {
            midlet.platformRequest(
                    (telPrefix == 0 ? "tel:" : "") + phoneNumber);
            if (notifyOnDial) {
                midlet.m_pApp.shutDown(true);
            }
            return;
        }
        catch (Exception e) {
            if (errorMessage != null) {
                midlet.m_pApp.showMessage(null, errorMessage, 4);
            }
        }
    }
}
