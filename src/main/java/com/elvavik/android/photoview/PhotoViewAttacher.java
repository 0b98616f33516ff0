/*
 * Drives an ImageView's image matrix from touch gestures. Three matrices combine: mBaseMatrix fits
 * the drawable to the view, mSuppMatrix holds the user's zoom and pan, and mDrawMatrix is base
 * followed by supp, which is what gets shown. Touches go to a ScaleGestureDetector for pinches and
 * a GestureDetector for drags and taps. Each change edits mSuppMatrix and then goes through
 * checkAndDisplayMatrix, which centres or clamps the picture and applies the result.
 */
package com.elvavik.android.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted to the view, pinch or double tap zooms (up to
 * MAX_SCALE), and a zoomed picture can be dragged. A single tap reports where on the picture it
 * landed. Call update() whenever the image changes.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Zoom limits are measured on mSuppMatrix alone, so 1 means fitted and 3 means three times the
     * fitted size.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch array reused by getScale so no array is allocated per touch event.
     */
    private final float[] mMatrixValues = new float[9];
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDragDetector;
    private OnPhotoTapListener mPhotoTapListener;
    /**
     * Last seen view size, compared in onGlobalLayout to notice resizes.
     */
    private int mViewWidth;
    private int mViewHeight;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // MATRIX scale type is required; with any other type the view ignores setImageMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDragDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // Clamps to the range 1 to MAX_SCALE. Example: scale 2.5 with factor 1.5
                        // would give 3.75 and is cut to 3; scale 1 with factor 0.8 stays 1.
                        float target = Math.max(1f, Math.min(getScale() * factor, MAX_SCALE));
                        zoomTo(target, detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // At fitted size a drag moves nothing here.
                        if (getScale() > 1f) {
                            mSuppMatrix.postTranslate(-distanceX, -distanceY);
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Toggles around the tap point: a zoomed picture goes back to fit, a
                        // fitted one goes to 2x.
                        zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // x and y are fractions (0 to 1) of the displayed picture's width and
                        // height; taps beside the picture are not reported.
                        RectF rect = getDisplayRect();
                        if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            // Example: rect left 0 and width 400, tap at x 100 gives 0.25.
                            mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                            return true;
                        }
                        return false;
                    }
                });
        // At construction the view may not be measured yet; the base matrix then stays identity
        // until onGlobalLayout sees a real size.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Fits the current image to the view again, zoom reset.
     */
    public void update() {
        // The zoom is cleared first so an old zoom and pan are not carried over to a new image.
        mSuppMatrix.reset();
        updateBaseMatrix(mImageView.getDrawable());
        checkAndDisplayMatrix();
    }

    @Override
    public void onGlobalLayout() {
        // The fit depends on the view size, which is known only after layout.
        if (mImageView.getWidth() != mViewWidth || mImageView.getHeight() != mViewHeight) {
            mViewWidth = mImageView.getWidth();
            mViewHeight = mImageView.getHeight();
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable, false is returned and the events go on to other handlers.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        // While zoomed, the parent (e.g. HackyViewPager) must not take the drag.
        v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || ev.getPointerCount() > 1);
        mScaleDragDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Only the x scale is read; every scale call uses the same factor on both axes, so it
        // stands for the zoom.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The factor is relative to the current zoom. Example: at 2 going to 1 gives 0.5.
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The drawable's intrinsic bounds are mapped through base and then supp to find where the
        // picture sits on screen.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(mDisplayRect);
        // The same RectF is returned each time and overwritten by the next call.
        return mDisplayRect;
    }

    /**
     * Keeps the picture centred where it is smaller than the view and its edges at the view's
     * edges where it is larger, then shows it.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = mImageView.getWidth();
            int viewHeight = mImageView.getHeight();
            // Example, narrower picture: view 1000, width 600, left 100 gives dx 100, which puts
            // left at 200. Wider picture: view 1000, left -600, right 900 gives dx 100, which
            // brings the right edge to 1000.
            float dx = rect.width() <= viewWidth ? (viewWidth - rect.width()) / 2 - rect.left
                    : Math.min(0, -rect.left) + Math.max(0, viewWidth - rect.right);
            float dy = rect.height() <= viewHeight ? (viewHeight - rect.height()) / 2 - rect.top
                    : Math.min(0, -rect.top) + Math.max(0, viewHeight - rect.bottom);
            mSuppMatrix.postTranslate(dx, dy);
            // Called again to rebuild mDrawMatrix with the translation just added, before it is
            // applied.
            getDisplayRect();
        }
        mImageView.setImageMatrix(mDrawMatrix);
    }

    private void updateBaseMatrix(Drawable d) {
        mBaseMatrix.reset();
        // A width of 0 means the view is not laid out yet, so no fit is computed.
        if (d == null || mImageView.getWidth() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());
        // CENTER keeps the aspect ratio, shows the whole picture and centres it in the view.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    public interface OnPhotoTapListener {
        public void onPhotoTap(View view, float x, float y);
    }
}
