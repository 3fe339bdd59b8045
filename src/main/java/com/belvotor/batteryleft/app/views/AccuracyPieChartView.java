/*
 * Renders a horizontal bar of logged readings into an offscreen bitmap, which onDraw then copies
 * onto the view. onSizeChanged records the view size and calls refreshBar. refreshBar does nothing
 * until both sizes are positive, so no drawing happens before layout. When it runs, it fills the
 * bar with the good colour and paints a red slot for each false reading. It then outlines the bar,
 * draws a chevron under it at the current level, and invalidates the view so onDraw shows the new
 * bitmap.
 */
package com.belvotor.batteryleft.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.widget.ImageView;

import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.SettingsData;

public class AccuracyPieChartView extends ImageView {

    private Bitmap imgBitmap;
    private Context _context;

    private int drawWidth = 0;
    private int drawHeight = 0;

    public AccuracyPieChartView(Context context) {
        super(context);
        _context = context;
    }

    /**
     * Each call builds a new bitmap from the current readings and level, so it must be called
     * again whenever either of them changes.
     */
    public void refreshBar() {
        if (drawWidth > 0 && drawHeight > 0) {
            BatteryDataFF data = BatteryDataFF.getInstance(getContext());

            boolean[] readings = data.getLoggedReadings(SettingsData.getRespectDayOfWeek(_context));

            imgBitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_4444);

            Canvas c = new Canvas(imgBitmap);

            Paint fillPaintGood = new Paint();
            fillPaintGood.setStyle(Style.FILL);
            fillPaintGood.setColor(Color.GREEN);
            fillPaintGood.setStrokeWidth(0.5f);

            Paint fillPaintBad = new Paint();
            fillPaintBad.setStyle(Style.FILL);
            fillPaintBad.setColor(Color.RED);
            fillPaintBad.setStrokeWidth(0.5f);

            // Drawing coordinates start at 0 inside the padded area; onDraw shifts the bitmap by
            // the left and top padding to line it up.
            int width = drawWidth - this.getPaddingLeft() - this.getPaddingRight();
            int height = drawHeight - this.getPaddingTop() - this.getPaddingBottom();

            // Draw overall good background
            c.drawRect(new Rect(0, 0, width, height - 12), fillPaintGood);

            // List each off reading
            for (int i = readings.length - 1; i >= 0; i--) {
                if (readings[i] == false) {
                    // Slots run in reverse order, so the last index sits at the left. Example:
                    // width 200 with 100 readings gives 2 px slots; i = 99 spans x 0 to 2, and i =
                    // 0 spans x 198 to 200.
                    int x1 = Math.round((readings.length - i - 1) * ((float) width / readings.length));
                    int x2 = Math.round((readings.length - i) * ((float) width / readings.length));
                    c.drawRect(new Rect(x1, 0, x2, height - 12), fillPaintBad);
                }
            }

            // Outline bar
            Paint outlinePaint = new Paint();
            outlinePaint.setAntiAlias(true);
            outlinePaint.setStyle(Style.STROKE);
            outlinePaint.setColor(Color.WHITE);
            outlinePaint.setStrokeWidth(3);
            c.drawRect(new Rect(0, 0, width, height - 12), outlinePaint);

            // Indicate current level (scaled to this bar's array size)
            int height2 = height - 12;
            // Example: scale 100, level 80, 100 readings, width 200 gives x1 = 20 * 2 = 40, the
            // left edge of the slot for index 79.
            int x1 = Math.round((BatteryDataFF.scale - BatteryDataFF.level) * ((float) width / readings.length));

            Paint outlinePaint2 = new Paint();
            outlinePaint2.setAntiAlias(true);
            outlinePaint2.setStyle(Style.STROKE);
            outlinePaint2.setColor(Color.WHITE);
            outlinePaint2.setStrokeWidth(4);

            c.drawLine(x1 - 6, height2 + 12, x1, height2 + 3, outlinePaint2);
            c.drawLine(x1, height2 + 3, x1 + 6, height2 + 12, outlinePaint2);

            // Without invalidate, the new bitmap would not appear until something else redraws the
            // view.
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawWidth = w;
        drawHeight = h;
        refreshBar();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imgBitmap != null) {
            canvas.drawBitmap(imgBitmap, this.getPaddingLeft(), this.getPaddingTop(), null);
        }
    }
}
