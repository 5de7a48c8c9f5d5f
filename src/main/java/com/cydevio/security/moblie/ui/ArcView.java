/*
 * Fills its area with one colour and bulges the bottom edge downward: a rectangle covers the area
 * above the curve band and a quadratic Bézier fills the band. Depth and colour come from the
 * ArcView styleable attributes, and the size comes only from exact measure specs.
 */
package com.cydevio.security.moblie.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cydevio.security.mobile.R;

/**
 * 底部为贝塞尔弧线的填充View
 */
public class ArcView extends View {
    private int arcColor;//贝塞尔曲线的颜色
    private Paint paint;//画笔
    private int width;//View宽度
    private int height;//View高度
    private int arcOffset;//贝塞尔曲线偏差
    private Context context;

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcView);//获取TypedArray对象
        // Styleable index 0 is the curve depth in pixels; the default of 0 gives a straight bottom
        // edge.
        arcOffset = typedArray.getDimensionPixelSize(0, 0);//获取arcOffset
        arcColor = typedArray.getColor(1, Color.parseColor("#1f913c"));//获取arcColor
        this.context = context;
        paint = new Paint();
        typedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(arcColor);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The rectangle stops arcOffset above the bottom; height 200 and offset 40 fill rows 0 to
        // 160.
        Rect rect = new Rect(0, 0, width, height - arcOffset);
        canvas.drawRect(rect, paint);
        Path path = new Path();
        path.moveTo(0, height - arcOffset);
        // With the control point at the bottom centre, the curve dips only halfway toward it: with
        // the numbers above, its lowest point is 180, not 200.
        path.quadTo(width / 2, height, width, height - arcOffset);
        canvas.drawPath(path, paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);//得到的是上面设置高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only exact specs update the size; under wrap_content the old width and height, 0 before
        // any exact pass, are kept.
        if (widthMode == MeasureSpec.EXACTLY) {
            //说明宽度用具体值或者match_parent
            width = w;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            //说明高度用具体值或者match_parent
            height = h;
        }
        setMeasuredDimension(width, height);//实际上是调用这种方法设置大小
    }
}
