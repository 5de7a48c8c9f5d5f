/*
 * Shows a password as a row of six character tiles and animates each change tile by tile. The
 * tiles are built once in onMeasure, sized from the smaller side of the view, and start squashed
 * flat. beginDisplay stores the password and starts a left-to-right cascade. Each tile's first
 * animation schedules the next tile 50 ms after it starts, and when a tile's own steps end,
 * revealDigit writes that tile's character and slides it into place. The animating flag is set by
 * beginDisplay and cleared only when the last tile's slide ends, so it blocks overlapping runs.
 */
package com.cydevio.security.moblie.ui.dynamicpw;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydevio.security.mobile.R;

public class EtokenView extends RelativeLayout{
    private Context context;
    /**
     * Milliseconds for one leg of a tile's squash or grow; the squash in scaleDigitOut plays it
     * twice, down and back.
     */
    private int scaleDuration = 200;
    private int translateDuration = 100;
    private int textColor = Color.BLACK;
    /**
     * True from a successful beginDisplay until the last tile's slide-in ends; while it is true,
     * beginDisplay refuses new input.
     */
    private boolean animating;
    /**
     * Read by revealDigit with charAt(index), so it needs at least as many characters as there are
     * tiles (six once measured), or charAt throws.
     */
    private String password;
    /**
     * Gap in milliseconds between the start of one tile's animation and the start of the next,
     * which produces the cascade.
     */
    private int stepDelay = 50;

    /**
     * Row of NumView tiles from the inflated layout; it stays empty until the first onMeasure
     * fills it.
     */
    private LinearLayout container;

    public EtokenView(Context context) {
        this(context,null);
        this.context = context;
    }

