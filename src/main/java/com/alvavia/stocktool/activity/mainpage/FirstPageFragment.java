/*
 * Shows a grid of futures quotes that is refreshed by polling a JSON endpoint, plus two image
 * buttons and grid taps that each open PublicWebViewActivity with a URL and title. Polling runs
 * through the Handler: each message 0 sends a request through loadData and schedules the next
 * message 0 after refreshInterval, so the loop lasts until the queue is cleared. onHiddenChanged,
 * onPause and onDestroy clear the queue, and onResume or showing the tab again starts it.
 * Responses come back through onRequestSuccess, which parses rows with parseMessages, refills the
 * list handed to the adapter and notifies it. The loading flag is set by loadData and cleared by
 * either callback.
 */
package com.alvavia.stocktool.activity.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavia.stocktool.R;
import com.alvavia.stocktool.adapter.MessageGridAdapter;
import com.alvavia.stocktool.adapter.OnGridItemClickListener;
import com.alvavia.stocktool.activity.PublicWebViewActivity;
import com.alvavia.stocktool.bean.QiHuoSimpleMessage;
import com.alvavia.stocktool.customview.ScorllViewGridView;
import com.alvavia.stocktool.httprequest.HttpRequest;
import com.alvavia.stocktool.httprequest.RequestFailureCode;
import com.alvavia.stocktool.util.JsonUtils;
import com.alvavia.stocktool.util.LogUtils;
import com.alvavia.stocktool.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstPageFragment extends Fragment implements View.OnClickListener, OnGridItemClickListener, HttpRequest.RequestCallback
{
    private View rootView;
    private ScorllViewGridView messageGridView;
    private MessageGridAdapter adapter;
    private Intent intent;
    /**
     * Also used in onRequestSuccess, which only handles a response whose url contains this string.
     */
    private final String apiUrl = "http://api.quotes.example/Index/getSystemArr2?device=1";
    /**
     * Built with this fragment as its callback, so every result arrives in onRequestSuccess or
     * onRequestFailure.
     */
    private HttpRequest httpRequest = new HttpRequest(this);
    /**
     * The same list object is handed to the adapter and is only changed in place through clear and
     * addAll, never reassigned.
     */
    private ArrayList<QiHuoSimpleMessage> messages = new ArrayList<>();
    /**
     * True from when a request is sent until its success or failure callback runs. While it is set,
     * onHiddenChanged and onResume start polling one interval later instead of at once.
     */
    private boolean loading = false;
    /**
     * Milliseconds between polls, and the restart delay used while a request is still loading.
     */
    private int refreshInterval = 3000;      // 自动刷新的时间间隔
    /**
     * Last value passed to onHiddenChanged; onResume reads it to decide whether to restart
     * polling.
     */
    private boolean hidden;

    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * fragment, so the poll loop and its requests start on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Each message 0 keeps the loop alive by queuing the next one. Two queued messages
                // would run two loops side by side, which is why callers clear the queue before
                // sending a new one.
                case 0:
                    loadData();

                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            handler.sendEmptyMessage(0);
                        }
                    }, refreshInterval);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_mainpage_firstpage, null);
        initViews();
        // The fragment is passed as the grid click listener, so taps come back through
        // onItemClick.
        adapter = new MessageGridAdapter(rootView.getContext(), messages, this);
        messageGridView.setAdapter(adapter);
        // One request goes out here and another when message 0 is handled. After that, requests
        // follow every 3000 ms while the loop runs.
        loadData();

        if (handler != null)
            handler.sendEmptyMessage(0);

        return rootView;
    }

    private void initViews()
    {
        rootView.findViewById(R.id.iv_qhgl01).setOnClickListener(this);
        rootView.findViewById(R.id.iv_qhgl02).setOnClickListener(this);
        messageGridView = (ScorllViewGridView) rootView.findViewById(R.id.gv_message);
    }

    /**
     * 加载数据
     */
    private void loadData()
    {
        // Set before the request so the flag covers the whole time the call is in flight.
        loading = true;
        httpRequest.request(apiUrl);
    }

    @Override
    public void onClick(View v)
    {
        // Each button opens the web view with its own fixed article URL and the same title.
        switch (v.getId())
        {
            case R.id.iv_qhgl01:
                intent = new Intent();
                intent.setClass(rootView.getContext(), PublicWebViewActivity.class);
                intent.putExtra("url", "http://m.articles.example/#/find/article_detail/52");
                intent.putExtra("title", "详情");
                rootView.getContext().startActivity(intent);
                break;
            case R.id.iv_qhgl02:
                intent = new Intent();
                intent.setClass(rootView.getContext(), PublicWebViewActivity.class);
                intent.putExtra("url", "http://m.articles.example/#/find/article_detail/51");
                intent.putExtra("title", "详情");
                rootView.getContext().startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestSuccess(String action, String url, String result)
    {
        loading = false;

        // A code other than 200 only shows the server's error message, and the grid keeps its
        // current quotes.
        if (JsonUtils.getCode(rootView.getContext(), result) != 200)
            ToastUtils.show(JsonUtils.getErrorMessage(result));
        else
        {
            if (url.contains(apiUrl))
            {
                ArrayList<QiHuoSimpleMessage> messages = parseMessages(result);
                // A null result (parse failure) or an empty list leaves the previous quotes on
                // screen instead of blanking the grid.
                if (messages != null && !messages.isEmpty())
                {
                    this.messages.clear();
                    this.messages.addAll(messages);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRequestFailure(String action, String url, RequestFailureCode failureCode)
    {
        // Only the flag is cleared and the grid keeps its last data. Polling goes on because the
        // Handler drives the loop, not this callback.
        loading = false;
    }

    @Override
    public void onItemClick(int flag, int position)
    {
        // Only flag 105 is acted on. A position at or beyond the current list size is ignored.
        if (flag == 105 && position < messages.size())
        {
            intent = new Intent();
            intent.setClass(rootView.getContext(), PublicWebViewActivity.class);

            // The instrument code set in parseMessages goes into this path, e.g.
            // .../commodity/HIHSI04/1/1 for id 47.
            String url = "http://test.futures.example/#/comm/commodity/" + messages.get(position).getCode() + "/1/1";
            LogUtils.debug("test", "url===" + url);

            intent.putExtra("url", url);
            // The title bar is requested, and the row's symbol becomes its title.
            intent.putExtra("needTitleBar", true);
            intent.putExtra("title", messages.get(position).getSymbol());
            rootView.getContext().startActivity(intent);
        }
    }

    /**
     * 解析消息
     */
    private ArrayList<QiHuoSimpleMessage> parseMessages(String result)
    {
        // Expects an object whose "data" array holds inner arrays of id, price and volume. For
        // example, ["48","1234","56"] gives symbol 小恒指, code HIMHI04, price "1234", volume "56".
        ArrayList<QiHuoSimpleMessage> messages = null;

        try
        {

            messages = new ArrayList<QiHuoSimpleMessage>();

            JSONObject jo = new JSONObject(result);
            JSONArray dataArr = jo.getJSONArray("data");
            for (int i = 0; i < dataArr.length(); i ++)
            {
                JSONArray data = dataArr.getJSONArray(i);
                QiHuoSimpleMessage message = null;
                // The first element is turned into a string and parsed, so both 47 and "47" select
                // a case, while "47.0" throws and fails the whole parse.
                switch (Integer.parseInt(data.get(0).toString()))
                {
                    case 47:
                        message = new QiHuoSimpleMessage();
                        message.setSymbol("恒指");
                        message.setCode("HIHSI04");
                        message.setPrice(data.get(1).toString());
                        message.setVolume(data.get(2).toString());
                        break;
                    case 48:
                        message = new QiHuoSimpleMessage();
                        message.setSymbol("小恒指");
                        message.setCode("HIMHI04");
                        message.setPrice(data.get(1).toString());
                        message.setVolume(data.get(2).toString());
                        break;
                    case 49:
                        message = new QiHuoSimpleMessage();
                        message.setSymbol("美原油");
                        message.setCode("NECLK0");
                        message.setPrice(data.get(1).toString());
                        message.setVolume(data.get(2).toString());
                        break;
                    case 50:
                        message = new QiHuoSimpleMessage();
                        message.setSymbol("美黄金");
                        message.setCode("CMGCM0");
                        message.setPrice(data.get(1).toString());
                        message.setVolume(data.get(2).toString());
                        break;
                    case 52:
                        message = new QiHuoSimpleMessage();
                        message.setSymbol("美白银");
                        message.setPrice(data.get(1).toString());
                        message.setCode("CMSIK0");
                        message.setVolume(data.get(2).toString());
                        break;
                    case 53:
                        message = new QiHuoSimpleMessage();
                        message.setSymbol("小纳指");
                        message.setCode("CENQM0");
                        message.setPrice(data.get(1).toString());
                        message.setVolume(data.get(2).toString());
                        break;
                    case 54:
                        message = new QiHuoSimpleMessage();
                        message.setSymbol("A50");
                        message.setCode("WGCNJ0");
                        message.setPrice(data.get(1).toString());
                        message.setVolume(data.get(2).toString());
                        break;
                    case 55:
                        message = new QiHuoSimpleMessage();
                        message.setSymbol("德指DAX");
                        message.setCode("CEDAXM0");
                        message.setPrice(data.get(1).toString());
                        message.setVolume(data.get(2).toString());
                        break;
                }

                // Ids without a case, such as 51, leave message null, and the row is skipped.
                if (message != null)
                    messages.add(message);
            }
        } catch (Exception e)
        {
            // A missing "data" key, a non-numeric id or a row shorter than three elements all end
            // here.
            e.printStackTrace();
            // A partial list is dropped, so the shown quotes stay as they were.
            messages = null;
        }

        // A list, possibly empty, when parsing succeeds, and null when any row threw.
        return messages;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (hidden)
        {
            // Hiding removes every queued poll message and pending runnable, which stops the loop.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }
        else
        {
            // Polling restarts when the tab is shown again, one interval later if a request is
            // still in flight.
            if (handler != null)
                handler.sendEmptyMessageDelayed(0, loading ? refreshInterval : 0);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // rootView is null until onCreateView has run. A tab hidden through onHiddenChanged stays
        // idle after resume. The chain queued by onCreateView is dropped first, so one loop runs.
        if (rootView != null && !hidden)
        {
            if (handler != null)
            {
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(0, loading ? refreshInterval : 0);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing stops the loop. onResume starts a single new one if the tab is visible.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // The queue is cleared before the field is nulled, so no queued poll runs afterwards.
            // The null checks elsewhere skip work once it is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
