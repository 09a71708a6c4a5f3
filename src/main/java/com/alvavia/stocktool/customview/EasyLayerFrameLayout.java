/*
 * Overlays one state view, such as loading or network error, on the layout's own children. A show
 * method hides every child, appends the state view last and records its index in attachedIndex.
 * setContentVisible is the shared first step: it removes any recorded overlay, so showing a second
 * state or calling showContent never stacks two overlays. Each state view is inflated on first use
 * and then reused. setGetDataErrorView, setNetWorkErrorView and setNoDataShowView only prepare a
 * view and its refresh listener, without adding it.
 */
package com.alvavia.stocktool.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavia.stocktool.R;

public class EasyLayerFrameLayout extends FrameLayout {

    private Context context;
    private LayoutInflater inflater;
    private View loadingView, networkErrorView, noDataView, getDataErrorView;

    /**
     * Index of the attached overlay child, or -1 when only the content is shown.
     */
    private int attachedIndex = -1;

    private ImageView loadingIcon;
    private Animation loadingAnimation;

    public EasyLayerFrameLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EasyLayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EasyLayerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(context);
        // At construction there are no children and attachedIndex is -1, so this changes nothing;
        // children from XML are added afterwards.
        showContent();
    }

    /**
     * 显示正在加载界面
     */
    public void showLoading() {
        setContentVisible(false);
        // Read after the old overlay is removed, so it equals the count of content children, the
        // position addView below appends to; e.g. two children give index 2.
        attachedIndex = getChildCount();
        if (loadingView == null) {
            loadingView = inflater.inflate(R.layout.attach_public_loading, null);
            loadingIcon = (ImageView) loadingView.findViewById(R.id.iv_loadAction);

            loadingAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.rotat_pullrefresh);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            loadingIcon.setAnimation(loadingAnimation);
        } else {
            // The cached icon gets the same animation object set again rather than a newly loaded
            // one.
            loadingIcon.clearAnimation();
            loadingIcon.setAnimation(loadingAnimation);
        }
        addView(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 显示网络异常界面
     */
    public void showNetworkError() {
        setContentVisible(false);
        attachedIndex = getChildCount();
        if (networkErrorView == null) {
            networkErrorView = inflater.inflate(R.layout.attach_public_networkerror, null);
        }
        addView(networkErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 显示内容
     */
    public void showContent() {
        setContentVisible(true);
    }

    /**
     * 设置获取数据失败界面
     */
    public void setGetDataErrorView(OnClickListener clickListener) {
        if (getDataErrorView == null) {
            getDataErrorView = inflater.inflate(R.layout.attach_public_getdataerror, null);
        }
        // A null listener only inflates the view and leaves any earlier listener on the button.
        if (clickListener != null) {
            ((Button) getDataErrorView.findViewById(R.id.btn_noDataRefresh)).setOnClickListener(clickListener);
        }
    }

    /**
     * 设置从网络获取数据失败界面的点击事件
     */
    public void setNetWorkErrorView(OnClickListener clickListener) {
        // Shares the view with showNetworkError, so the listener holds whether it is set before or
        // after that view is first shown.
        if (networkErrorView == null) {
            networkErrorView = inflater.inflate(R.layout.attach_public_networkerror, null);
        }

        if (clickListener != null) {
            Button refreshButton = (Button) networkErrorView.findViewById(R.id.btn_netWorkErrorRefresh);
            refreshButton.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置没有数据界面
     */
    public void setNoDataShowView(View button) {
        // Null replaces any stored view with a fresh inflation of the default layout; a given view
        // is stored as is.
        if (button == null) {
            noDataView = inflater.inflate(R.layout.attach_public_nodatabase, null);
        } else {
            noDataView = button;
        }
    }

    /**
     * visible 是否显示内容
     */
    private synchronized void setContentVisible(boolean visible) {
        // The overlay is removed by position, so this relies on no child before it being added or
        // removed while it is shown.
        if (attachedIndex != -1) {
            removeViewAt(attachedIndex);
            attachedIndex = -1;
        }

        // Every remaining child is forced to the same state, so visibility a caller gave a content
        // child is overwritten; e.g. a GONE child becomes VISIBLE on showContent.
        if (visible) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // loadingAnimation and loadingView are created together in showLoading, so loadingView is
        // non-null here. The other views keep their listeners, and context stays for the next
        // showLoading, since the layout can be attached again.
        if (loadingAnimation != null) {
            loadingView.clearAnimation();
            loadingAnimation.cancel();
            loadingAnimation = null;
        }

        // With loadingView null, the next showLoading inflates a fresh view, icon and animation.
        loadingView = null;
        super.onDetachedFromWindow();
    }
}
