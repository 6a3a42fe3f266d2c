// Stand-in for the phone's Bluetooth serial connections (JSR-82 "btspp://"), which MicroEmulator
// 2.0.4 lacks. MicroEmulator's Connector finds it as org.microemu.cldc.<scheme>.Connection; it hands
// the URL to BlueCove's JSR-82 stack (the emulated one that btgps.GpsDevice runs).
package org.microemu.cldc.btspp;

import com.intel.bluetooth.MicroeditionConnector;
import java.io.IOException;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return MicroeditionConnector.open(name, mode, timeouts);
    }
}
