// Stand-in for the Yixin SDK's YXWebPageMessageData: a shared web page.
package im.yixin.sdk.api;

public class YXWebPageMessageData {

	public String webPageUrl;
}
