// Stand-in for the JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message, which
// MicroEmulator 2.0.4 lacks: an SMS message, only as a type.
package javax.wireless.messaging;

public interface Message {
}
