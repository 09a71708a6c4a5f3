/*
 * Drives MainActivity under Robolectric and checks its bottom tabs, the polled quote grid, the
 * detail pages opened from banners and grid cells, PublicWebViewActivity's optional title bar, and
 * the loading and network-error layers of the two web tabs. Each test builds a fresh activity,
 * either with start() or with its own ActivityController. It then steers the activity with
 * switchTab and asserts on views, started intents and toasts. Whether polling runs is told by
 * counting GET lines for QUOTES in the shared requests list.
 */
package com.alvavia.stocktool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvavia.stocktool.activity.MainActivity;
import com.alvavia.stocktool.activity.PublicWebViewActivity;
import com.alvavia.stocktool.application.AppApplication;
import com.alvavia.stocktool.customview.EasyLayerFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Jobs 9 to 13: the main screen's tabs, quote grid, detail pages and web tabs. */
public class MainScreenTest extends AppTestBase {
    /**
     * Path the quote grid polls; quoteRequests matches lines beginning with "GET " plus this path,
     * so any query string after it still counts.
     */
    private static final String QUOTES = "/Index/getSystemArr2";
    /**
     * Set by start() or by a test's own controller; the helpers below read it, so each test must
     * create the activity before calling them.
     */
    private MainActivity main;

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private List<Fragment> fragments() {
        return main.getSupportFragmentManager().getFragments();
    }

