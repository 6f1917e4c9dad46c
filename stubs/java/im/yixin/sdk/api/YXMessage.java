// Stand-in for the Yixin SDK's YXMessage: the content of a share.
package im.yixin.sdk.api;

public class YXMessage {

	public final YXWebPageMessageData messageData;
	public String title;
	public String description;
	public byte[] thumbData;

	public YXMessage(YXWebPageMessageData messageData) {
		this.messageData = messageData;
	}
}
