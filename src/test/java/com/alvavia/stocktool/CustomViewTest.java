/*
 * Checks the custom views directly, outside any activity, building each from an AttributeSet the
 * way inflation would. A Canvas subclass records only colour, rectangle and text calls into a
 * list, and draw lays a view out at 200 by 100 pixels before drawing into that canvas. The footer
 * and head tests drive the load-more states through clicks and scroll callbacks and check which
 * panel is visible. The last test checks a pager's touch-intercept requests and the full-height
 * measuring of lists inside a ScrollView.
 */
package com.alvavia.stocktool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 14 to 17: the custom views, each built with attributes as a layout would build it. */
public class CustomViewTest extends AppTestBase {
    /**
     * Robolectric's application, used as the context of every view.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An empty set, for views built entirely from defaults.
     */
    private final AttributeSet noAttributes = Robolectric.buildAttributeSet().build();
    /**
     * Shared with the recorder and cleared by draw, so a returned list is valid only until the
     * next draw.
     */
    private final List<String> drawn = new ArrayList<>();
    /**
     * Only these three calls are recorded; any other drawing call falls through to Canvas and is
     * not listed.
     */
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

    /**
     * Exact 200 by 100 measure specs fix the size, so expected coordinates such as the centre x of
     * 100 do not depend on the content.
     */
    private List<String> draw(View view) {
        drawn.clear();
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        view.draw(recorder);
        return drawn;
    }

