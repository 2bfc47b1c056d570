/*
 * Draws a horizontal line of a given colour under RecyclerView rows and reserves room for it. The
 * constructor converts the width from dp to pixels and stores it as the paint's stroke width;
 * getItemOffsets adds that many pixels below a row, and onDraw draws the line through the middle
 * of that gap.
 */
package com.talmetia.vachnamrut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;

    /**
     * width is in dp: 1dp on a screen with density 2 gives a 2px stroke.
     */
    public SeparatorDecoration(Context context, @ColorInt int color, float width) {
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        // we set the stroke width before, so as to correctly draw the line we need to offset it
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() <
                state.getItemCount()) {
            // The cast drops the fraction, so a 1.5px stroke reserves 1px.
            outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
        } else {
            outRect.setEmpty();
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A stroked line is centred on its y, so a 2px stroke drawn at bottom+1 covers exactly the
        // 2px gap from bottom to bottom+2.
        final int offset = (int) (mPaint.getStrokeWidth() / 2);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() <
                    state.getItemCount()) {
                c.drawLine(view.getLeft(), view.getBottom() + offset, view.getRight(), view.getBottom() + offset, mPaint);
            }
        }
    }
}
