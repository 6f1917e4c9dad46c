/*
 * Yixin SDK receiver that supplies the app ID the base class asks for and otherwise defers to
 * YXAPIBaseBroadcastReceiver. onAfterYixinStart only calls super.
 */
package com.torrono.imusic.kalaok.receiver;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * 易信 SDK 的广播接收器
 */
public class YXBroadcastReceiver extends YXAPIBaseBroadcastReceiver {
    public static final String LOVE_SING_APPID = "YOUR_YIXIN_APP_ID";

    @Override
    protected String getAppId() {
        return LOVE_SING_APPID;
    }

    @Override
    protected void onAfterYixinStart(YXMessageProtocol message) {
        super.onAfterYixinStart(message);
    }

}
