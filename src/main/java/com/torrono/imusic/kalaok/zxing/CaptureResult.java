package com.torrono.imusic.kalaok.zxing;

/**
 * A decoded scan that asks for an action: its forward type and its content (an OttBindResult for
 * "bind_ack"). Both stay null until their setters are called.
 */
public class CaptureResult {
    private String mType;
    private Object mContent;

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public Object getmContent() {
        return mContent;
    }

    public void setmContent(Object mContent) {
        this.mContent = mContent;
    }
}
