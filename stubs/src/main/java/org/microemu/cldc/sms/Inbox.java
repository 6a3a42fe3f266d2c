// Part of the SMS network stand-in (see Connection): the messages that arrive at one port of this
// phone. It listens on 127.0.0.1:<port> from the time a server connection or a push registration
// asks for the port, queues what arrives, and tells the listening connection's MessageListener,
// or, with none, has the push registry start the MIDlet.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

final class Inbox {
    private static final Map<Integer, Inbox> INBOXES = new HashMap<>();
    private static int ownNumber;
    private final LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<>();
    private MessageConnection listening;
    private MessageListener listener;
    /** Run when a message comes that no connection listens for: the push registry starts the MIDlet. */
    private Runnable launch;

    static synchronized Inbox of(int port) throws IOException {
        Inbox inbox = INBOXES.get(port);
        if (inbox == null) {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            inbox = new Inbox();
            INBOXES.put(port, inbox);
            if (ownNumber == 0) {
                ownNumber = port;
            }
            Inbox receiving = inbox;
            Thread thread = new Thread(() -> receiving.receive(socket), "sms inbox " + port);
            thread.setDaemon(true);
            thread.start();
        }
        return inbox;
    }

    /** This phone's number: the port of its first inbox, 0 while it has none. */
    static synchronized int ownNumber() {
        return ownNumber;
    }

    static synchronized boolean hasMessages(int port) {
        Inbox inbox = INBOXES.get(port);
        return inbox != null && !inbox.queue.isEmpty();
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] bytes = Arrays.copyOf(packet.getData(), packet.getLength());
            int eol = 0;
            while (eol < bytes.length && bytes[eol] != '\n') {
                eol++;
            }
            if (eol + 1 >= bytes.length) {
                continue;
            }
            String from = "sms://" + new String(bytes, 0, eol, StandardCharsets.UTF_8);
            byte[] payload = Arrays.copyOfRange(bytes, eol + 2, bytes.length);
            queue.add(bytes[eol + 1] == 'T' ? new SmsConnection.Text(from, new String(payload, StandardCharsets.UTF_8))
                    : new SmsConnection.Binary(from, payload));
            MessageConnection connection;
            MessageListener told;
            Runnable starting;
            synchronized (this) {
                connection = listening;
                told = listener;
                starting = launch;
            }
            if (told != null) {
                told.notifyIncomingMessage(connection);
            } else if (starting != null) {
                starting.run();
            }
        }
    }

    Message take() throws InterruptedException {
        return queue.take();
    }

    synchronized void launchOnMessage(Runnable launch) {
        this.launch = launch;
    }

    /** A connection starts (listener set) or stops (null) listening; a stop by another is ignored. */
    synchronized void listen(MessageConnection connection, MessageListener listener) {
        if (listener != null || connection == listening) {
            this.listening = connection;
            this.listener = listener;
        }
    }
}
