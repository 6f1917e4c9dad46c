// Stand-in for the Yixin SDK's BaseResp: Yixin's answer to a request (errCode 0 = sent).
package im.yixin.sdk.api;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
