/*
 * Turns the items of a SwipeMenu into clickable child views and forwards taps on them. bindMenu
 * clears the children and adds one vertical container per item, holding an icon, a title or both,
 * styled from the item. Each container's view id is its item's index. One shared click listener
 * reports that id, the bound position and viewHolder.e() to the listener given to setListeners,
 * but only while the controller reports the menu open.
 */
package com.cydevio.security.moblie.ui.swipe;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuView extends LinearLayout {

    private SwipeMenuController menu;
    private SwipeMenuItemClickListener menuClickListener;
    private RecyclerView.u viewHolder;
    private int position;

    public SwipeMenuView(Context context) {
        this(context, null);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView createIconView(SwipeMenuItem item) {
        ImageView imageView = new ImageView(getContext());
        Drawable icon = item.getImage();
        imageView.setImageDrawable(icon);
        return imageView;
    }

    /**
     * Width, height and weight come from the item; the id passed in is the item's index within the
     * menu and is what a click later reports.
     */
    private void addMenuItem(SwipeMenuItem item, int id) {
        LayoutParams params = new LayoutParams(item.getWidth(), item.getHeight());
        params.weight = item.getWeight();
        LinearLayout parent = new LinearLayout(getContext());
        parent.setId(id);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(params);
        ViewStyler.setBackground(parent, item.getBackground());
        // Every container shares this one listener, so the view id is the only thing telling which
        // item was tapped.
        parent.setOnClickListener(buttonClickListener);
        addView(parent);

        // An item with neither an image nor text still produces an empty container that takes
        // space and receives clicks.
        if (item.getImage() != null) {
            parent.addView(createIconView(item));
        }

        if (!TextUtils.isEmpty(item.getText())) {
            parent.addView(createTitleView(item));
        }

    }

    private TextView createTitleView(SwipeMenuItem item) {
        TextView textView = new TextView(getContext());
        textView.setText(item.getText());
        textView.setGravity(Gravity.CENTER);
        int titleSize = item.getTextSize();
        // A size of zero or less, a null colour, an appearance of 0 and a null typeface each leave
        // the TextView default in place.
        if (titleSize > 0) {
            textView.setTextSize(titleSize);
        }
        ColorStateList titleColor = item.getTitleColor();
        if (titleColor != null) {
            textView.setTextColor(titleColor);
        }
        int titleStyle = item.getTextAppearance();
        if (titleStyle != 0) {
            ViewStyler.setTextAppearance(textView, titleStyle);
        }
        Typeface titleFont = item.getTextTypeface();
        if (titleFont != null) {
            textView.setTypeface(titleFont);
        }
        return textView;
    }

    private OnClickListener buttonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are dropped unless the listener and controller are both set and the menu is
            // open; setViewHolder must have been called before such a tap arrives.
            if (menuClickListener != null && menu != null && menu.isMenuOpen()) {
                menuClickListener.onItemClick(menu, viewHolder.e(), v.getId(), position);
            }
        }
    };

    public void setViewHolder(RecyclerView.u viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void setListeners(SwipeMenuItemClickListener menuClickListener, SwipeMenuController menu) {
        this.menuClickListener = menuClickListener;
        this.menu = menu;
    }

    public void bindMenu(SwipeMenu swipeMenu, int position) {
        // Clearing first stops a rebound view from keeping the previous menu's buttons. With three
        // items the ids become 0, 1 and 2, so tapping the middle one reports id 1 along with this
        // position.
        removeAllViews();
        this.position = position;
        int id = 0;
        for (SwipeMenuItem item : swipeMenu.getMenuItems()) {
            addMenuItem(item, id++);
        }
    }
}