    /**
     * Height of the text's tight bounds, used to rebuild the expected baselines.
     */
    private static int height(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job14_frameTextViewTakesItsAttributesAndDrawsChosenBorders() {
        // Sizes are given in px, so no density scaling applies and the numbers below are pixels.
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
        // The key-and-value block (key height, plus value height, plus 6 px spacing) is centred on
        // y = 50, and originY is its top, using integer division.
        int originY = 50 - (keyHeight + height(value, "25480") + 6) / 2;
        Paint.FontMetricsInt k = key.getFontMetricsInt();
        Paint.FontMetricsInt v = value.getFontMetricsInt();
        // Works out to originY + keyHeight/2 - (top + bottom)/2, the baseline that centres the
        // key's font box within its text height, in integer pixels.
        int keyBase = (originY * 2 - k.bottom - k.top + keyHeight) / 2;
        // The same centring for the value, within its own height, then shifted down by the key
        // height and the 6 px spacing.
        int valueBase = (originY * 2 + height(value, "25480") - v.bottom - v.top) / 2 + keyHeight + 6;
        // Expected order: the background fill, the key at x 100 (the centre of 200), the value,
        // then only the left border (x 0 to 3) and the bottom border (y 97 to 100), since drawTop
        // and drawRight are false.
        assertEquals(Arrays.asList("color ff00ff00",
                "text 恒指 100.0," + keyBase + ".0 40.0 ff0000ff",
                "text 25480 100.0," + valueBase + ".0 10.0 ff123456",
                "rect 0.0,0.0,3.0,100.0 ffff0000", "rect 0.0,97.0,200.0,100.0 ffff0000"), calls);

        view.setFrameColor(0xff00ffff);
        // Index 3 is the left border, which takes the new colour on the next draw.
        assertEquals("rect 0.0,0.0,3.0,100.0 ff00ffff", draw(view).get(3));

        FrameSurroundKeyAndValueTextView plain = new FrameSurroundKeyAndValueTextView(app, noAttributes);
        plain.setValue("1.5");
        // With no attributes, the text size defaults to 12 dp turned into pixels by density; at
        // density 1 that is 12.0.
        float defaultSize = 12 * app.getResources().getDisplayMetrics().density;
        // Only the background and one text are recorded, so no border is drawn by default.
        assertEquals(2, draw(plain).size());
        assertEquals("color " + Integer.toHexString(app.getResources().getColor(R.color.white_f8f9fc)), drawn.get(0));
        assertTrue(drawn.get(1), drawn.get(1).endsWith(" " + Math.round(defaultSize) + ".0 "
                + Integer.toHexString(app.getResources().getColor(R.color.black_434a54))));
    }

    /**
     * True only for VISIBLE, so GONE and INVISIBLE both count as hidden.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void job15_lookMoreFooterLoadsOnceThenStopsOrResetsOffline() {
        ListViewBtnLoadMoreView list = new ListViewBtnLoadMoreView(app, noAttributes);
        int[] calls = {0};
        list.setListViewLoadMoreListener(() -> calls[0]++);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        // Position 2, just past the two rows, is the footer in the wrapping adapter that the list
        // reports once it has a footer.
        View footer = list.getAdapter().getView(2, null, list);
        assertTrue(shown(footer, R.id.layout_init));
        // The first click starts a load: the listener is called once and the panel turns to
        // loading.
        footer.findViewById(R.id.btn_lookMore).performClick();
        assertEquals(1, calls[0]);
        assertTrue(shown(footer, R.id.layout_loading) && !shown(footer, R.id.layout_init));
        // A second click while loading does not call the listener again.
        footer.findViewById(R.id.btn_lookMore).performClick();
        assertEquals(1, calls[0]);
        // showInitView arms the button again for the next load.
        list.showInitView();
        assertTrue(shown(footer, R.id.layout_init) && !shown(footer, R.id.layout_loading));
        footer.findViewById(R.id.btn_lookMore).performClick();
        assertEquals(2, calls[0]);
        // Setting a new adapter must not add a second footer.
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, Arrays.asList("c")));
        assertEquals(1, list.getFooterViewsCount());

        list.setNoMoreDateNeedLoad("到底了");
        assertTrue(shown(footer, R.id.layout_noMoreData) && !shown(footer, R.id.layout_loading));
        assertEquals("到底了", ((TextView) footer.findViewById(R.id.tv_noMoreData)).getText().toString());
        // Once no more data is set, a click no longer loads.
        footer.findViewById(R.id.btn_lookMore).performClick();
        assertEquals(2, calls[0]);

        // With no active network, a click shows the failure toast instead of loading.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        footer.findViewById(R.id.btn_lookMore).performClick();
        assertEquals("网络异常，加载失败", ShadowToast.getTextOfLatestToast());
        // 900 ms of looper time is not yet enough for the init panel to return.
        idle(900);
        assertFalse(shown(footer, R.id.layout_init));
        // The extra 100 ms reaches 1000 ms, when the init panel is back and loading is hidden.
        idle(100);
        assertTrue(shown(footer, R.id.layout_init) && !shown(footer, R.id.layout_loading));
    }

    @Test
    public void job16_pullHeadLoadsAtTopWithFailureRetryAndEnd() {
        PullHeadLoadMoreListview list = new PullHeadLoadMoreListview(app, noAttributes);
        int[] calls = {0};
        list.setListViewPullHeadLoadMoreListener(() -> calls[0]++);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        list.setPullLoadEnable(true);
        View head = list.headView.getView();
        // With the list unscrolled, an idle scroll state starts a load, and the head turns visible
        // and shows loading.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, calls[0]);
        assertEquals(View.VISIBLE, head.getVisibility());
        assertTrue(shown(head, R.id.layout_loading));
        // A repeated idle state while loading does not load again.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, calls[0]);

        list.setNoMoreDateNeedLoad("没有更早的了");
        assertTrue(shown(head, R.id.layout_noMoreData) && !shown(head, R.id.layout_loading));
        assertEquals("没有更早的了", ((TextView) head.findViewById(R.id.tv_noMoreData)).getText().toString());
        // After the no-more-data end, idle scrolls stay silent.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, calls[0]);

        // Turning pull loading off and on again clears the end state, so the next idle scroll
        // loads.
        list.setPullLoadEnable(false);
        list.setPullLoadEnable(true);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, calls[0]);
        list.setShowLoadMoreFailHintAndTryAgainView("加载失败，点击重试");
        Button retry = head.findViewById(R.id.btn_lookMore);
        assertTrue(shown(head, R.id.layout_init) && !shown(head, R.id.layout_loading));
        assertEquals("加载失败，点击重试", retry.getText().toString());
        // The retry button loads again and puts the head back to loading.
        retry.performClick();
        assertEquals(3, calls[0]);
        assertTrue(shown(head, R.id.layout_loading));
        list.setShowLoadMoreFailHintAndTryAgainView("加载失败，点击重试");
        // Disabling takes the head out of the list, so its view has no parent.
        list.setPullLoadEnable(false);
        assertNull(head.getParent());
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, Arrays.asList("c")));
        // A later adapter leaves exactly one header view.
        assertEquals(1, list.getHeaderViewsCount());

        PullHeadLoadMoreListview empty = new PullHeadLoadMoreListview(app, noAttributes);
        empty.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1));
        empty.setPullLoadEnable(true);
        // With no rows, enabling still leaves the head GONE.
        assertEquals(View.GONE, empty.headView.getView().getVisibility());
    }

    @Test
    public void job17_nestedScrollingViews() {
        List<Boolean> disallowed = new ArrayList<>();
        // Records each request the child makes instead of passing it on.
        FrameLayout parent = new FrameLayout(app) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed.add(disallow);
            }
        };
        HorizontalInnerViewPager pager = new HorizontalInnerViewPager(app, noAttributes);
        parent.addView(pager);
        // Each row holds an action and an x; y stays 50. A down at x 10, a move to 30 and a move
        // back to 10 must give exactly two requests: true, then false.
        float[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 10}};
        for (float[] move : moves) {
            // Called directly, without dispatch, so only the pager's own handling runs; the
            // arguments are down time, event time, action, x, y and meta state.
            pager.onTouchEvent(MotionEvent.obtain(0, 0, (int) move[0], 50, move[1], 0));
        }
        assertEquals(Arrays.asList(true, false), disallowed);

        List<String> rows = Arrays.asList("1", "2", "3", "4", "5", "6");
        ListView list = new ScorllViewListView(app, noAttributes);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, rows));
        GridView grid = new ScorllViewGridView(app);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, rows));
        ScorllExpandableListView groups = new ScorllExpandableListView(app, noAttributes);
        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        // One group per row, each with no children, so every group is one row tall.
        for (String row : rows) {
            groupData.add(Collections.singletonMap("name", row));
            childData.add(new ArrayList<>());
        }
        String[] from = {"name"};
        int[] to = {android.R.id.text1};
        groups.setAdapter(new SimpleExpandableListAdapter(app, groupData, android.R.layout.simple_list_item_1, from, to,
                childData, android.R.layout.simple_list_item_1, from, to));
        View row = list.getAdapter().getView(0, null, list);
        // The height of one row, measured the same way, is the unit for the checks below.
        int rowHeight = measureInScrollView(row);
        assertTrue(rowHeight > 0);
        // A plain ListView given an unspecified height measures about one row; here six rows must
        // fit inside a ScrollView only 100 px high.
        assertTrue(measureInScrollView(list) >= 6 * rowHeight);
        // Two columns turn six items into three rows.
        assertTrue(measureInScrollView(grid) >= 3 * rowHeight);
        assertTrue(measureInScrollView(groups) >= 6 * rowHeight);
    }

    private int measureInScrollView(View view) {
        ScrollView scroll = new ScrollView(app);
        // With a WRAP_CONTENT height the ScrollView measures the child with an unspecified height,
        // so the child's own measuring decides its height.
        scroll.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // The child's height is returned, not the ScrollView's fixed 100.
        return view.getMeasuredHeight();
    }
}
