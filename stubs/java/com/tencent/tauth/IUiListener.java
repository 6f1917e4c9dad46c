// Stand-in for the QQ Connect SDK's IUiListener: how a share to QQ or the QQ zone answers.
package com.tencent.tauth;

public interface IUiListener {
	/**
	 * The QQ Connect SDK's onError(UiError) is absent here, as shares here never fail.
	 */
	void onComplete(Object response);

	void onCancel();
}
