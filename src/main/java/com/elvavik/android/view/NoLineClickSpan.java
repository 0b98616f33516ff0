package com.elvavik.android.view;

/**
 * ReplyNoLineClickSpan under the name the channel BBS adapters use.
 */
public class NoLineClickSpan extends ReplyNoLineClickSpan {

    public NoLineClickSpan(OnNoLineClickSpanListener listener) {
        super(listener);
    }

    public interface OnNoLineClickSpanListener extends ReplyNoLineClickSpan.OnNoLineClickSpanListener {
    }
}
