// Stand-in for the push registry of the SMS network stand-in (see Connection): MicroEmulator
// 2.0.4's own registers nothing and lists nothing. This one keeps what the MIDlet registers, listens
// on the ports of "sms://:<port>" registrations at once, and lists a registration as having input
// while a message waits at its port. install() puts it in place of MicroEmulator's; it must run
// before the MIDlet first uses PushRegistry. main() installs it, then runs MicroEmulator's window.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.microedition.io.ConnectionNotFoundException;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.io.PushRegistryDelegate;

public class SmsPushRegistry implements PushRegistryDelegate, Implementation {
    /** Registered connection -> {MIDlet class, allowed sender}. */
    private final Map<String, String[]> registrations = new LinkedHashMap<>();

    public static SmsPushRegistry install() {
        SmsPushRegistry registry = new SmsPushRegistry();
        ImplFactory.register(PushRegistryDelegate.class, registry);
        return registry;
    }

    public static void main(String[] args) {
        install();
        org.microemu.app.Main.main(args);
    }

    public synchronized void registerConnection(String connection, String midlet, String filter) throws ClassNotFoundException, IOException {
        if (isServer(connection)) {
            Inbox.of(port(connection));
        }
        registrations.put(connection, new String[] {midlet, filter});
    }

    public synchronized boolean unregisterConnection(String connection) {
        return registrations.remove(connection) != null;
    }

    public synchronized String[] listConnections(boolean available) {
        List<String> list = new ArrayList<>();
        for (String connection : registrations.keySet()) {
            if (!available || (isServer(connection) && Inbox.hasMessages(port(connection)))) {
                list.add(connection);
            }
        }
        return list.toArray(new String[0]);
    }

    public synchronized String getMIDlet(String connection) {
        String[] registration = registrations.get(connection);
        return registration == null ? null : registration[0];
    }

    public synchronized String getFilter(String connection) {
        String[] registration = registrations.get(connection);
        return registration == null ? null : registration[1];
    }

    public long registerAlarm(String midlet, long time) throws ClassNotFoundException, ConnectionNotFoundException {
        throw new ConnectionNotFoundException("alarms are not kept");
    }

    private static boolean isServer(String connection) {
        return connection.startsWith("sms://:");
    }

    private static int port(String connection) {
        return Integer.parseInt(connection.substring(connection.lastIndexOf(':') + 1));
    }
}
