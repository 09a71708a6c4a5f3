/*
 * Shows a logo screen while it asks an update endpoint about the installed version and channel. It
 * then offers an upgrade, reveals a web page, or moves on to the main screen. The network callback
 * passes the JSON to the parser, which builds the upgrade record and also schedules the next step
 * as a handler message posted two seconds later: message 0 shows the web content and message 1
 * opens the main screen. The same WebView shows the embedded page, sends payment and non-HTTP
 * links to other apps, and lets a long-pressed image be downloaded to external storage by a
 * background task. Back presses step through page history before asking whether to quit.
 */
package com.alvavia.stocktool.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvavia.stocktool.R;
import com.alvavia.stocktool.bean.PageRequest;
import com.alvavia.stocktool.customview.dialog.ConfirmDialog;
import com.alvavia.stocktool.httprequest.HttpRequest;
import com.alvavia.stocktool.httprequest.RequestFailureCode;
import com.alvavia.stocktool.util.AppInfo;
import com.alvavia.stocktool.util.JsonUtils;
import com.alvavia.stocktool.util.LogUtils;
import com.alvavia.stocktool.util.LongClickPopupWindow;
import com.alvavia.stocktool.util.ToastUtils;
import com.alvavia.stocktool.util.UpdateManager;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class LogoWebShowActivity extends BaseActivity implements
		HttpRequest.RequestCallback {

	/**
	 * The callbacks tell the update response apart by checking whether the reported URL contains
	 * this string, so it must remain a substring of that URL.
	 */
	private String apiUrl = "http://update.example/api/index.php";
	private HttpRequest httpRequester = new HttpRequest(this);

	// logo页面、内容展示页面
	private WebView webView;
	private FrameLayout contentLayout;
	private RelativeLayout logoLayout;
	private boolean firstLoad = true;

	/**
	 * Message 0 swaps the logo for the web content, and message 1 replaces this activity with the
	 * main screen. Both are posted with a two-second delay so the logo stays up at least that
	 * long; onDestroy drops any that are still pending.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 显示内容界面
			case 0:
				contentLayout.setVisibility(View.VISIBLE);
				logoLayout.setVisibility(View.GONE);
				break;
			// 跳转到主页面
			case 1:
				Intent intent = new Intent();
				intent.setClass(LogoWebShowActivity.this, MainActivity.class);
				startActivity(intent);
				LogoWebShowActivity.this.finish();
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			}
		}
	};

	// 退出应用时间标志
	private long lastBackTime = 0;
	// 二维码图片地址
	private String qrCodeUrl = "";

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_logo);
		// The views must exist before checkUpgrade runs, because handling its response loads into
		// webView and toggles both layouts.
		initViews();
		checkUpgrade();
	}

	// 检查更新
	private void checkUpgrade() {
		// The capacity of 3 matches the three parameters sent: package name, version code and
		// channel.
		ArrayMap<String, Object> params = new ArrayMap<String, Object>(3);
		params.put("short_name", getPackageName());
		params.put("app_version", AppInfo.getVersionCode());
		params.put("app_channel", AppInfo.getChannel());
		httpRequester.sendRequest(apiUrl, params);
	}

	@Override
	public void onRequestSuccess(String who, String url, String result) {
		// A non-200 code inside the body is handled like a network failure: for the update
		// request, the main screen follows after two seconds.
		if (JsonUtils.getCode(this, result) != 200) {
			if (url.contains(apiUrl)) {
				handler.sendEmptyMessageDelayed(1, 2000);
			}
			return;
		}

		if (url.contains(apiUrl)) {
			PageRequest request = this.parseUpgradeInfo(result);
			if (request != null) {
				UpdateManager manager = new UpdateManager(this);
				int versionCode = AppInfo.getVersionCode();
				// The upgrade dialog appears only when the local version code is known (above
				// zero) and strictly older. For example, local 5 against remote 6 shows it, but 6
				// against 6 does not. When it shows, the pending message 1 scheduled by the parser
				// is removed so the activity does not finish underneath the dialog.
				if (versionCode > 0 && versionCode < request.getVersion()) {
					// 显示升级对话框
					manager.showUpdateDialog(request);
					// 取消之前的handler
					handler.removeMessages(1);
				}
			} else {
				// 延迟进入主页面页面
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		}
	}

	@Override
	public void onRequestFailure(String who, String url,
			RequestFailureCode failureCode) {
		// Only a failure of the update request leads anywhere; failures for any other URL are
		// ignored.
		if (url.contains(apiUrl)) {
			// 延迟进入主页面页面
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	// 解析升级json response
	private PageRequest parseUpgradeInfo(String response) {
		// The record stays null only if the body or its data object cannot be parsed. A failure on
		// a later field returns a partly filled record. In every failing case the catch schedules
		// message 1.
		PageRequest request = null;
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			request = new PageRequest();
			request.setVersion(data.getInt("version"));
			request.setUpgradePoint(data.getString("upgrade_point"));
			request.setForcedUpgrade(data.getInt("forced_upgrade"));
			request.setApkUrl(data.getString("apk_url"));

			// 控制显示与否
			String needShowChannel = data.getString("need_show_web_channel");
			String logoUrl = data.getString("h5_url");
			// The page is shown only when this build's channel occurs as a substring of the
			// channel string and a page URL is present. The view is attached now but stays hidden
			// until message 0 fires.
			if (needShowChannel.contains(AppInfo.getChannel())
					&& !TextUtils.isEmpty(logoUrl)) {
				webView.loadUrl(logoUrl);
				contentLayout.addView(webView);
				handler.sendEmptyMessageDelayed(0, 2000);
			} else {
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		} catch (Exception e) {
			// 缺少字段时同样延迟进入主页面
			handler.sendEmptyMessageDelayed(1, 2000);
		}
		return request;
	}

	private void initViews() {
		// 不同界面显示
		contentLayout = (FrameLayout) findViewById(R.id.layout_content);
		logoLayout = (RelativeLayout) findViewById(R.id.layout_logo);
		// The activity starts in logo mode; message 0 reverses these two visibilities.
		contentLayout.setVisibility(View.GONE);
		logoLayout.setVisibility(View.VISIBLE);
		// The WebView is built in code and added to contentLayout only when a page is to be shown;
		// onDestroy removes and destroys it.
		webView = new WebView(this);
		// 网络状态
		if (!AppInfo.isNetworkAvailable()) {
			ToastUtils.show("网络异常");
			// When offline, cached content is used where it exists instead of the load failing
			// outright.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// 支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// 使用宽视口
        webView.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕宽度
        webView.getSettings().setLoadWithOverviewMode(true);
		// 缓存支持
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// The database and the application cache share one directory under the app's private
		// cache.
		String cacheDirPath = getCacheDir().getAbsolutePath()
				+ "/webViewCache ";
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(cacheDirPath);
		webView.getSettings().setAppCachePath(cacheDirPath);

		webView.getSettings().setGeolocationEnabled(true);// 启用地理定位
		webView.setWebChromeClient(new ProgressChromeClient());
		// 长按图片保存二维码
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean result = false;
				WebView view = (WebView) v;
				WebView.HitTestResult hitResult = view.getHitTestResult();
				if (null == hitResult) {
					return result;
				}

				int type = hitResult.getType();
				// Any recognised hit type consumes the long press by returning true, but only an
				// image opens the save prompt.
				if (type != WebView.HitTestResult.UNKNOWN_TYPE) {
					new LongClickPopupWindow(
							LogoWebShowActivity.this,
							WebView.HitTestResult.IMAGE_TYPE,
							dpToPx(120), dpToPx(50));
					switch (type) {
					case WebView.HitTestResult.IMAGE_TYPE:
						// The image URL is kept in a field because SaveQrCodeTask reads it later
						// on its background thread instead of receiving it as a parameter.
						qrCodeUrl = hitResult.getExtra();
						// 新建dialog
						final ConfirmDialog confirmDialog = new ConfirmDialog(
								LogoWebShowActivity.this);
						confirmDialog.setTitleText("提示");
						confirmDialog.setMessageText("是否需要保存该二维码图片?");

						confirmDialog.setOnConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								// The download runs as an AsyncTask because it opens a network
								// connection, which must stay off the main thread.
								new SaveQrCodeTask().execute();
							}
						});
						confirmDialog.show();
						break;
					default:
						break;
					}
					result = true;
				}
				return result;
			}

		});

		// 处理webView中的下载事件
		webView.setDownloadListener(new BrowserDownloadListener());
		// 处理webView渲染网页界面的各种事件
		webView.setWebViewClient(new WebViewClient() {
			// Cancelling stops the load of any page whose certificate fails validation.
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (firstLoad) {
					firstLoad = false;
				}

				// Turns automatic image loading back on if it is off, so images appear once a page
				// has finished loading.
				if (webView != null && webView.getSettings() != null
						&& !webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every branch returns true, so the WebView never follows a link by itself. HTTP
				// and HTTPS links are loaded explicitly into the same view, and anything else is
				// handed to another app.
				boolean result = true;
				LogUtils.debug("test", "url====" + url);
				// WeChat pay links open as a VIEW intent; if no app can handle it, the exception
				// is only printed.
				if (url.startsWith("weixin://wap/pay?")) {
					// 微信支付，直接打开微信wap支付
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					// 未安装微信时不崩溃
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (url.contains("platformapi/startapp")) {
					// 支付宝支付
					LogoWebShowActivity.this.launchAlipay(url);
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					// 以http或者https请求方式的话我们就自己处理了
					webView.loadUrl(url);
					result = true;
				} else {
					// Any other scheme goes to whichever app claims it; if there is none, the
					// exception is only printed.
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					// 没有应用能处理该协议时不崩溃
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					result = true;
				}
				return result;
			}

		});
	}

	// 支付宝支付
	private void launchAlipay(String url) {
		// If the payment client is absent, a toast is shown and no intent is attempted.
		boolean isWork = isAlipayInstalled();

		if (!isWork) {
			ToastUtils.show("支付宝调用失败,请检查是否已安装支付宝!");
		} else {
			try {
				// The link is parsed as an intent URI. The browsable category is added and the
				// component is cleared, so the system resolves the target itself instead of using
				// an explicit component from the link.
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				startActivity(intent);
			} catch (Exception e) {
				ToastUtils.show("支付宝调用失败!");
				e.printStackTrace();
			}
		}
	}

	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}
	}

	public int dpToPx(float dp) {
		// Rounds to the nearest pixel. For example, 50 dp at density 1.33 gives 66.5 + 0.5 = 67.0,
		// which becomes 67.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class BrowserDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not saved inside the app; the URL is passed to an external VIEW
			// intent.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A press more than a second after the last recorded one resets the timestamp and goes
		// back a page, or asks to exit when there is no history. A quicker press goes straight to
		// the exit prompt. Example: presses at 5000 ms and 6500 ms both go back, and a press at
		// 6900 ms asks to exit.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) { // 是否触发按键为back键
			if(System.currentTimeMillis() - this.lastBackTime > 1000){
                this.lastBackTime = System.currentTimeMillis();
                if (webView.canGoBack()) {
                	webView.goBack();// 返回webView的上一页面
				} else{
					// 提示是否退出应用
					showExitDialog();
				}
            }else{
            	// 提示是否退出应用
            	showExitDialog();
            }
            // The key is consumed in every back case, so the default back action never finishes
            // the activity on its own.
            result = true;
		} else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 提示是否退出应用
	 */
	private void showExitDialog(){
		// 新建dialog
		final ConfirmDialog confirmDialog = new ConfirmDialog(
				LogoWebShowActivity.this);
		confirmDialog.setMessageText("确定退出" + getResources().getString(R.string.app_name) + "?");

		confirmDialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				exitApp();
			}
		});
		confirmDialog.show();
	}

	/**
	 * 退出应用
	 */
	private void exitApp(){
		LogoWebShowActivity.this.finish();
	}

	// 判断支付宝客户端是否已安装
	public boolean isAlipayInstalled() {
		boolean installed = false;
		// Scans every installed package for the payment client's package name, ignoring case, and
		// returns false if none matches.
		List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase("com.eg.android.AlipayGphone")) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The view is detached before it is destroyed and the field is cleared, so later code that
		// checks it sees null.
		if (webView != null) {
			contentLayout.removeAllViews();
			webView.destroy();
			webView = null;
		}
		// Clearing all pending messages stops a delayed message from touching views or starting
		// the main screen after this activity is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	private class SaveQrCodeTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// execute is called with no arguments, so params is empty; the URL comes from
			// qrCodeUrl instead.
			return saveImage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected String saveImage(String... params){
			// This failure text is returned unless the whole copy completes; any exception leaves
			// it unchanged.
			String result = "保存失败,请重试！";
		    try{
		    	String filePath = Environment.getExternalStorageDirectory().toString();
		    	File dir = new File(filePath + "/Download");
		    	if(!dir.exists())
		    		dir.mkdirs();
		    	// The fixed file name means each saved image replaces the previous one.
		    	File file = new File(filePath + "/Download/推广二维码.jpg");
		        String imgurl = qrCodeUrl;
		        LogUtils.debug("test","imgurl====" + imgurl);
		        URL url = new URL(imgurl);
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        conn.setRequestMethod("GET");
		        conn.setConnectTimeout(20000);
		        int code = conn.getResponseCode();
		        InputStream is = null;
		        if (code == 200) {
		            is = conn.getInputStream();
		        } else {
		            // 不打开文件，以免覆盖之前保存的图片
		            return result;
		        }
		        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
		        byte[] buff = new byte[1024 * 4];
		        int len = 0;
		        FileOutputStream fos = new FileOutputStream(file);
		        while ((len = is.read(buff)) != -1) {
		            fos.write(buff, 0, len);
		        }
		        fos.close();

		        result = "图片已保存至：" +file.getAbsolutePath();


		    }catch (Exception e) {
		    }


		    return result;
		}

		/**
		 * Runs on the main thread after the download and shows either the saved path or the
		 * failure text.
		 */
		protected void showResult(String result) {
			ToastUtils.show(result);
		}
	}
}
