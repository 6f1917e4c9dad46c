// Stand-in for Unicom xiaowo's Pay (billing): every payment answers unpaid unless a test has called setPaid(true).
// It keeps what the last payment asked for.
package com.unicom.xiaowo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Pay {

	public interface UnipayPayResultListener {
		/** result: 1 paid, 2 failed, 3 cancelled. */
		void PayResult(String data, int result, int extraCode, String message);
	}

	private static final Pay INSTANCE = new Pay();
	private static volatile boolean paid;

	public static Pay getInstance() {
		return INSTANCE;
	}

	/** For tests only: makes the following payments answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** The last payment asked for: its order id and amount (kept for tests to read). */
	public static volatile String orderId, money;

	/** Answers on the main thread, with the order id as data. */
	public void payChannel(Context context, String appName, String company, String vacCode, String product,
			String money, final String orderId, final UnipayPayResultListener listener) {
		Pay.orderId = orderId;
		Pay.money = money;
		final boolean ok = paid;
		new Handler(Looper.getMainLooper()).post(() -> listener.PayResult(orderId, ok ? 1 : 2, 0, ok ? "paid" : "unpaid"));
	}
}
