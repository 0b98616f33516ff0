/*
 * Draws one vertical line per value across the view's width, each from the bottom edge up to a y
 * of view height times the value, so larger values give shorter lines. Values come from
 * updateVisualizer or from startVisualizer, which cycles through four fixed sets, and each update
 * triggers a redraw.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elvavik.android.R;

/**
 * 音频波形图
 */
public class VisualizerView extends View {
    /**
     * Held by reference, not copied, so onDraw's rewrite of negative entries changes the caller's
     * array.
     */
    private float[] values;
    private int presetIndex = 0;
    private final float[] presetOne = {0.9f, 0.5f, 0.7f};
    private final float[] presetTwo = {0.3f, 0.6f, 0.8f};
    private final float[] presetThree = {0.5f, 0.7f, 0.3f};
    private final float[] presetFour = {0.7f, 0.3f, 0.9f};
    private Context context = null;
    private Rect bounds = new Rect();
    private float[] lineBuffer;

    private Paint paint = new Paint();

    public VisualizerView(Context context) {
        super(context);
        this.context = context;
        initPaint();

    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();

    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        values = null;
        // This dimension sets the width of every drawn line.
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.visualizer_size));
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 255, 255));
    }

    public void updateVisualizer(float[] values) {
        this.values = values;
        invalidate();

    }

    public void startVisualizer() {
        float[] values;
        switch (presetIndex) {
            case 0:
                values = presetOne;
                break;
            case 1:
                values = presetTwo;
                break;
            case 2:
                values = presetThree;
                break;
            case 3:
                values = presetFour;
                break;
            default:
                values = presetOne;
                break;
        }
        // The index steps 0, 1, 2, 3 and back to 0, so successive calls show the four sets in
        // turn.
        presetIndex++;
        if (presetIndex > 3) {
            presetIndex = 0;
        }
        updateVisualizer(values);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values == null) return;
        // Reused between frames and only grown, holding four floats per line: start x, start y,
        // end x, end y.
        if (lineBuffer == null || lineBuffer.length < values.length * 4) {
            lineBuffer = new float[values.length * 4];
        }

        bounds.set(0, 0, getWidth(), getHeight());
        // Integer division: a width of 300 with three values gives slots of 100 and lines at x 50,
        // 150 and 250.
        int barInterval = bounds.width() / values.length;
        int height = bounds.height();
        for (int i = 0; i < values.length; i++) {
            if (values[i] < 0) {
                // A negative entry is replaced in place with 127 before it is drawn.
                values[i] = 127;
            }
            int x = barInterval * i + barInterval / 2;
            lineBuffer[i * 4] = x;
            lineBuffer[i * 4 + 1] = height;
            lineBuffer[i * 4 + 2] = x;
            // Y grows downward, so height 200 and value 0.3 draw from y 200 to y 60, a line of
            // 140.
            lineBuffer[i * 4 + 3] = (height) * (values[i]);

        }

        canvas.drawLines(lineBuffer, 0, values.length * 4, paint);

    }

}
