/*
 * Draws an editable crop rectangle or circle over an image in a View, dims the area outside it and
 * lets drags move or resize it. cropRect holds the selection in image coordinates, and imageMatrix
 * maps it to displayRect in view coordinates, which draw and getEdgeAt use. A caller classifies a
 * touch point with getEdgeAt, then passes view-space drag deltas to adjustEdges. adjustEdges
 * scales them to image units and hands off to moveBy or growBy, which keep cropRect inside
 * imageBounds, refresh displayRect and invalidate the view. setup must run before any drawing, hit
 * testing or editing, because it sets the matrix, bounds, ratio and paints and loads the handle
 * drawables.
 */
package com.elvavik.android.crop;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.elvavik.android.R;

class HighlightView {
    @SuppressWarnings("unused")
    private static final String TAG = "HighlightView";
    /**
     * Host view: supplies the drawing rect and resources, and is invalidated after every change to
     * the selection or mode.
     */
    View view;

    /**
     * Only Grow changes drawing: it adds resize handles, or the indicator on a circle.
     */
    enum CropMode {
        None, Move, Grow
    }

    private CropMode mode = CropMode.None;

    boolean focused;

    boolean hidden;

    /**
     * cropRect mapped through imageMatrix and rounded to whole pixels. It goes stale if cropRect
     * or imageMatrix changes outside moveBy, growBy and setup, until updateDisplayRect runs.
     */
    Rect displayRect;

    /**
     * Selection in image coordinates. setup stores the caller's RectF itself, so moves and resizes
     * also change the caller's object.
     */
    RectF cropRect;

    Matrix imageMatrix;

    private RectF imageBounds;

    private boolean fixedAspect = false;

    private boolean circular = false;

    /**
     * Width over height of the crop rect passed to setup, e.g. 400 by 200 gives 2; growBy uses it
     * to keep that shape.
     */
    private float aspectRatio;

    private final Paint focusedFillPaint = new Paint();

    private final Paint unfocusedFillPaint = new Paint();

    private final Paint outlinePaint = new Paint();

    private Drawable widthHandle;

    private Drawable heightHandle;

    private Drawable indicator;

    /**
     * Bit flags for hit results. In rectangle mode edge bits are ORed onto NONE, so a left-edge
     * hit is 3 and a top-left corner is 11. Only a miss equals NONE exactly.
     */
    public static final int NONE = 1 << 0;

    public static final int LEFT = 1 << 1;

    public static final int RIGHT = 1 << 2;

    public static final int TOP = 1 << 3;

    public static final int BOTTOM = 1 << 4;

    public static final int MOVE = 1 << 5;

    /**
     * Smallest crop width and height in image pixels. growBy discards any resize that would shrink
     * a side below it.
     */
    public static final int MIN_SIZE = 200;

    /**
     * Needs view to be set; setup calls it last.
     */
    private void loadDrawables() {
        Resources resources = this.view.getResources();

        this.widthHandle = resources.getDrawable(R.drawable.camera_crop_width);
        this.heightHandle = resources.getDrawable(R.drawable.camera_crop_height);
        this.indicator = resources.getDrawable(R.drawable.indicator_autocrop);
    }

    public HighlightView(View ctx) {
        this.view = ctx;
    }

    public boolean isFocused() {
        return this.focused;
    }

