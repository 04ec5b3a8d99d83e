// Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.Message,
// which the host emulator does not provide: the program calls none of its members.
package javax.wireless.messaging;

public interface Message {
}
