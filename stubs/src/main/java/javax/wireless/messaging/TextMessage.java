// Stand-in for the JSR-120 (Wireless Messaging API) javax.wireless.messaging.TextMessage, which
// MicroEmulator 2.0.4 lacks: a text SMS (called members only).
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String data);
}
