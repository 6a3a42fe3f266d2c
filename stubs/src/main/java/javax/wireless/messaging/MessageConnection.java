// Stand-in for the JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageConnection,
// which MicroEmulator 2.0.4 lacks: an sms:// connection (called members only).
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;

    void setMessageListener(MessageListener l) throws IOException;
}
