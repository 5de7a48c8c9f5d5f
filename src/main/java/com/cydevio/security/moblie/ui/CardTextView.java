/*
 * Shows a string as a centred horizontal row of cards, one inflated view_voice_card per character.
 * setText rebuilds the row on each call. The style setters only store values, and only the text
 * size is applied, on the next setText.
 */
package com.cydevio.security.moblie.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydevio.security.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐字符以卡片形式显示文本的控件
 */
public class CardTextView extends LinearLayout {

    private LayoutInflater inflater;

    private List<String> charList = new ArrayList<>();
    private List<String> displayList = new ArrayList<>();
    private static long delay = 50;

    private int textSize = 22;
    private int textExtraMargin = 0;
    private int textBackground = 0;
    private int textColor = 0;
    private int horizontalPadding = 0;
    private int verticalPadding = 0;
    private int borderWidth = 0;

    private boolean locked;

    public CardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor delegates here, so both share this setup.
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        inflater = LayoutInflater.from(getContext());
    }

    public CardTextView(Context context) {
        this(context, null);
    }


    /**
     * The card at index must already be added, which is why setText adds each card before filling
     * it.
     */
    private void setCharText(String c, int index) {
        TextView tv = (TextView) getChildAt(index).findViewById(R.id.cardTv);
        tv.setTextSize(textSize);
        tv.setText(c);
    }


    public void setText(String password) {

        // While locked, or for null or empty text, the current cards are left unchanged.
        if (locked) {
            return;
        }

        if (TextUtils.isEmpty(password)) {
            return;
        }
        // Old cards are removed first so a shorter string leaves none behind; "1234" yields
        // exactly four cards.
        removeAllViews();
        for (int i = 0; i < password.length(); i++) {
            // With a null parent the card root's layout params are dropped and addView applies the
            // LinearLayout defaults.
            View cardItemView = inflater.inflate(R.layout.view_voice_card, null);
            this.addView(cardItemView);
            setCharText(password.substring(i, i + 1), i);
        }

    }

    /**
     * 设置cardTextview的背景色
     */
    public void setTextBackground(int color) {
        this.textBackground = color;
    }


    public void setTextColor(int color) {
        this.textColor = color;
    }


    public void setTextExtraMargin(int margin) {
        this.textExtraMargin = margin;
    }


    /**
     * 设置字符大小
     */
    public void setTextSize(int size) {
        this.textSize = size;
    }


}
