/*
 * Hosts three tab pages in one container. Each fragment is created the first time its tab is
 * chosen and afterwards only hidden and shown, so a page keeps its state across switches. Tab
 * clicks arrive through onClick_Event, and switchTab recolours the labels, records the current tab
 * and commits a single fade transaction. The back key always asks for confirmation before this
 * activity finishes.
 */
package com.alvavia.stocktool.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvavia.stocktool.R;
import com.alvavia.stocktool.activity.mainpage.FirstPageFragment;
import com.alvavia.stocktool.activity.mainpage.InformationFragment;
import com.alvavia.stocktool.activity.mainpage.RecommendFragment;
import com.alvavia.stocktool.customview.dialog.ConfirmDialog;
import com.tencent.stat.StatService;

public class MainActivity extends BaseFragmentActivity {

	private FragmentManager fragmentManager;

	private FirstPageFragment firstPageFragment;
	private InformationFragment informationFragment;
	private RecommendFragment recommendFragment;

	/**
	 * These tab ids are compared against currentTabId. The starting value -100 matches none of
	 * them, so the first switchTab call always proceeds and its deselect step changes nothing.
	 */
	private final int firstTabId = 1001;
	private final int informationTabId = 1002;
	private final int recommendTabId = 1003;
	private int currentTabId = -100;

	// 退出应用时间标志
	private long lastBackTime = 0;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		initViews();
		// fragmentManager must be set before switchTab, which starts a transaction on it.
		// Selecting the first tab here is what creates and shows the first page.
		fragmentManager = fragmentManager();

		switchTab(firstTabId);
	}

	private void initViews() {

	}

	/**
	 * Maps each tab container's id to its tab; any other id does nothing.
	 */
	public void onClick_Event(View v) {
		switch (v.getId()) {
		case R.id.relayout_firstPage:
			switchTab(firstTabId);
			break;
		case R.id.relayout_information:
			switchTab(informationTabId);
			break;
		case R.id.relayout_recommend:
			switchTab(recommendTabId);
			break;
		}
	}

	private void switchTab(int targetTabId){
		// Selecting the tab that is already current is ignored, so no empty transaction is
		// committed.
		if(targetTabId != currentTabId){
			setTabTextColor(currentTabId, false);
			setTabTextColor(targetTabId, true);
			currentTabId = targetTabId;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// All existing fragments are hidden first. The target is then added on its first visit
			// or shown afterwards, which leaves exactly one visible.
			hideFragments(transaction);
			switch (currentTabId) {
			case firstTabId:
				// The fragment is created and added once, then kept in its field for reuse.
				if(firstPageFragment == null){
					firstPageFragment = new FirstPageFragment();
					transaction.add(R.id.mainPage_content, firstPageFragment);
				} else {
					transaction.show(firstPageFragment);
				}
				transaction.commit();
				break;
			case informationTabId:
				if(informationFragment == null){
					informationFragment = new InformationFragment();
					transaction.add(R.id.mainPage_content, informationFragment);
				} else {
					transaction.show(informationFragment);
				}
				transaction.commit();
				break;
			case recommendTabId:
				if(recommendFragment == null){
					recommendFragment = new RecommendFragment();
					transaction.add(R.id.mainPage_content, recommendFragment);
				} else {
					transaction.show(recommendFragment);
				}
				transaction.commit();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The selected tab label turns blue and a deselected one turns grey. An unknown id, such as
	 * the initial -100, changes nothing.
	 */
	private void setTabTextColor(int tabId, boolean isSelected) {
		Resources res = getResources();
		switch (tabId) {
		case firstTabId:
			TextView tvFirstPage = (TextView) findViewById(R.id.tv_findPage);
			if (isSelected) {
				tvFirstPage.setTextColor(res.getColor(R.color.blue_599fff));
			} else {
				tvFirstPage.setTextColor(res.getColor(R.color.black_999999));
			}
			break;
		case informationTabId:
			TextView tvInformation = (TextView) findViewById(R.id.tv_information);
			if (isSelected) {
				tvInformation.setTextColor(res.getColor(R.color.blue_599fff));
			} else {
				tvInformation.setTextColor(res.getColor(R.color.black_999999));
			}
			break;
		case recommendTabId:
			TextView tvRecommend = (TextView) findViewById(R.id.tv_recommend);
			if (isSelected) {
				tvRecommend.setTextColor(res.getColor(R.color.blue_599fff));
			} else {
				tvRecommend.setTextColor(res.getColor(R.color.black_999999));
			}
			break;
		}
	}

	/**
	 * Fragments not yet created are skipped, since they have not been added to the container.
	 */
	private void hideFragments(FragmentTransaction transaction){
		if(firstPageFragment != null){
			transaction.hide(firstPageFragment);
		}
		if(informationFragment != null){
			transaction.hide(informationFragment);
		}
		if(recommendFragment != null){
			transaction.hide(recommendFragment);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) { // 是否触发按键为back键
			// Both branches show the exit prompt; the timestamp is updated only when more than a
			// second has passed since it was last set.
			if(System.currentTimeMillis() - this.lastBackTime > 1000){
                this.lastBackTime = System.currentTimeMillis();
    			// 提示是否退出应用
				showExitDialog();
            }else{
            	// 提示是否退出应用
            	showExitDialog();
            }
            // Consuming the key stops the default back handling from finishing the activity
            // without the prompt.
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
				MainActivity.this);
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
		// Only this activity is finished.
		MainActivity.this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume to the statistics service; it is paired with the matching call in
		// onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
