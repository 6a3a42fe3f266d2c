// Stand-in for the JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageListener,
// which MicroEmulator 2.0.4 lacks: told when a message waits on a connection.
package javax.wireless.messaging;

public interface MessageListener {
    void notifyIncomingMessage(MessageConnection conn);
}
