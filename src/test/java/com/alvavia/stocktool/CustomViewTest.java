package com.alvavia.stocktool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.alvavia.stocktool.customview.FrameSurroundKeyAndValueTextView;
import com.alvavia.stocktool.customview.HorizontalInnerViewPager;
import com.alvavia.stocktool.customview.ListViewBtnLoadMoreView;
import com.alvavia.stocktool.customview.PullHeadLoadMoreListview;
import com.alvavia.stocktool.customview.ScorllExpandableListView;
import com.alvavia.stocktool.customview.ScorllViewGridView;
import com.alvavia.stocktool.customview.ScorllViewListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 14 to 17: the custom views, each built with attributes as a layout would build it. */
public class CustomViewTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AttributeSet noAttributes = Robolectric.buildAttributeSet().build();
    private final List<String> drawn = new ArrayList<>();
    private final Canvas recorder = new Canvas() {
        @Override
        public void drawColor(int color) {
            drawn.add("color " + Integer.toHexString(color));
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            drawn.add("rect " + left + "," + top + "," + right + "," + bottom + " " + Integer.toHexString(paint.getColor()));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add("text " + text + " " + x + "," + y + " " + paint.getTextSize() + " " + Integer.toHexString(paint.getColor()));
        }
    };

    private List<String> draw(View view) {
        drawn.clear();
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        view.draw(recorder);
        return drawn;
    }

    private static int height(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job14_frameTextViewTakesItsAttributesAndDrawsChosenBorders() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.frameColor, "#ff0000").addAttribute(R.attr.frameWidth, "3px")
                .addAttribute(R.attr.backgroundColor, "#00ff00").addAttribute(R.attr.keyColor, "#0000ff")
                .addAttribute(R.attr.keyTextSize, "40px").addAttribute(R.attr.keyText, "恒指")
                .addAttribute(R.attr.valueColor, "#123456").addAttribute(R.attr.valueTextSize, "10px")
                .addAttribute(R.attr.valueText, "25480").addAttribute(R.attr.keyValueSpacing, "6px")
                .addAttribute(R.attr.drawLeft, "true").addAttribute(R.attr.drawTop, "false")
                .addAttribute(R.attr.drawRight, "false").addAttribute(R.attr.drawBottom, "true").build();
        FrameSurroundKeyAndValueTextView view = new FrameSurroundKeyAndValueTextView(app, attrs);
        List<String> calls = draw(view);
        Paint key = new Paint();
        key.setTextSize(40);
        Paint value = new Paint();
        value.setTextSize(10);
        int keyHeight = height(key, "恒指");
        int originY = 50 - (keyHeight + height(value, "25480") + 6) / 2;
        Paint.FontMetricsInt k = key.getFontMetricsInt();
        Paint.FontMetricsInt v = value.getFontMetricsInt();
        int keyBase = (originY * 2 - k.bottom - k.top + keyHeight) / 2;
        int valueBase = (originY * 2 + height(value, "25480") - v.bottom - v.top) / 2 + keyHeight + 6;
        assertEquals(Arrays.asList("color ff00ff00",
                "text 恒指 100.0," + keyBase + ".0 40.0 ff0000ff",
                "text 25480 100.0," + valueBase + ".0 10.0 ff123456",
                "rect 0.0,0.0,3.0,100.0 ffff0000", "rect 0.0,97.0,200.0,100.0 ffff0000"), calls);

        view.setFrameColor(0xff00ffff);
        assertEquals("rect 0.0,0.0,3.0,100.0 ff00ffff", draw(view).get(3));

        FrameSurroundKeyAndValueTextView plain = new FrameSurroundKeyAndValueTextView(app, noAttributes);
        plain.setValue("1.5");
        float defaultSize = 12 * app.getResources().getDisplayMetrics().density;
        assertEquals(2, draw(plain).size());
        assertEquals("color " + Integer.toHexString(app.getResources().getColor(R.color.white_f8f9fc)), drawn.get(0));
        assertTrue(drawn.get(1), drawn.get(1).endsWith(" " + Math.round(defaultSize) + ".0 "
                + Integer.toHexString(app.getResources().getColor(R.color.black_434a54))));
    }
}
