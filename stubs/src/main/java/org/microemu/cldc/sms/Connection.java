// Stand-in for an SMS network (JSR-120 "sms://"), which MicroEmulator 2.0.4 lacks, on loopback.
// MicroEmulator's Connector finds it as org.microemu.cldc.<scheme>.Connection. "sms://<number>:<port>"
// sends a message as a UDP datagram to 127.0.0.1:<port>, whatever the number; "sms://:<port>"
// receives the datagrams sent to that port (see Inbox), so a server process can reach the MIDlet.
package org.microemu.cldc.sms;

import java.io.IOException;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(name);
    }
}
