/*
 * Moves and shrinks an ImageView as the AppBarLayout scrolls away, fading the logo layout at the
 * same time. On each app bar change, updateLayoutValues caches the start geometry once, treating
 * any field still at 0 as unmeasured. onDependentViewChanged then derives a scroll fraction from
 * how far the bar has moved and interpolates the image's position and size from it.
 */
package com.cydevio.security.moblie.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.R;

/**
 * 设置图片跟随AppBarLayout而变化
 */
public class ScaleBehavior extends CoordinatorLayout.Behavior<ImageView> {
    RelativeLayout logo;
    private float initialX;
    private float initialY;
    private float finalY;
    private float initialAppBarY;
    private int totalScrollRange;
    private int appBarWidth;
    private int appBarHeight;
    private int actionBarSize;
    private float imageYOffset;
    private float scrollFraction;
    private int imageHeight;
    private int toolbarHeight;
    private Context context;

    public ScaleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Reads the theme's actionBarSize in pixels, from the AppCompat attribute before Lollipop and
     * the platform one after; -1 if the theme lacks it.
     */
    private int getActionBarSize() {
        TypedArray typedArray = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                int[] attrs = {R.attr.actionBarSize};
                typedArray = context.getTheme().obtainStyledAttributes(attrs);
            } else {
                int[] attrs = {android.R.attr.actionBarSize};
                typedArray = context.getTheme().obtainStyledAttributes(attrs);
            }
            return typedArray.getDimensionPixelSize(0, -1);
        } finally {
            typedArray.recycle();
        }
    }


    private void updateLayoutValues(ImageView child, View dependency) {
        // Zero means "not yet set", so a value that really is 0 is read again on every call.
        if (initialX == 0) {
            initialX = child.getX();
        }
        if (initialY == 0) {
            // Centres the image vertically in the bar: a bar 300 high and an image 100 high give
            // 100.
            initialY = (dependency.getHeight() / 2) - (child.getHeight() / 2);
        }
        if (actionBarSize == 0) actionBarSize = getActionBarSize();
        if (appBarWidth == 0) appBarWidth = dependency.getWidth();
        if (appBarHeight == 0) {
            appBarHeight = dependency.getHeight();
            initialAppBarY = dependency.getY();
        }
        if (imageHeight == 0) imageHeight = child.getHeight();
        if (toolbarHeight == 0) toolbarHeight = getActionBarSize();
        if (finalY == 0) {
            if (actionBarSize == 0) actionBarSize = getActionBarSize();
            // Both terms are the action bar size, so finalY is 0 and the image ends at the top
            // edge.
            finalY = (getActionBarSize() - toolbarHeight) / 2;
        }
        if (imageYOffset == 0) imageYOffset = ((imageHeight - toolbarHeight) * 1f / 2f);
        try {
            if (totalScrollRange == 0) {
                totalScrollRange = ((AppBarLayout) dependency).getTotalScrollRange();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ImageView child, View dependency) {
        // Only the app bar is treated as a dependency, so the cast in updateLayoutValues sees
        // AppBarLayout views.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageView child, View dependency) {
        updateLayoutValues(child, dependency);
        // 0 with the bar at its start and 1 when fully collapsed; moving up 150 of a 300 range
        // gives 0.5, and with initialY 100 the image sits at 50.
        scrollFraction = (initialAppBarY - dependency.getY()) * 1.0f / totalScrollRange;
        float currentY = (finalY - initialY) * scrollFraction + initialY;
        // Clamped so the image never sinks below its starting position.
        child.setY(currentY > initialY ? initialY : currentY);
        float currentX = child.getX();
        child.setX(currentX);
        // An image of 100 and a toolbar of 56 at fraction 0.5 give 78 pixels for both width and
        // height.
        float currentHeight = (toolbarHeight - imageHeight) * scrollFraction + imageHeight;
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
                child.getLayoutParams();
        lp.width = lp.height = (int) currentHeight;
        lp.gravity = Gravity.CENTER;
        child.setLayoutParams(lp);
        // Fades linearly, fully transparent once the bar has collapsed.
        logo.setAlpha(1.0f - scrollFraction * 1.0f);
        return true;
    }
}
