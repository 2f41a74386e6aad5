/*
 * A custom view that draws one horizontal tab per wizard step and reports the tab under the finger
 * when it lifts. The host sets the page count and the current page, and each setter triggers a
 * redraw. Taps go to the registered OnPageSelectedListener.
 */
package co.torrafen.fiskal.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of one tab per wizard step: done steps and the current one are filled; a tap selects a
 * step.
 */
public class StepPagerStrip extends View {

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    private final Paint donePaint = new Paint();
    private final Paint nextPaint = new Paint();
    private int pageCount;
    private int currentPage;
    private OnPageSelectedListener listener;

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        donePaint.setColor(0xFF1976D2);
        nextPaint.setColor(0xFFBDBDBD);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    public void setPageCount(int count) {
        pageCount = count;
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec, and the height is fixed at 8 dp scaled by screen
        // density, for example 16 px at density 2.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (8 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0) {
            return;
        }
        // The width is split evenly, and each tab is inset 2 px on both sides to leave a gap. With
        // 300 px and 3 pages, tab 1 spans 102 to 198.
        float tab = (float) getWidth() / pageCount;
        for (int i = 0; i < pageCount; i++) {
            // Every step up to and including currentPage uses donePaint, and later steps use
            // nextPaint.
            canvas.drawRect(i * tab + 2, 0, (i + 1) * tab - 2, getHeight(), i <= currentPage ? donePaint : nextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && pageCount > 0) {
            // The x position maps to a tab index: at 300 px and 3 pages, x = 250 gives 2.5, which
            // truncates to 2. Math.min stops a touch at or past the right edge from yielding
            // pageCount. Returning true claims the gesture from ACTION_DOWN on, which is what lets
            // ACTION_UP reach this view.
            listener.onPageSelected(Math.min(pageCount - 1, (int) (event.getX() * pageCount / getWidth())));
        }
        return true;
    }
}
