// Part of the SMS network stand-in (see Connection): one sms:// connection. A client connection
// ("sms://<number>:<port>", or "sms://<number>" for the inbox of that number) sends; a server connection ("sms://:<port>") receives from the port's Inbox.
package org.microemu.cldc.sms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsConnection implements MessageConnection {
    private final int port;
    private final Inbox inbox;

    SmsConnection(String name) throws IOException {
        int colon = name.lastIndexOf(':');
        // a number without a port reaches that phone's inbox: its number is the port
        port = Integer.parseInt(colon > name.indexOf("//") ? name.substring(colon + 1) : name.substring(name.indexOf("//") + 2));
        inbox = colon == name.indexOf("//") + 2 ? Inbox.of(port) : null;
    }

    public Message newMessage(String type) {
        return type.equals("binary") ? new Binary(null, new byte[0]) : new Text(null, "");
    }

    /**
     * A datagram carries the sender's number (the port of this phone's first inbox, 0 when it has
     * none) on its first line, then 'T' and UTF-8 text or 'B' and the bytes.
     */
    public void send(Message message) throws IOException {
        boolean text = message instanceof Text;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write((Inbox.ownNumber() + "\n" + (text ? "T" : "B")).getBytes(StandardCharsets.UTF_8));
        data.write(text ? ((Text) message).text.getBytes(StandardCharsets.UTF_8) : ((Binary) message).data);
        byte[] bytes = data.toByteArray();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), port));
        }
    }

    /** Waits for the next message to a server connection. */
    public Message receive() throws IOException {
        if (inbox == null) {
            throw new IOException("not a server connection: sms://:" + port);
        }
        try {
            return inbox.take();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        if (inbox == null) {
            throw new IOException("not a server connection: sms://:" + port);
        }
        inbox.listen(listener == null ? null : this, listener);
    }

    public void close() {
        if (inbox != null) {
            inbox.listen(this, null);
        }
    }

    /** A text message; address is the sender's, "sms://<number>". */
    static class Text implements TextMessage {
        final String address;
        String text;

        Text(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    /** A binary message; address is the sender's, "sms://<number>". */
    static class Binary implements BinaryMessage {
        final String address;
        final byte[] data;

        Binary(String address, byte[] data) {
            this.address = address;
            this.data = data;
        }

        public byte[] getPayloadData() {
            return data;
        }
    }
}
