/*
 * Menu screen with two rows: help opens the help URL from ApiUrls in the in-app browser, and the
 * feedback row opens TucaoActivity. Both rows send clicks to this activity's onClick.
 */
package com.nordevan.pellaro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.setting.TucaoActivity;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.retorfit.url.ApiUrls;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 内容：包括 使用帮助、吐槽
 * 
 */
public class TucaoAndHelpActivity extends BaseActivity {

	private RelativeLayout helpLayout;
	private RelativeLayout tucaoLayout;

	/**
	 * 初始化视图
	 */
	private void initViews() {
		setMidText(R.string.tucao_and_help);
		setContentView(R.layout.page_tucao_and_help);
		helpLayout = (RelativeLayout) findViewById(R.id.layout_help);
		tucaoLayout = (RelativeLayout) findViewById(R.id.layout_tucao);
		helpLayout.setOnClickListener(this);
		tucaoLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.layout_help:
				String helpUrl = ApiUrls.getHelpUrl();
				LogUtils.debug(TAG, "helpUrl=" + helpUrl);
				// When no help URL is set, the tap does nothing.
				if (!TextUtils.isEmpty(helpUrl)) {
					startActivity(BrowserWithVideoActivity.getIntent(
							this,
							getString(R.string.help),
							helpUrl));
				}
				break;
			case R.id.layout_tucao:
				ActivityUtils.startActivity(this, TucaoActivity.class);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
}