    public EtokenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.etoken_pw_layout,this,true);
        container = (LinearLayout) findViewById(R.id.center_password);
    }

    public EtokenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    //数字上移消失，再翻转
    private void animateDigitIn(final int index) {
        // Step one of a flip for tile index: slide the old digit up by its own height. The
        // recursion stops once index passes the last tile, so the cascade visits each tile once.
        if (index < container.getChildCount()) {
            // This local NumView shadows the field; this.container still refers to the row.
            final NumView container = (NumView)this.container.getChildAt(index);
            // Restores the property scale in case the tile is still at the 0.05 set in onMeasure.
            container.setScaleY(1);
            final TextView tv = container.getNumTextView();
            //平移
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF,0,
                    TranslateAnimation.RELATIVE_TO_SELF,0,
                    TranslateAnimation.RELATIVE_TO_SELF,-1);
            animation.setDuration(translateDuration);
            tv.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Starting the next tile from onAnimationStart rather than onAnimationEnd
                    // overlaps the tiles: tile i+1 starts about 50 ms after tile i instead of 100
                    // ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateDigitIn(index + 1);
                        }
                    }, stepDelay);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the slide-up ends, the tile is squashed and reopened before the new
                    // digit appears.
                    scaleDigitOut(tv, container, index);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    //动画缩小
    private void scaleDigitOut(final TextView tv,final NumView container, final int index) {
        // Hides the old digit so it is not seen during the squash, since the ended slide-up
        // returns the text to its resting place.
        tv.setVisibility(INVISIBLE);
        // Scales Y from 1 to 0.05 around the tile's centre; with one REVERSE repeat it plays back
        // to 1, so this step takes 2 × 200 = 400 ms.
        ScaleAnimation tx = new ScaleAnimation(1, 1,
                1, 0.05f, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
        tx.setDuration(scaleDuration);
        tx.setRepeatCount(1); //设置重复次数1次 就是正反来回动画
        tx.setRepeatMode(Animation.REVERSE);
        container.startAnimation(tx);
        tx.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The new character appears only after the full squash and reopen.
                revealDigit(container, index);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    //数字出现
    private void revealDigit(NumView container, int index) {
        // Slides the text up from one own height below into its place over translateDuration,
        // mirroring the slide-up in animateDigitIn.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(translateDuration);
        TextView tv = container.getNumTextView();
        tv.setVisibility(View.VISIBLE);
        // Sets this tile's character before the slide starts, so tile index shows
        // password.charAt(index).
        tv.setText(password.charAt(index) + "");
        tv.startAnimation(translateAnimation);
        // Only the last tile clears animating; it starts last and all tiles share the same
        // durations, so the flag stays set until the whole row has settled.
        if (index == this.container.getChildCount() - 1) {
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    //动画放大
    private void animateDigitOut(final int index) {
        // Grows tile index from its collapsed 0.05 height to full height, then reveals its digit;
        // unlike animateDigitIn there is no slide-up or squash.
        if (index < container.getChildCount()) {
            final NumView container = (NumView)this.container.getChildAt(index);
            // The property scale of 1 takes over once the animation ends; during the animation
            // ScaleAnimation draws the tile growing from 0.05.
            container.setScaleY(1);
            ScaleAnimation tx = new ScaleAnimation(1, 1,
                    0.05f, 1, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
            tx.setDuration(scaleDuration);
            container.startAnimation(tx);
            tx.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Same 50 ms stagger as animateDigitIn.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateDigitOut(index + 1);
                        }
                    }, stepDelay);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    revealDigit(container, index);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    public boolean beginDisplay(String password, boolean animateIn) {
        // Returns false while a run is in progress or before onMeasure has created the tiles; in
        // that case nothing is stored or started.
        if (animating || container.getChildCount() == 0) return false;
        animating = true;
        this.password = password;
        // true flips tiles that already show digits; false grows tiles from their collapsed state.
        if (animateIn) {
            animateDigitIn(0);
        } else {
            animateDigitOut(0);
        }

        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tiles are built only on the first pass, so later measure passes keep the existing tiles
        // and their digits.
        if (container.getChildCount() == 0) {
            int totalHeight = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
            // Tile height is a ninth of the smaller side. For example, 900 px gives a height of
            // 100, a width of 60 and text of 80 px.
            int margin = totalHeight / 9;
            int viewWidth = 3 * margin / 5; // 宽度为高度的3/5，字体为高度的4/5
            int textSize = 4 * margin / 5;
            // The first tile has no left margin, the fourth gets viewWidth/3 and the rest get
            // viewWidth/6, which splits the row into two groups of three. At width 60 the row is
            // 6×60 + 4×10 + 20 = 420 px.
            for (int i = 0; i < 6; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, margin);
                final NumView tv = new NumView(context);
                if (i == 0) {
                    params.setMargins(0, 0, 0, 0);
                } else if (i == 3) {
                    params.setMargins(viewWidth/3, 0, 0, 0);
                } else {
                    params.setMargins(viewWidth/6, 0, 0, 0);
                }
                tv.setLayoutParams(params);
                tv.setBackgroundResource(R.drawable.pass_bg);
                // Starts collapsed, so tiles stay flat until animateDigitOut grows them.
                tv.setScaleY(0.05f);
                tv.setTextColor(getResources().getColor(R.color.accent_5));
                tv.setTextSize(textSize);
                container.addView(tv);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Recolors only tiles that already exist; before the first onMeasure there are none, and tiles
     * created later use accent_5.
     */
    public void setNumColor(int color){
       int i = container.getChildCount();
        for (int j = 0; j < i; j++) {
            NumView view = (NumView) container.getChildAt(j);
            view.setTextColor(color);
        }
    }

    /**
     * One digit tile: a FrameLayout inflated from num_layout that exposes its TextView for the
     * slide animations.
     */
    public static class NumView extends FrameLayout{

        private TextView num_text;
        public NumView(Context context) {
            this(context, null);
        }

        public NumView(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.num_layout,this,true);
            num_text = (TextView) findViewById(R.id.num_text);
        }

        public NumView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public TextView getNumTextView(){
            return num_text;
        }

        public void setTextColor(int color) {
            num_text.setTextColor(color);
        }

        /**
         * The size is in pixels, matching the pixel value computed in onMeasure.
         */
        public void setTextSize(int size) {
            num_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        }
    }

}