    public void setFocused(boolean f) {
        this.focused = f;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * When unfocused, only a black outline of displayRect is drawn. When focused, everything
     * outside the selection is dimmed, then the outline is stroked, and handles are added in Grow
     * mode.
     */
    protected void draw(Canvas canvas) {
        if (this.hidden) {
            return;
        }

        canvas.save();
        Path path = new Path();
        if (!isFocused()) {
            this.outlinePaint.setColor(0xFF000000);
            canvas.drawRect(this.displayRect, this.outlinePaint);
        } else {
            Rect viewDrawingRect = new Rect();
            this.view.getDrawingRect(viewDrawingRect);
            if (this.circular) {
                float width = this.displayRect.width();
                float height = this.displayRect.height();

                path.addCircle(this.displayRect.left + (width / 2), this.displayRect.top
                        + (height / 2), width / 2, Path.Direction.CW);
                this.outlinePaint.setColor(0xFFEF04D6);
            } else {
                path.addRect(new RectF(this.displayRect), Path.Direction.CW);
                this.outlinePaint.setColor(0xffff8a00);
            }

            // DIFFERENCE removes the selection shape from the clip, so the full-view fill below
            // dims only what lies outside it.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, isFocused() ? this.focusedFillPaint
                    : this.unfocusedFillPaint);

            // Restoring before stroking the path lets the outline draw on both sides of the
            // boundary instead of being clipped to the outside half.
            canvas.restore();
            canvas.drawPath(path, this.outlinePaint);
            if (this.mode == CropMode.Grow) {
                if (this.circular) {
                    int width = this.indicator.getIntrinsicWidth();
                    int height = this.indicator.getIntrinsicHeight();
                    // Puts the indicator on the rim at 45 degrees, up and to the right. For a
                    // 200-wide circle the radius is 100 and each delta is round(100·cos 45°) = 71.
                    // cos serves for both axes because sin equals cos at that angle.
                    double distance_from_center = this.displayRect.width() / 2.0;
                    double angle = Math.PI / 4;
                    int xMiddle = this.displayRect.left + this.displayRect.width() / 2;
                    int yMiddle = this.displayRect.top + this.displayRect.height() / 2;
                    int deltaX = (int) Math.round(distance_from_center * Math.cos(angle));
                    int deltaY = (int) Math.round(distance_from_center * Math.cos(angle));
                    int left = xMiddle + deltaX - width / 2;
                    int top = yMiddle - deltaY - height / 2;
                    this.indicator.setBounds(left, top, left
                            + this.indicator.getIntrinsicWidth(), top
                            + this.indicator.getIntrinsicHeight());
                    this.indicator.draw(canvas);
                } else {
                    int left = this.displayRect.left + 1;
                    int right = this.displayRect.right + 1;
                    int top = this.displayRect.top + 4;
                    int bottom = this.displayRect.bottom + 3;

                    // Half sizes let setBounds centre each handle on its anchor: the left and
                    // right edges at the vertical middle, and the top and bottom at the horizontal
                    // middle.
                    int widthWidth = this.widthHandle.getIntrinsicWidth() / 2;
                    int widthHeight = this.widthHandle.getIntrinsicHeight() / 2;
                    int heightHeight = this.heightHandle.getIntrinsicHeight() / 2;
                    int heightWidth = this.heightHandle.getIntrinsicWidth() / 2;

                    int yMiddle = this.displayRect.top + (this.displayRect.bottom - this.displayRect.top) / 2;
                    int xMiddle = this.displayRect.left + (this.displayRect.right - this.displayRect.left) / 2;

                    this.widthHandle.setBounds(left - widthWidth, yMiddle - widthHeight, left
                            + widthWidth, yMiddle + widthHeight);
                    this.widthHandle.draw(canvas);
                    this.widthHandle.setBounds(right - widthWidth, yMiddle - widthHeight, right
                            + widthWidth, yMiddle + widthHeight);
                    this.widthHandle.draw(canvas);

                    this.heightHandle.setBounds(xMiddle - heightWidth, top - heightHeight,
                            xMiddle + heightWidth, top + heightHeight);
                    this.heightHandle.draw(canvas);
                    this.heightHandle.setBounds(xMiddle - heightWidth, bottom - heightHeight,
                            xMiddle + heightWidth, bottom + heightHeight);
                    this.heightHandle.draw(canvas);
                }
            }
        }
    }

