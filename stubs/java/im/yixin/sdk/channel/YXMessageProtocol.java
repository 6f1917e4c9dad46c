// Stand-in for the Yixin SDK's YXMessageProtocol: the message that announces Yixin's start (no content is read).
package im.yixin.sdk.channel;

public class YXMessageProtocol {
}
