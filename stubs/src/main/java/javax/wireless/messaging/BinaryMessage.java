// Stand-in for the JSR-120 (Wireless Messaging API) javax.wireless.messaging.BinaryMessage, which
// MicroEmulator 2.0.4 lacks: a binary SMS (called members only).
package javax.wireless.messaging;

public interface BinaryMessage extends Message {
    byte[] getPayloadData();
}
