/*
 * Drives LogoWebShowActivity, the splash screen, through its update check. Each start posts the
 * app's fields to /api/index.php, and the answer decides what follows: MainActivity after two
 * seconds, an h5 page, or an optional or forced update offer whose download may fail the package
 * check, be cancelled or fail outright. Other tests cover link routing and the long-press QR save
 * inside the page, and the exit dialog on back. Answers come from release(), and start() returns
 * only once the activity's request is recorded and settled, so dialogs and toasts can be read at
 * once.
 */
package com.alvavia.stocktool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvavia.stocktool.activity.LogoWebShowActivity;
import com.alvavia.stocktool.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

/** Jobs 2 to 8: the splash screen's update check, web page, update offers, download, QR code, exit. */
public class SplashTest extends AppTestBase {
    private LogoWebShowActivity splash;

    /**
     * Runs before each test so the activity sees external storage as mounted; the apk download and
     * the QR save both write under the external storage directory.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A null answer registers no route for the update path. before is taken ahead of building the
     * activity, so waitFor sees this start's own request even when requests already holds earlier
     * ones.
     */
    private void start(String answer) {
        if (answer != null) {
            route("/api/index.php", answer);
        }
        int before = requests.size();
        splash = Robolectric.buildActivity(LogoWebShowActivity.class).setup().get();
        waitFor(() -> requests.size() > before);
        settle();
    }

