// Stand-in for the Wireless Messaging API (JSR-120), which no registry serves and
// MicroEmulator lacks: only what the game calls.
package javax.wireless.messaging;

/**
 * JSR-120 Message also declares getAddress, setAddress and getTimestamp.
 */
public interface Message {
}
