/*
 * Sends one stored message through the connector and passes any reported status back to the outbox
 * host; both fields must be set before dispatch.
 */
package unnamed;

final class MessageTask implements SendCallback {

    PersistentRecord message;
    ApplicationHost outbox;

    public final void dispatch() {
        KeyHandler.getCallbacks().getConnector().send(message, outbox, 50);
    }

    public final void reportStatus(PersistentRecord record, byte status, String errorText) {
        outbox.onRequestError(record, status, errorText);
    }
}