    /**
     * Builds a code-200 update answer with a fixed upgrade_point that dialogs are checked against;
     * forced is 1 for a forced update, channels is a comma list of channels and h5 is the page
     * URL.
     */
    private static String release(int version, int forced, String apkUrl, String channels, String h5) {
        return "{\"code\":200,\"data\":{\"version\":" + version + ",\"upgrade_point\":\"行情更快\",\"forced_upgrade\":" + forced
                + ",\"apk_url\":\"" + apkUrl + "\",\"need_show_web_channel\":\"" + channels + "\",\"h5_url\":\"" + h5 + "\"}}";
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Version 1 equals the version the app sends, so no update is offered, and the channel list
     * includes official, the channel the app sends, so the page is used; its WebView is the first
     * child of layout_content.
     */
    private WebView showPage() {
        start(release(1, 0, "", "baidu,official", "http://h5.example/promo"));
        return (WebView) ((FrameLayout) splash.findViewById(R.id.layout_content)).getChildAt(0);
    }

    @Test
    public void job2_updateCheckPostsAppFieldsAndOpensMainAfterTwoSeconds() {
        // Four answers that all lead to MainActivity: a same-version release without a page, data
        // with only a version, a server error, and no route at all; routes is cleared each round
        // so the null case really has none.
        String[] answers = {release(1, 0, "", "", ""), "{\"code\":200,\"data\":{\"version\":1}}", "{\"code\":500,\"msg\":\"维护中\"}", null};
        for (String answer : answers) {
            routes.clear();
            start(answer);
            // The last recorded request is this start's update check; it must be a POST and carry
            // every listed form field.
            String sent = requests.get(requests.size() - 1);
            for (String field : new String[] {"short_name=com.alvavia.stocktool", "app_version=1", "app_channel=official"}) {
                assertTrue(sent, sent.startsWith("POST /api/index.php ") && sent.contains(field));
            }
            // The move to MainActivity happens at 2000 ms: nothing has started by 1900.
            idle(1900);
            assertNull(shadowOf(splash).getNextStartedActivity());
            idle(100);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(R.anim.zoom_enter, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
            // After starting MainActivity with the zoom_enter transition, the splash finishes
            // itself.
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void job3_splashPageShowsAfterTwoSecondsAndRoutesLinks() {
        WebView page = showPage();
        assertEquals("http://h5.example/promo", shadowOf(page).getLastLoadedUrl());
        // When a page is shown, the two-second timer swaps the logo for the page and starts no
        // activity.
        idle(2000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.layout_logo).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // An https link is handled (true) and loaded inside the same WebView.
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "https://h5.example/next"));
        assertEquals("https://h5.example/next", shadowOf(page).getLastLoadedUrl());
        // Other schemes become an ACTION_VIEW intent carrying the URL unchanged.
        for (String url : new String[] {"weixin://wap/pay?prepayid=1", "tel:10086"}) {
            assertTrue(client.shouldOverrideUrlLoading(page, url));
            Intent view = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // With checkActivities on, Robolectric throws when no activity can take an intent; the
        // client still returns true, so it handles that failure itself.
        shadowOf(splash.getApplication()).checkActivities(true);
        for (String url : new String[] {"weixin://wap/pay?prepayid=1", "tel:10086"}) {
            assertTrue(client.shouldOverrideUrlLoading(page, url));
        }
        // This scheme cannot be resolved here and ends in a toast instead of an exception.
        client.shouldOverrideUrlLoading(page, "alipays://platformapi/startapp?appId=1");
        assertEquals("支付宝调用失败,请检查是否已安装支付宝!", ShadowToast.getTextOfLatestToast());

        // Back with history goes back one page inside the WebView and must not open the exit
        // dialog.
        shadowOf(page).setCanGoBack(true);
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void job4_optionalUpdateOffersUpdateOrLater() throws Exception {
        // Version 2 above the app's 1 with forced 0 gives the two-button offer showing
        // upgrade_point; cancel closes it.
        start(release(2, 0, "http://update.example/missing.apk", "", ""));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(offer, R.id.tv_dialogTitle));
        assertEquals("行情更快", text(offer, R.id.tv_dialogMessage));
        assertEquals("暂不升级", text(offer, R.id.btn_dialogCancel));
        offer.findViewById(R.id.btn_dialogCancel).performClick();
        assertFalse(offer.isShowing());

        // A second start is needed because cancel dismissed the first offer.
        start(release(2, 0, "http://update.example/missing.apk", "", ""));
        offer = ShadowDialog.getLatestDialog();
        assertEquals("立即更新", text(offer, R.id.btn_dialogConfirm));
        offer.findViewById(R.id.btn_dialogConfirm).performClick();
        // Confirm replaces the offer with a separate progress dialog at 0% with a visible cancel
        // button; missing.apk is not routed, and the download ends in the failure toast.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotSame(offer, progress);
        assertTrue(progress.isShowing());
        assertEquals("更新中...", text(progress, R.id.tv_downloadTitle));
        assertEquals("0%", text(progress, R.id.tv_downloadProgress));
        assertEquals(View.VISIBLE, progress.findViewById(R.id.btn_downloadCancel).getVisibility());
        waitFor(() -> "下载失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void job5_forcedUpdateHasOneButtonAndCannotBeCancelled() throws Exception {
        // forced_upgrade 1 hides the two-button row in favour of a single button, and neither the
        // offer nor the progress dialog can be cancelled; the progress dialog also hides its
        // cancel button.
        start(release(2, 1, "http://update.example/missing.apk", "", ""));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, offer.findViewById(R.id.layout_dialogButtons).getVisibility());
        assertEquals("立即更新", text(offer, R.id.btn_dialogSingle));
        assertFalse(shadowOf(offer).isCancelable());
        offer.findViewById(R.id.btn_dialogSingle).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());
        assertEquals(View.GONE, progress.findViewById(R.id.btn_downloadCancel).getVisibility());
        waitFor(() -> "下载失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Starts an optional offer for apkUrl, confirms it and waits for the given toast; by then the
     * progress dialog must be closed.
     */
    private void download(String apkUrl, String toast) throws InterruptedException {
        start(release(2, 0, apkUrl, "", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogConfirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void job6_downloadedApkIsCheckedAndErrorsAndCancelAreHandled() throws Exception {
        // The download is served but fails the package check, so no file may remain at this path
        // and no install activity may start.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/NewVersion_acme.apk");
        route("/new.apk", "not the installed app");
        start(release(2, 0, "http://update.example/new.apk", "", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogConfirm).performClick();
        // The download is a plain GET of the apk path, recorded in the same requests list.
        waitFor(() -> requests.get(requests.size() - 1).startsWith("GET /new.apk"));
        waitFor(() -> "安装包校验失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apk.exists());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A URL without a scheme gives its own invalid-address toast.
        download("no-scheme", "下载地址无效！");

        route("/slow.apk", "not the installed app");
        start(release(2, 0, "http://update.example/slow.apk", "", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogConfirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancel closes the progress dialog at once, and over the next 1.5 s no toast appears, so
        // a cancelled download reports neither success nor failure.
        progress.findViewById(R.id.btn_downloadCancel).performClick();
        assertFalse(progress.isShowing());
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(1500);
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void job7_longPressOnPageImageSavesQrCode() throws Exception {
        WebView page = showPage();
        // Where the QR image is saved, under a capitalised Download folder, unlike the apk path.
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/推广二维码.jpg");
        route("/qr.png", "qr-image-bytes");
        String[][] cases = {{"http://img.example/qr.png", "图片已保存至：" + saved.getAbsolutePath()},
                {"http://img.example/gone.png", "保存失败,请重试！"}};
        for (String[] c : cases) {
            // A long press on an image hit result is consumed and asks before saving.
            shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, c[0]));
            assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("是否需要保存该二维码图片?", text(ask, R.id.tv_dialogMessage));
            ask.findViewById(R.id.btn_dialogConfirm).performClick();
            assertFalse(ask.isShowing());
            // A reachable image gives a toast with the full saved path; the unrouted one gives the
            // failure toast.
            waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // The failed second case leaves the first case's bytes in the file.
        assertEquals("qr-image-bytes", Files.readString(saved.toPath()));
    }

    @Test
    public void job8_backAsksToExitOnSplashAndMain() {
        // Back on either activity is consumed and only opens the exit dialog; the activity
        // finishes only after confirm.
        start(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (android.app.Activity activity : new android.app.Activity[] {splash, main}) {
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            Dialog exit = ShadowDialog.getLatestDialog();
            assertEquals("确定退出股票工具?", text(exit, R.id.tv_dialogMessage));
            assertFalse(activity.isFinishing());
            exit.findViewById(R.id.btn_dialogConfirm).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
