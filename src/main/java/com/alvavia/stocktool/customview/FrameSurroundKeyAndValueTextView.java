/*
 * Draws a background colour, a key line centred above a value line, and optional filled strips
 * along any of the four edges. All appearance comes from the frameTextView attributes, read once
 * in the constructor, which then builds the three paints from them. setValue and setFrameColor
 * change one field and invalidate, so onDraw repaints. onDraw works out the combined text block
 * height, centres it vertically and places each line's baseline from its font metrics.
 */
package com.alvavia.stocktool.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alvavia.stocktool.R;
import com.alvavia.stocktool.util.DensityUtils;

public class FrameSurroundKeyAndValueTextView extends View {

    private int frameColor;
    /**
     * Thickness of each edge strip in pixels; strips are drawn inside the view bounds.
     */
    private float frameWidth;

    private float keyTextSize;
    private String keyText;
    private int keyColor;
    private float keyValueSpacing;
    private int backgroundColor;

    private float valueTextSize;
    private String valueText;
    private int valueColor;
    // 确定需要画框线的边的位置：四个框边都应该画哪些，不需要全画
    private boolean drawLeft, drawRight, drawTop, drawBottom;

    private Paint framePaint, keyPaint, valuePaint;

    public FrameSurroundKeyAndValueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaints();
    }

    public FrameSurroundKeyAndValueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initPaints();
    }

    /**
     * 更新值
     */
    public void setValue(String value) {
        // A null or empty value is skipped by drawTexts, but positive spacing still counts toward
        // the block height, so a lone key sits half the spacing above centre.
        valueText = value;
        invalidate();
    }

    /**
     * 更改框颜色
     */
    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        // Builds a new paint with the same settings as initPaints, so only the colour differs.
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(frameColor);
        framePaint.setStyle(Paint.Style.FILL);//设置填满
        invalidate();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        Resources res = context.getResources();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.frameTextView);

        // Unset attributes fall back to the defaults given here, e.g. a 1dp frame and no sides
        // drawn.
        frameWidth = ta.getDimension(R.styleable.frameTextView_frameWidth, DensityUtils.dpToPx(1.0F));
        frameColor = ta.getColor(R.styleable.frameTextView_frameColor, res.getColor(R.color.black_cacbd7));

        backgroundColor = ta.getColor(R.styleable.frameTextView_backgroundColor, res.getColor(R.color.white_f8f9fc));

        keyColor = ta.getColor(R.styleable.frameTextView_keyColor, res.getColor(R.color.black_434a54));
        keyTextSize = ta.getDimension(R.styleable.frameTextView_keyTextSize, DensityUtils.dpToPx(14.0F));
        // getString gives null when the attribute is absent, and drawTexts then draws no key line.
        keyText = ta.getString(R.styleable.frameTextView_keyText);

        valueColor = ta.getColor(R.styleable.frameTextView_valueColor, res.getColor(R.color.black_434a54));
        valueTextSize = ta.getDimension(R.styleable.frameTextView_valueTextSize, DensityUtils.dpToPx(12.0F));
        valueText = ta.getString(R.styleable.frameTextView_valueText);

        keyValueSpacing = ta.getDimension(R.styleable.frameTextView_keyValueSpacing, DensityUtils.dpToPx(4.0F));

        drawLeft = ta.getBoolean(R.styleable.frameTextView_drawLeft, false);
        drawTop = ta.getBoolean(R.styleable.frameTextView_drawTop, false);
        drawRight = ta.getBoolean(R.styleable.frameTextView_drawRight, false);
        drawBottom = ta.getBoolean(R.styleable.frameTextView_drawBottom, false);

        // Recycled once every attribute is read; the TypedArray must not be used after this.
        ta.recycle();

        initPaints();
    }

    @SuppressWarnings("deprecation")
    private void initPaints() {
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(frameColor);
        framePaint.setStyle(Paint.Style.FILL);//设置填满

        keyPaint = new Paint();
        keyPaint.setAntiAlias(true);
        keyPaint.setStrokeWidth(3);
        // Centre alignment makes the x passed to drawText the middle of the text, which is why
        // both lines use width / 2.
        keyPaint.setTextAlign(Paint.Align.CENTER);
        keyPaint.setTextSize(keyTextSize);
        keyPaint.setColor(keyColor);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setStrokeWidth(3);
        valuePaint.setColor(valueColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Background first, then text, then strips, so strips paint over any text that reaches an
        // edge.
        canvas.drawColor(backgroundColor);

        drawTexts(canvas, width, height);

        if (drawLeft) {
            canvas.drawRect(0, 0, frameWidth, height, framePaint);
        }

        if (drawTop) {
            canvas.drawRect(0, 0, width, frameWidth, framePaint);
        }

        if (drawRight) {
            // e.g. width 200 and frameWidth 2 give a right strip from x 198 to 200.
            canvas.drawRect(width - frameWidth, 0, width, height, framePaint);
        }

        if (drawBottom) {
            canvas.drawRect(0, height - frameWidth, width, height, framePaint);
        }
    }

    /**
     * 绘制文字
     */
    private void drawTexts(Canvas canvas, int width, int height) {
        // 1.计算文本的高度
        int textHeight = 0;
        // The block height sums the bound heights of the non-empty lines; e.g. key 20, value 16
        // and spacing 4 give 40, so in a 100 px view originY is 50 - 20 = 30.
        if (!TextUtils.isEmpty(keyText)) {
            Rect textRect = new Rect();
            keyPaint.getTextBounds(keyText, 0, keyText.length(), textRect);
            textHeight += textRect.height();
        }
        if (!TextUtils.isEmpty(valueText)) {
            Rect textRect = new Rect();
            valuePaint.getTextBounds(valueText, 0, valueText.length(), textRect);
            textHeight += textRect.height();
        }
        // Spacing is counted whenever positive, even when one of the two texts is empty; the int
        // cast drops fractional pixels.
        if (keyValueSpacing > 0) {
            textHeight += (int) keyValueSpacing;
        }

        // 2.计算起始Y点
        int originY = height / 2 - textHeight / 2;

        // 3.绘制两个文本
        if (!TextUtils.isEmpty(keyText)) {
            Rect textRect = new Rect();
            keyPaint.getTextBounds(keyText, 0, keyText.length(), textRect);
            // 第二个参,x轴初始位置  第三个参,y轴基准线 的位置
            int keyX = width / 2;
            Paint.FontMetricsInt keyMetrics = keyPaint.getFontMetricsInt();
            // Centres the font's top-to-bottom box in a slot of the text's bound height h starting
            // at originY, i.e. originY + h/2 - (top + bottom)/2; e.g. originY 30, h 20, top -22
            // and bottom 6 give (60 - 6 + 22 + 20) / 2 = 48.
            int baseLineY = (originY * 2 - keyMetrics.bottom - keyMetrics.top + textRect.height()) / 2;
            canvas.drawText(keyText, keyX, baseLineY, keyPaint);
        }
        if (!TextUtils.isEmpty(valueText)) {
            Rect textRect = new Rect();
            valuePaint.getTextBounds(valueText, 0, valueText.length(), textRect);
            int valueX = width / 2;
            Paint.FontMetricsInt valueMetrics = valuePaint.getFontMetricsInt();
            int baseLineY = (originY * 2 + textRect.height() - valueMetrics.bottom - valueMetrics.top) / 2;
            // 计算值的起始Y点
            // 如果文本的key非空，则需要在key的基础上偏移
            if (!TextUtils.isEmpty(keyText)) {
                Rect keyTextRect = new Rect();
                keyPaint.getTextBounds(keyText, 0, keyText.length(), keyTextRect);
                // e.g. a key height of 20 and spacing of 4 push the value baseline 24 px below
                // where it would sit alone at originY.
                baseLineY += keyTextRect.height() + (int) keyValueSpacing;
            }

            canvas.drawText(valueText, valueX, baseLineY, valuePaint);
        }
    }
}