    /**
     * The cast assumes id names a TextView; any other view throws ClassCastException here.
     */
    private int tabColor(int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    private long quoteRequests() {
        return requests.stream().filter(r -> r.startsWith("GET " + QUOTES)).count();
    }

    @Test
    public void job9_tabsSwitchFragmentsAndTabColours() {
        // On launch only the first-page fragment is added, so the list holds exactly one and the
        // first-page label is blue.
        start();
        int blue = main.getResources().getColor(R.color.blue_599fff);
        int grey = main.getResources().getColor(R.color.black_999999);
        assertEquals(1, fragments().size());
        assertEquals(blue, tabColor(R.id.tv_findPage));
        // Each row pairs a clickable tab container with its label, in the order information,
        // recommend, first page.
        int[][] tabs = {{R.id.relayout_information, R.id.tv_information}, {R.id.relayout_recommend, R.id.tv_recommend},
                {R.id.relayout_firstPage, R.id.tv_findPage}};
        for (int i = 0; i < tabs.length; i++) {
            switchTab(tabs[i][0]);
            // Fragments are added on first click: information makes 2 (3 - 1), recommend makes 3,
            // and returning to the first page adds none, so it stays 3.
            assertEquals(3 - (i == 0 ? 1 : 0), fragments().size());
            for (int[] tab : tabs) {
                // The identity comparison of row arrays picks the clicked tab: its label must be
                // blue and the other two grey.
                assertEquals(tab == tabs[i] ? blue : grey, tabColor(tab[1]));
            }
            int shown = 0;
            for (Fragment fragment : fragments()) {
                shown += fragment.isHidden() ? 0 : 1;
            }
            assertEquals(1, shown);
            // List order follows add order (first page 0, information 1, recommend 2), so for i =
            // 0, 1, 2 the visible fragment is at (i + 1) % 3 = 1, 2, 0.
            assertFalse(fragments().get((i + 1) % 3).isHidden());
        }
    }

    @Test
    public void job10_quoteGridPollsWhileShownAndReportsServerErrors() throws Exception {
        // Three rows, yet the test waits for two cells: the row with id 51 is not shown, and the
        // row with id 49 becomes cell 1 with its price and volume as sent.
        route(QUOTES, "{\"code\":200,\"data\":[[47,\"25480.5\",\"812\"],[51,\"1\",\"1\"],[49,\"71.35\",\"1520\"]]}");
        // The controller is kept so the activity can be paused at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        GridView grid = main.findViewById(R.id.gv_message);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("美原油", ((TextView) cell.findViewById(R.id.tv_symbol)).getText().toString());
        assertEquals("71.35", ((TextView) cell.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("1520", ((TextView) cell.findViewById(R.id.tv_volume)).getText().toString());

        // After the first answer has settled, exactly one quote request has gone out.
        settle();
        assertEquals(1, quoteRequests());
        // slow is held over a 3-second idle and a hide-and-show of the first page; once it is
        // cleared and settled the count must be exactly 2, so that sequence adds only one request.
        slow = true;
        idle(3000);
        switchTab(R.id.relayout_information);
        switchTab(R.id.relayout_firstPage);
        slow = false;
        settle();
        assertEquals(2, quoteRequests());
        idle(3000);
        // One more 3-second idle yields request 3.
        waitFor(() -> quoteRequests() == 3);
        switchTab(R.id.relayout_information);
        settle();
        // With the first page hidden, 9 seconds must add no quote requests.
        long hidden = quoteRequests();
        idle(9000);
        settle();
        assertEquals(hidden, quoteRequests());

        // A non-200 code shows the server's msg as a toast and leaves the two cells already in the
        // grid; showing the first page again is what triggers this request.
        route(QUOTES, "{\"code\":500,\"msg\":\"行情维护中\"}");
        switchTab(R.id.relayout_firstPage);
        waitFor(() -> "行情维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, grid.getAdapter().getCount());

        // A 401 clears the consumer's name field, read by reflection, and the toast is the generic
        // failure text rather than the server's msg.
        AppApplication.consumer.setName("alice");
        route(QUOTES, "{\"code\":401,\"msg\":\"请登录\"}");
        idle(3000);
        waitFor(() -> "".equals(ReflectionHelpers.getField(AppApplication.consumer, "name")));
        assertEquals("请求失败,请重试！", ShadowToast.getTextOfLatestToast());

        // After onPause polling stops, even though the first page is still the shown tab.
        controller.pause();
        settle();
        long paused = quoteRequests();
        idle(9000);
        settle();
        assertEquals(paused, quoteRequests());
    }

    /**
     * executePendingTransactions applies the show and hide the click committed, so fragments() and
     * isHidden() reflect the new tab in the same step.
     */
    private void switchTab(int tab) {
        main.findViewById(tab).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void job11_bannersAndCellsOpenDetailPages() throws Exception {
        route(QUOTES, "{\"code\":200,\"data\":[[47,\"25480.5\",\"812\"]]}");
        start();
        // Each banner id is held as a string beside its article number so both fit one array; it
        // is parsed back before findViewById.
        String[][] banners = {{"" + R.id.iv_qhgl01, "52"}, {"" + R.id.iv_qhgl02, "51"}};
        for (String[] banner : banners) {
            main.findViewById(Integer.parseInt(banner[0])).performClick();
            // getNextStartedActivity removes the intent it returns, so each round reads only the
            // one its own click started.
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(PublicWebViewActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("http://m.articles.example/#/find/article_detail/" + banner[1], detail.getStringExtra("url"));
            assertEquals("详情", detail.getStringExtra("title"));
        }
        GridView grid = main.findViewById(R.id.gv_message);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The row with id 47 opens the commodity page HIHSI04; unlike the banners, a grid cell
        // also asks for a title bar.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("http://test.futures.example/#/comm/commodity/HIHSI04/1/1", detail.getStringExtra("url"));
        assertEquals("恒指", detail.getStringExtra("title"));
        assertTrue(detail.getBooleanExtra("needTitleBar", false));
    }

    @Test
    public void job12_publicWebPageShowsTitleBarOnlyWhenAsked() {
        // Runs once with needTitleBar and once without it; without it the title bar is gone and
        // the title text stays empty, even though a title extra is passed.
        for (boolean titleBar : new boolean[] {true, false}) {
            Intent intent = new Intent().putExtra("url", "http://m.articles.example/a").putExtra("title", "恒指");
            if (titleBar) {
                intent.putExtra("needTitleBar", true);
            }
            PublicWebViewActivity page = Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
            assertEquals("http://m.articles.example/a", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            assertEquals(titleBar ? View.VISIBLE : View.GONE, page.findViewById(R.id.layout_titleBar).getVisibility());
            assertEquals(titleBar ? "恒指" : "", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        }
    }

    @Test
    public void job13_webTabsShowLoadingThenPageOrNetworkError() {
        start();
        String[] urls = {"http://show.futures.example/#/infor/oneapp", "http://show.futures.example/#/new_schoolapp"};
        int[] tabs = {R.id.relayout_information, R.id.relayout_recommend};
        for (int i = 0; i < 2; i++) {
            switchTab(tabs[i]);
            // Index i + 1 is the web tab just added, because the first page sits at 0 and the tabs
            // are clicked in add order.
            View layers = fragments().get(i + 1).getView();
            WebView web = layers.findViewById(R.id.webView);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            // Until 1.5 seconds pass, the loading image is in the layer tree and the WebView is
            // invisible; afterwards the loading view is removed (findViewById gives null) and the
            // page is visible.
            assertNotNull(layers.findViewById(R.id.iv_loadAction));
            assertEquals(View.INVISIBLE, web.getVisibility());
            idle(1500);
            assertNull(layers.findViewById(R.id.iv_loadAction));
            assertEquals(View.VISIBLE, web.getVisibility());
        }

        // The online NetworkInfo is kept to restore later; with no active network, the new
        // MainActivity's information tab opens on its error layer.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        start();
        switchTab(R.id.relayout_information);
        View layers = fragments().get(1).getView();
        View retry = layers.findViewById(R.id.btn_netWorkErrorRefresh);
        // Retry while still offline leaves the same error button in place.
        retry.performClick();
        assertSame(retry, layers.findViewById(R.id.btn_netWorkErrorRefresh));
        shadowOf(network).setActiveNetworkInfo(online);
        // Once online, retry swaps the error layer for the loading one.
        retry.performClick();
        assertNull(layers.findViewById(R.id.btn_netWorkErrorRefresh));
        assertNotNull(layers.findViewById(R.id.iv_loadAction));

        // showNetworkError called directly on a detached and reattached layer must also give a
        // retry button that brings back the loading view.
        EasyLayerFrameLayout layer = layers.findViewById(R.id.el_main);
        ViewGroup holder = (ViewGroup) layer.getParent();
        layer.clearAnimation();
        holder.removeView(layer);
        holder.addView(layer);
        layer.showNetworkError();
        layer.findViewById(R.id.btn_netWorkErrorRefresh).performClick();
        assertNotNull(layer.findViewById(R.id.iv_loadAction));
    }
}
