// Stand-in for the Yixin SDK's IYXAPI: the app's link to Yixin.
package im.yixin.sdk.api;

public interface IYXAPI {

	boolean registerApp();

	boolean sendRequest(BaseReq req);
}
