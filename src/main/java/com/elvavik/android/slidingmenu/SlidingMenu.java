package com.elvavik.android.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu lying behind the content. Opening slides the content to the right until only
 * behindOffset of it is still showing; the menu uncovered on the left is darkened by fadeDegree
 * while partly covered. The content can be dragged aside with a horizontal swipe (from anywhere
 * or from the left edge only, per touch mode), and a tap on the visible content of an open menu
 * closes it.
 */
public class SlidingMenu extends FrameLayout {
    /** Swipes starting near the left edge of the content open the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Swipes starting anywhere on the content open the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** The menu only opens from code. */
    public static final int TOUCHMODE_NONE = 2;

    private static final int SLIDE_DURATION = 250;
    private static final int MARGIN_DP = 48;

    private FrameLayout mBehind;
    private FrameLayout mAbove;
    private int mBehindOffset;
    private int mShadowWidth;
    private float mFadeDegree;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mSlidingEnabled = true;
    private List<View> mIgnoredViews = new ArrayList<View>();

    private boolean mMenuShowing;
    private int mAboveOffset;
    private ValueAnimator mAnimator;
    private final Paint mFadePaint = new Paint();
    private final Paint mShadowPaint = new Paint();

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mCanDrag;
    private boolean mDragging;
    private boolean mDownOnContent;

    private OnOpenListener mOpenListener;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBehind = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // the fade and shadow are drawn over the children
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view);
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    /**
     * @param resId dimension of the content left showing while the menu is open
     */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = (int) getResources().getDimension(resId);
        ((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
        requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = (int) getResources().getDimension(resId);
        invalidate();
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    /**
     * @param touchMode TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /**
     * Turns swiping (and tap-to-close) on or off; opening and closing from code still work.
     */
    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    /**
     * Swipes starting on this view are left to it (e.g. a horizontal pager inside the content).
     */
    public void addIgnoredView(View view) {
        mIgnoredViews.add(view);
    }

    public void clearIgnoredViews() {
        mIgnoredViews.clear();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        switchMenu(true, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        switchMenu(false, animate);
    }

    /**
     * onOpen is called as opening starts; onOpened and onClosed once the content has settled, and
     * only when the state changed.
     */
    private void switchMenu(final boolean open, boolean animate) {
        final boolean changed = open != mMenuShowing;
        if (open && changed && mOpenListener != null) {
            mOpenListener.onOpen();
        }
        mMenuShowing = open;
        if (mAnimator != null) {
            ValueAnimator running = mAnimator;
            mAnimator = null;
            running.cancel();
        }
        int target = open ? getMenuWidth() : 0;
        if (!animate || getWidth() == 0 || target == mAboveOffset) {
            setAboveOffset(target);
            if (changed) {
                notifySettled();
            }
            return;
        }
        mAnimator = ValueAnimator.ofInt(mAboveOffset, target);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAboveOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled slide (replaced by a newer one) reports nothing.
                if (animation == mAnimator) {
                    mAnimator = null;
                    if (changed) {
                        notifySettled();
                    }
                }
            }
        });
        mAnimator.start();
    }

    private void notifySettled() {
        if (mMenuShowing) {
            if (mOpenedListener != null) {
                mOpenedListener.onOpened();
            }
        } else if (mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    private int getMenuWidth() {
        return getWidth() - mBehindOffset;
    }

    private void setAboveOffset(int offset) {
        mAboveOffset = offset;
        mAbove.setTranslationX(offset);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mAnimator == null) {
            setAboveOffset(mMenuShowing ? getMenuWidth() : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAboveOffset <= 0) {
            return;
        }
        // The uncovered menu is darkened less the further the content has slid away.
        float percentOpen = mAboveOffset / (float) getMenuWidth();
        mFadePaint.setColor((int) (mFadeDegree * 255 * (1 - percentOpen)) << 24);
        canvas.drawRect(0, 0, mAboveOffset, getHeight(), mFadePaint);
        if (mShadowWidth > 0) {
            mShadowPaint.setShader(new LinearGradient(mAboveOffset - mShadowWidth, 0, mAboveOffset, 0,
                    0x00000000, 0x66000000, Shader.TileMode.CLAMP));
            canvas.drawRect(mAboveOffset - mShadowWidth, 0, mAboveOffset, getHeight(), mShadowPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // With the menu open, the content still showing takes no touches of its own: a
                // tap there closes the menu and a drag moves it.
                mDownOnContent = mMenuShowing && mDownX >= mAboveOffset;
                mCanDrag = mMenuShowing ? mDownOnContent : canStartDrag(ev);
                return mDownOnContent;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mCanDrag && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    startDrag();
                }
                return mDragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return mCanDrag || mDownOnContent;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mCanDrag && Math.abs(x - mDownX) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    int offset = (int) (mAboveOffset + x - mLastX);
                    setAboveOffset(Math.max(0, Math.min(offset, getMenuWidth())));
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Released past half way, the menu opens; otherwise it closes.
                    switchMenu(mAboveOffset > getMenuWidth() / 2, true);
                } else if (mDownOnContent) {
                    showContent();
                }
                mDragging = false;
                break;
        }
        return true;
    }

    private void startDrag() {
        mDragging = true;
        mLastX = mDownX;
        if (mAnimator != null) {
            ValueAnimator running = mAnimator;
            mAnimator = null;
            running.cancel();
        }
    }

    private boolean canStartDrag(MotionEvent ev) {
        if (mTouchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        if (mTouchModeAbove == TOUCHMODE_MARGIN
                && ev.getX() > MARGIN_DP * getResources().getDisplayMetrics().density) {
            return false;
        }
        Rect rect = new Rect();
        for (View view : mIgnoredViews) {
            if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        }
        return true;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public interface OnOpenListener {
        public void onOpen();
    }

    public interface OnOpenedListener {
        public void onOpened();
    }

    public interface OnClosedListener {
        public void onClosed();
    }

    /**
     * Transforms the canvas of the menu as it opens (percentOpen from 0 to 1).
     */
    public interface CanvasTransformer {
        public void transformCanvas(Canvas canvas, float percentOpen);
    }
}