    /**
     * Redraws only when the mode really changes.
     */
    public void setMode(CropMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            this.view.invalidate();
        }
    }

    /**
     * Hit tests in view coordinates with a 20 px tolerance. For a circle with centre (100,100) and
     * radius 100, the point (100,5) gives distance 95, which is within 20 of the rim. Since |yd| >
     * |xd| and yd < 0, the result is TOP. Points deeper inside give MOVE. Circle results are
     * single flags without the NONE bit.
     */
    public int getEdgeAt(float x, float y) {
        int retval = NONE;
        boolean v;
        boolean h;

        Rect r = computeDisplayRect();

        if (this.circular) {
            float xd = x - r.centerX();
            float yd = y - r.centerY();

            int distance = (int) Math.sqrt((xd) * (xd) + (yd) * (yd));

            int radius = displayRect.width() / 2;
            if (Math.abs(distance - radius) <= 20) {
                if (Math.abs(yd) > Math.abs(xd)) {
                    if (yd < 0) {
                        retval = TOP;
                    } else {
                        retval = BOTTOM;
                    }
                } else {
                    if (xd < 0) {
                        retval = LEFT;
                    } else {
                        retval = RIGHT;
                    }
                }
            }

            else if (distance < radius) {
                retval = MOVE;
            }
        }

        else {
            // v and h limit edge hits to the rectangle grown by 20 px, so points far along an
            // edge's extension don't count.
            v = y >= r.top - 20 && y < r.bottom + 20;
            h = x >= r.left - 20 && x < r.right + 20;

            if (Math.abs(r.left - x) < 20 && v) {
                retval |= LEFT;
            }
            if (Math.abs(r.right - x) < 20 && v) {
                retval |= RIGHT;
            }
            if (Math.abs(r.top - y) < 20 && h) {
                retval |= TOP;
            }
            if (Math.abs(r.bottom - y) < 20 && h) {
                retval |= BOTTOM;
            }
            // MOVE only when no edge matched, so the grab band inside the border resizes rather
            // than moves.
            if (retval == NONE && r.contains((int) x, (int) y)) {
                retval = MOVE;
            }
        }
        return retval;
    }

    /**
     * Converts view deltas to image units with the cropRect/displayRect ratio. A 1000 px crop
     * shown 250 wide gives 4, so dx 10 becomes 40. Left and top negate the delta because growBy
     * widens both sides: dragging the left edge by -10 becomes growBy(40, 0), and each side moves
     * out 40.
     */
    void adjustEdges(int edge, float dx, float dy) {
        Rect r = computeDisplayRect();
        if (edge == NONE) {
            return;
        }
        if (edge == MOVE) {
            moveBy(dx * (cropRect.width() / r.width()), dy * (cropRect.height() / r.height()));
        } else {
            // Drops movement along an axis whose edges weren't grabbed.
            if ((edge & (TOP | BOTTOM)) == 0) {
                dy = 0;
            }
            if ((edge & (LEFT | RIGHT)) == 0) {
                dx = 0;
            }
            growBy((((edge & LEFT) != 0) ? -1 : 1) * dx * (cropRect.width() / r.width()),
                    (((edge & TOP) != 0) ? -1 : 1) * dy * (cropRect.height() / r.height()));
        }
    }

    /**
     * After the raw offset, the selection is pushed back from left/top overshoot, then from
     * right/bottom. With bounds 0..1000, a crop at 900..1000 moved by 50 reaches 950..1050, and
     * the second offset, min(0, 1000-1050), returns it to 900..1000.
     */
    void moveBy(float dx, float dy) {
        Rect invalRect = new Rect(this.displayRect);
        this.cropRect.offset(dx, dy);
        this.cropRect.offset(Math.max(0, this.imageBounds.left - this.cropRect.left),
                Math.max(0, this.imageBounds.top - this.cropRect.top));

        this.cropRect.offset(Math.min(0, this.imageBounds.right - this.cropRect.right),
                Math.min(0, this.imageBounds.bottom - this.cropRect.bottom));

        this.displayRect = computeDisplayRect();

        invalRect.union(this.displayRect);
        // The 10 px margin covers the outline stroke and handles on the old and new areas.
        invalRect.inset(-10, -10);
        this.view.invalidate(invalRect);
    }

    /**
     * dx and dy are per-side amounts: inset(-dx, -dy) changes the width by 2·dx. With a fixed
     * aspect, the other axis is derived from aspectRatio, and dx takes precedence when both are
     * non-zero.
     */
    void growBy(float dx, float dy) {
        if (this.fixedAspect) {
            if (dx != 0) {
                dy = dx / this.aspectRatio;
            } else if (dy != 0) {
                dx = dy * this.aspectRatio;
            }
        }
        RectF r = new RectF(this.cropRect);

        // Caps growth so the width cannot exceed the image. With width 900, bounds 1000 and dx 80,
        // 900 + 160 exceeds 1000, so dx becomes 50.
        if (dx > 0F && r.width() + 2 * dx > this.imageBounds.width()) {
            dx = (this.imageBounds.width() - r.width()) / 2F;
            if (this.fixedAspect) {
                dy = dx / this.aspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > this.imageBounds.height()) {
            dy = (this.imageBounds.height() - r.height()) / 2F;
            if (this.fixedAspect) {
                dx = dy * this.aspectRatio;
            }
        }

        r.inset(-dx, -dy);

        // Widens about the centre to at least 25 px wide, and to the matching height under a fixed
        // aspect.
        final float widthCap = 25F;
        if (r.width() < widthCap) {
            r.inset(-(widthCap - r.width()) / 2F, 0F);
        }

        float heightCap = this.fixedAspect ? (widthCap / this.aspectRatio) : widthCap;
        if (r.height() < heightCap) {
            r.inset(0F, -(heightCap - r.height()) / 2F);
        }

        // Symmetric growth can cross one side of the bounds, so the rect is shifted back inside
        // without changing its size.
        if (r.left < this.imageBounds.left) {
            r.offset(this.imageBounds.left - r.left, 0F);
        } else if (r.right > this.imageBounds.right) {
            r.offset(-(r.right - this.imageBounds.right), 0F);
        }
        if (r.top < this.imageBounds.top) {
            r.offset(0F, this.imageBounds.top - r.top);
        } else if (r.bottom > this.imageBounds.bottom) {
            r.offset(0F, -(r.bottom - this.imageBounds.bottom));
        }
        // A change that shrinks a side below MIN_SIZE is rejected: cropRect and displayRect stay
        // as they were and nothing is redrawn.
        if ((r.width() < MIN_SIZE && r.width() < this.cropRect.width())
                || (r.height() < MIN_SIZE && r.height() < this.cropRect.height())) {
            return;
        }

        this.cropRect.set(r);
        this.displayRect = computeDisplayRect();
        this.view.invalidate();
    }

    /**
     * Casting truncates toward zero, so 10.9 becomes 10.
     */
    public Rect getCropRect() {
        return new Rect((int) this.cropRect.left, (int) this.cropRect.top,
                (int) this.cropRect.right, (int) this.cropRect.bottom);
    }

    private Rect computeDisplayRect() {
        RectF r = new RectF(this.cropRect.left, this.cropRect.top, this.cropRect.right,
                this.cropRect.bottom);
        this.imageMatrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
                Math.round(r.bottom));
    }

    /**
     * Call after cropRect or imageMatrix is changed directly, before drawing or hit testing.
     */
    public void updateDisplayRect() {
        this.displayRect = computeDisplayRect();
    }

    /**
     * A circle forces a fixed aspect. aspectRatio is taken from the given cropRect, so a
     * zero-height rect makes it infinite or NaN.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {

        if (circle) {
            maintainAspectRatio = true;
        }

        this.imageMatrix = new Matrix(m);

        this.cropRect = cropRect;

        this.imageBounds = new RectF(imageRect);
        this.fixedAspect = maintainAspectRatio;

        this.circular = circle;

        this.aspectRatio = this.cropRect.width() / this.cropRect.height();

        this.displayRect = computeDisplayRect();

        this.focusedFillPaint.setARGB(0x7D, 0x32, 0x32, 0x32);
        this.unfocusedFillPaint.setARGB(0x7D, 0x32, 0x32, 0x32);

        this.outlinePaint.setStrokeWidth(3F);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setAntiAlias(true);

        // Resets the mode without invalidating; the caller redraws when ready.
        this.mode = CropMode.None;
        loadDrawables();
    }
}
