/*
 * Draws a 270-degree ring of 90 tick marks and fills it as a 30-second countdown runs.
 * startCountdown drives an int ValueAnimator from 3 × the seconds already elapsed up to 90, which
 * is three ticks per second. Each update stores the value as progress and redraws, and drawTicks
 * colors every tick whose index is below progress. The same update reports the remaining whole
 * seconds to a CountdownListener, and the finish callback fires only if the run was not cancelled.
 * setFirstcountdownTime must be called before startCountdown for a run to start part way through.
 */
package com.cydevio.security.moblie.ui.dynamicpw;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cydevio.security.mobile.R;

public class OutProgressView extends View{
    //进度提（圆环）
    /**
     * 圆弧长
     **/
    private float sweepAngle = 270;

    private Paint paint;

    /**
     * 控件宽高，圆心坐标
     **/
    private int size;
    private float center;

    /**
     * 间隔线角度，paint
     **/
    float tickAngle = sweepAngle / 90;
    private Paint progressPaint;

    /**
     * 线条粗细
     **/
    private float strokeWidth = getResources().getDimension(R.dimen.dp_1);

    /**
     * 进度
     **/
    private float progress;

    /**
     * Expected to be from 0 to 30, since 30 minus it becomes the duration in seconds and 3 × it
     * becomes the start value.
     */
    private int countdownSeconds; // 开始时已经过的秒数
    private ValueAnimator animator;
    private boolean running;
    private int lastSecond;

    public OutProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //初始化画笔
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

    }

    /**
     * 绘制间隔线
     **/
    private void drawTicks(Canvas canvas) {

        // save and restore bracket the translate and rotations, so later drawing uses the
        // untransformed canvas.
        canvas.save();
        //  移到圆心
        canvas.translate(center, center);
        //  旋转45度
        canvas.rotate(45);
        //  初始化画笔
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);

        //  画间隔线
        for (int i = 0; i < 90; i++) {
            // progress runs from 0 to 90, so ticks 0 through progress − 1 take the progress color;
            // for example, progress 45 lights the first 45 ticks.
            if (progress > i) {
                progressPaint.setColor(getResources().getColor(R.color.accent_6));
            } else {
                progressPaint.setColor(getResources().getColor(R.color.divider_color));
            }
            int lineHeight = 60;
            // Each tick runs 60 px inward from radius center along the rotated down axis. After
            // the 45-degree turn the first tick sits at bottom-left, and 90 turns of 3 degrees
            // sweep clockwise over left, top and right, leaving the bottom quarter open.
            canvas.drawLine(0, center, 0, center - lineHeight, progressPaint);
            //  旋转一个间隔角度
            canvas.rotate(tickAngle);
        }
        canvas.restore();
    }
    private void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    //开始计数
    public void startCountdown(final CountdownListener listener) {
        // A call made while a run is active is ignored, and its listener is not used.
        if (running) {
            return;
        }
        //计算动画开始值和结束值
        animator = ValueAnimator.ofInt(3*countdownSeconds, 90);
        //计算动画持续时间
        animator.setDuration(((30-countdownSeconds)*1000));
        // Linear timing keeps the rate at three ticks per second; for example, countdownSeconds 10
        // runs from 30 to 90 over 20,000 ms.
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        //监听动画更新
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int percent = (Integer) valueAnimator.getAnimatedValue();
                // Whole seconds played in this run. onCountdownTick gets 30 − countdownSeconds
                // minus this, the seconds left, only when the value changes: with 10 already gone
                // it reports 19, 18 and so on down to 0.
                int currentSecond = (int) (valueAnimator.getCurrentPlayTime() / 1000);
                if (lastSecond != currentSecond) {
                    //监控进度进一步
                    listener.onCountdownTick((30-countdownSeconds) - currentSecond);
                }
                lastSecond = currentSecond;
                setProgress(percent);
                postInvalidate();
            }

        });

        //监听动画 开始 结束 重复 取消
        animator.addListener(new Animator.AnimatorListener() {
            // Each startCountdown call creates a new listener, so a cancel in one run does not
            // carry into the next.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animator) {
                running = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // ValueAnimator also calls onAnimationEnd after onAnimationCancel; this check
                // keeps a cancelled run from reporting that it finished.
                if (listener != null && !cancelled) {
                    listener.onCountdownFinished();
                }
                running = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
                running = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    public boolean isRunning() {
        return running;
    }

    public void cancelCountdown() {
        if (animator != null) {
            // cancel leads to onAnimationCancel, which clears running, so a later startCountdown
            // is accepted.
            animator.cancel();
        }
        animator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTicks(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //  获取宽高的大小
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Forces a square from the smaller spec size; center is size / 2 in integer math, so 301
        // gives 150.
        int size = Math.min(sizeHeight, sizeWidth);
        //  控件的宽高和圆心
        this.size = size;
        this.center = size / 2;
        //  设置该view的宽高
        setMeasuredDimension(size, size);
    }

    /**
     * startCountdown reads this to set the animator's range and duration, so it must be set before
     * that call.
     */
    public void setFirstcountdownTime(int countdownSeconds) {
        // 设置已经过的秒数
        this.countdownSeconds = countdownSeconds;
    }

    /**
     * 数字倒数执行接口。
     */
    public interface CountdownListener {
        /**
         * 倒数执行。
         *
         * @param amount 剩余数字
         */
        void onCountdownTick(int amount);

        /**
         * 倒数结束回调。
         */
        void onCountdownFinished();
    }
}
