// Stand-in for the Yixin SDK's BaseReq: a request sent to Yixin.
package im.yixin.sdk.api;

public abstract class BaseReq {

	public abstract int getType();
}
