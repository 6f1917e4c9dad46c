// Stand-in for afinal's AjaxCallBack: the answer hooks of a FinalHttp request; each does nothing unless overridden.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Progress hook; FinalHttp reports no progress, so this only serves overriders' super calls. */
	public void onLoading(long count, long current) {
	}

	/** The reply body, decoded with FinalHttp's charset. */
	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when the request never got an answer. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
