/*
 * Draws a rounded button by hand: a vertical-gradient border rect, an inset gradient fill painted
 * over it, then optional centred text. The two-argument constructor reads style, text size, colour
 * and text from XML attributes, and init then picks the gradient colours for that style once. Each
 * onDraw first calls updateConfig, which rebuilds the gradients, the rects and a fresh Paint from
 * the current width and height, so the shapes match the view's present size.
 */
package com.bytedance.ug.sdk.luckydog.window.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.ugc.aweme.luckydog.R;

public class LineGradientButton extends View {

    public LineGradientButton(Context context) {
        super(context,null);
        init();
    }

    public LineGradientButton(Context context, AttributeSet attrs) {
        super(context, attrs,0);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineGradientButton);
            mStyle = typedArray.getInt(R.styleable.LineGradientButton_ld_style, RED_BTN_YELLOW_BORDER);
            mTextSize = typedArray.getDimensionPixelSize(R.styleable.LineGradientButton_ld_text_size, (int) UIUtils.dip2Px(getContext(), 16));
            mTextColor = typedArray.getColor(R.styleable.LineGradientButton_ld_text_color, context.getResources().getColor(R.color.luckydog_FFF3B9));
            mText = typedArray.getString(R.styleable.LineGradientButton_ld_text);
            typedArray.recycle();
        }

        // Runs after the attributes are read because configGradientColors branches on mStyle; with
        // no attrs, mStyle stays 0.
        init();
    }

    /**
     * The only style configGradientColors fills in, and the default for ld_style.
     */
    private final int RED_BTN_YELLOW_BORDER = 0;
    private RectF solidRectF;      // 实心RectF
    private RectF borderRectF;     // 边框RectF
    private LinearGradient solidGradient;   // 实心渐变效果
    private LinearGradient borderGradient;  // 边框渐变效果

    private int mStyle;
    private int mTextSize;
    private int mTextColor;
    private String mText;        // 按钮文案
    private Paint mPaint;        // 画笔

    private int mBorderWidth;      // 描边宽

    /**
     * Field initializers run before each constructor body, so these empty arrays are in place
     * before configGradientColors may replace them. Each colour array must match its position
     * array in length, as LinearGradient requires.
     */
    private int[] solidColors = new int[]{};        // 填充渐变的颜色数组
    private float[] solidPosition = new float[]{};  // 填充颜色数组对应的在总区域中的位置
    private int[] borderColors = new int[]{};       //边框颜色数组
    private float[] borderPosition = new float[]{}; // 边框颜色数组对应位置


    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        configGradientColors();
    }

    private void configGradientColors() {
        // Only style 0 sets colours; any other style keeps the empty arrays and zero border width,
        // so neither the border nor the fill is drawn.
        if (mStyle == RED_BTN_YELLOW_BORDER) {
            solidColors = new int[]{0xFFFF846B,0xFFFF896F,0xFFFF7258,0xFFFB4032,0xFFFD2B65};
            solidPosition = new float[]{0f,0.1425f,0.2583f,0.7656f,1.0f};
            borderColors = new int[]{0xFFFFEA84,0xFFFFEA84};
            borderPosition = new float[]{0f,1f};
            mBorderWidth = (int) UIUtils.dip2Px(getContext(), 1);
        }
    }

    /**
     * Only stores the text; it appears when onDraw next runs.
     */
    public void setText(String text) {
        mText = text;
    }

    /**
     * Both gradients run straight down from y 0 to the view height, so each stop is a fraction of
     * the height; for example, the fill stop 0.7656 sits about 36.7 px down a 48 px view.
     */
    private void updateConfig() {
        // 填充部分的渐变效果
        if (solidColors.length > 0 && solidPosition.length > 0) {
            solidGradient = new LinearGradient(0,
                    0,
                    0,
                    getHeight(),
                    solidColors,
                    solidPosition,
                    Shader.TileMode.CLAMP);
        }
        // Inset on every side by the border width; with style other than 0 the width stays 0.
        solidRectF = new RectF(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth, getHeight() - mBorderWidth);

        // 描边部分的渐变效果
        if (mBorderWidth > 0 && borderColors.length > 0 && borderPosition.length > 0) {
            borderGradient = new LinearGradient(0,
                    0,
                    0,
                    getHeight(),
                    borderColors,
                    borderPosition,
                    Shader.TileMode.CLAMP);
            // With mBorderWidth 3 on a 200 x 48 view, this rect is 0,0,200,48 and the fill rect is
            // 3,3,197,45, so the fill leaves a 3 px ring of border gradient.
            borderRectF = new RectF(0, 0, getWidth(), getHeight());
        }

        // Because a new Paint is made on every pass, text settings from the last draw never reach
        // the shapes.
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateConfig();

        // 绘制渐变边框
        if (mBorderWidth > 0 && borderColors.length > 0 && borderPosition.length > 0) {
            mPaint.setShader(borderGradient);
            // The border goes down first so the inset fill covers all but its outer ring; the view
            // height is used as both corner radii.
            canvas.drawRoundRect(borderRectF, getHeight(), getHeight(), mPaint);
        }
        // 绘制渐变填充
        if (solidColors.length > 0 && solidPosition.length > 0) {
            mPaint.setShader(solidGradient);
            canvas.drawRoundRect(solidRectF, getHeight(), getHeight(), mPaint);
        }

        // 绘制Text
        if (!TextUtils.isEmpty(mText)) {
            mPaint.setShader(null);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            float hmtTop = fontMetrics.top;
            float hmtBottom = fontMetrics.bottom;
            // Centres the span between the font's top and bottom on the view's middle: with height
            // 48, top -20 and bottom 5, this gives 24 + 10 - 2.5 = 31.5, truncated to 31.
            int textStartY = (int) (getHeight() / 2 - hmtTop / 2 - hmtBottom / 2);
            canvas.drawText(mText, getWidth() / 2, textStartY, mPaint);
        }
    }

}
