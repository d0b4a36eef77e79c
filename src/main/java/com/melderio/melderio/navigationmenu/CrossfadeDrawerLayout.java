package com.melderio.melderio.navigationmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A DrawerLayout whose drawer has two views: a small one (the mini drawer, at the width the drawer
 * is given) and a large one (the full drawer, at the max width). crossfade() widens or narrows
 * the drawer and fades one view into the other.
 */
public class CrossfadeDrawerLayout extends DrawerLayout {
    private FrameLayout container;
    private LinearLayout smallView;
    private LinearLayout largeView;
    private View drawer;
    private int minWidthPx;
    private int maxWidthPx;
    private boolean crossfaded = false;

    /**
     * Sets the drawer to a width between the small and the max width, and the two views' alpha to
     * match.
     */
    private final ApplyTransformationListener transformation = new ApplyTransformationListener() {
        @Override
        public void applyTransformation(int pos) {
            float progress = maxWidthPx > minWidthPx ? (float) (pos - minWidthPx) / (maxWidthPx - minWidthPx) : 0f;
            container.getLayoutParams().width = pos;
            container.requestLayout();
            smallView.setAlpha(1f - progress);
            smallView.setVisibility(progress < 1f ? View.VISIBLE : View.GONE);
            largeView.setAlpha(progress);
            largeView.setVisibility(progress > 0f ? View.VISIBLE : View.GONE);
        }
    };

    public CrossfadeDrawerLayout(Context context) {
        super(context);
    }

    public CrossfadeDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrossfadeDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view added at index 1 is the drawer: it goes into the large view, and a container
     * holding the small and the large view takes its place.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (index != 1 || drawer != null) {
            super.addView(child, index, params);
            return;
        }
        drawer = child;
        minWidthPx = params.width;
        if (maxWidthPx < minWidthPx) {
            maxWidthPx = minWidthPx;
        }
        smallView = new LinearLayout(getContext());
        largeView = new LinearLayout(getContext());
        largeView.setVisibility(View.GONE);
        largeView.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container = new FrameLayout(getContext());
        container.addView(smallView, new FrameLayout.LayoutParams(minWidthPx, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(largeView, new FrameLayout.LayoutParams(maxWidthPx, ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(container, index, new DrawerLayout.LayoutParams((DrawerLayout.LayoutParams) params));
    }

    // The drawer builder names the full drawer when it opens or closes it: the container moves.
    @Override
    public void openDrawer(View drawerView, boolean animate) {
        super.openDrawer(drawerView == drawer ? container : drawerView, animate);
    }

    @Override
    public void closeDrawer(View drawerView, boolean animate) {
        super.closeDrawer(drawerView == drawer ? container : drawerView, animate);
    }

    @Override
    public boolean isDrawerOpen(View drawerView) {
        return super.isDrawerOpen(drawerView == drawer ? container : drawerView);
    }

    @Override
    public boolean isDrawerVisible(View drawerView) {
        return super.isDrawerVisible(drawerView == drawer ? container : drawerView);
    }

    public ViewGroup getSmallView() {
        return smallView;
    }

    public void setMaxWidthPx(int maxWidthPx) {
        this.maxWidthPx = maxWidthPx;
        if (largeView != null) {
            largeView.getLayoutParams().width = maxWidthPx;
            largeView.requestLayout();
        }
    }

    /**
     * true while the large view (the full drawer) is showing.
     */
    public boolean isCrossfaded() {
        return crossfaded;
    }

    /**
     * Animates between the small width and the max width over durationMs.
     */
    public void crossfade(int durationMs) {
        crossfaded = !crossfaded;
        ValueAnimator animator = ValueAnimator.ofInt(container.getLayoutParams().width, crossfaded ? maxWidthPx : minWidthPx);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                transformation.applyTransformation((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
