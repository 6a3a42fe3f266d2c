/*
 * Stand-in for a Bluetooth GPS receiver, for the navigation client of 002. It runs BlueCove's
 * emulated Bluetooth world (its device registry on an RMI port of this machine) and one device in
 * it that can be found and that serves the serial port profile on channel 1: every connection
 * gets the NMEA sentences of a file, one line every 200 ms, over and over until it is closed.
 * The MIDlet's JVM joins that world with -Dbluecove.stack=emulator
 * -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=PORT.
 *
 * Usage: java btgps.GpsDevice PORT NMEA_FILE
 */
package btgps;

import com.intel.bluetooth.MicroeditionConnector;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class GpsDevice {
    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(new File(args[1]).toPath(), StandardCharsets.US_ASCII);
        com.intel.bluetooth.rmi.Server.start(args[0]);
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", args[0]);
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier port = (StreamConnectionNotifier) MicroeditionConnector
                .open("btspp://localhost:" + new UUID(0x1101) + ";name=NMEA GPS");
        System.out.println("Bluetooth GPS " + LocalDevice.getLocalDevice().getBluetoothAddress() + " on port " + args[0]);
        while (true) {
            StreamConnection client = port.acceptAndOpen();
            new Thread(() -> send(client, lines), "bluetooth gps").start();
        }
    }

    private static void send(StreamConnection client, List<String> lines) {
        try (OutputStream out = client.openOutputStream()) {
            while (!lines.isEmpty()) {
                for (String line : lines) {
                    out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Thread.sleep(200);
                }
            }
        } catch (IOException | InterruptedException e) {
        }
    }
}
