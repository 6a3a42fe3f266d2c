// Stand-in for the push registry of the SMS network stand-in (see Connection): MicroEmulator
// 2.0.4's own registers nothing and lists nothing. This one keeps what the MIDlet registers, listens
// on the ports of "sms://:<port>" registrations at once, and lists a registration as having input
// while a message waits at its port. It keeps them while the emulator runs, also after the MIDlet
// exits, and starts the MIDlet again when a message comes to one of them. install() puts it in
// place of MicroEmulator's; it must run before the MIDlet first uses PushRegistry. main() installs
// it, then runs MicroEmulator's window.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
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
            Inbox.of(port(connection)).launchOnMessage(() -> launch(connection));
        }
        registrations.put(connection, new String[] {midlet, filter});
    }

    /**
     * A message came to a registered connection while nothing listens: as a phone's application
     * manager does, starts the MIDlet registered for it (the emulator's) unless it runs.
     */
    private void launch(String connection) {
        MIDlet running = MIDletBridge.getCurrentMIDlet();
        String midlet = getMIDlet(connection);
        if (midlet != null && MIDletBridge.getMicroEmulator() instanceof CommonInterface
                && (running == null || !running.getClass().getName().equals(midlet))) {
            ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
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
