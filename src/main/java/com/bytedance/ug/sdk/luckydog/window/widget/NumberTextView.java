/*
 * A text view that applies a font loaded from the assets folder fonts/ in every constructor, and
 * keeps the default typeface when loading gives null. Loaded typefaces sit in a static map shared
 * by all instances, so a file that loaded once is served from the map afterwards instead of being
 * read again.
 */
package com.bytedance.ug.sdk.luckydog.window.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置Number字符（0-9）另外一套字体。
 */
public class NumberTextView extends AppCompatTextView {
    private static final Map<String, Typeface> sFontCache = new HashMap<>();

    public NumberTextView(Context context) {
        super(context);
        init();
    }

    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final Typeface typeFace = getTypeFace("Byte-Number-center-v1.ttf");
        if (typeFace != null) {
            setTypeface(typeFace);
        }
    }

    /**
     * Any exception from createFromAsset is swallowed and null is returned. Failures are not
     * stored, so a later call for the same file tries the load again.
     */
    public static Typeface getTypeFace(String file) {
        if (sFontCache.containsKey(file)) {
            return sFontCache.get(file);
        } else {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(LuckyDogSDKConfigManager.getInstance().getAppContext().getAssets(),
                        "fonts/" + file);
            } catch (Exception ignored) {

            }
            if (typeface != null) {
                sFontCache.put(file, typeface);
            }
            return typeface;
        }
    }
}
