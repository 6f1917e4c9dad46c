// Stand-in for the Yixin SDK's SendMessageToYX: the share request (type 1) and its answer.
package im.yixin.sdk.api;

public class SendMessageToYX {

	public static class Req extends BaseReq {
		public String transaction;
		public YXMessage message;
		public int scene;

		@Override
		public int getType() {
			return 1;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return 1;
		}
	}
}
