package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

/**
 * Stand-in for the DiscreteScrollView library, which no registry here serves: a RecyclerView with
 * a horizontal layout that centres the item it is scrolled to and hands each child, after every
 * layout and scroll, to the item transformer with its distance from the centre in items, clamped
 * to the set bound. Without slide on fling a fling is slowed to about one item.
 */
public class DiscreteScrollView extends RecyclerView {
    private DiscreteScrollItemTransformer itemTransformer;
    private float clampTransformProgressAfter = 1;
    private boolean slideOnFling;
    private int positionToCentre = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        transformItems();
    }

    public void setClampTransformProgressAfter(int itemCount) {
        clampTransformProgressAfter = itemCount;
        transformItems();
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    @Override
    public void scrollToPosition(int position) {
        positionToCentre = position;
        super.scrollToPosition(position);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (!slideOnFling) velocityX = Integer.signum(velocityX) * Math.min(Math.abs(velocityX), getMinFlingVelocity() * 2);
        return super.fling(velocityX, velocityY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            // room at both ends to centre the first and the last item
            int padding = (getWidth() - getChildAt(0).getWidth()) / 2;
            if (padding != getPaddingLeft()) {
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                super.onLayout(changed, l, t, r, b);
            }
        }
        View item = positionToCentre == NO_POSITION ? null : getLayoutManager().findViewByPosition(positionToCentre);
        if (item != null) {
            positionToCentre = NO_POSITION;
            scrollBy((item.getLeft() + item.getRight() - getWidth()) / 2, 0);
        }
        transformItems();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    private void transformItems() {
        if (itemTransformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) continue;
            float position = ((child.getLeft() + child.getRight()) / 2f - centre) / child.getWidth();
            float clamped = Math.max(-clampTransformProgressAfter, Math.min(clampTransformProgressAfter, position));
            itemTransformer.transformItem(child, clamped);
        }
    }
}
