/*
 * A FrameLayout that stacks a loading page and an error page, both full-size and added during
 * construction, and switches between them. showState picks a page from a numeric state and sets or
 * hides the prompt text. Both pages consume touches on their background views, so what lies
 * beneath cannot be touched through them. setVisibility(GONE) also hides both pages.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * 负责页面加载逻辑，包括各种加载的状态（加载中、加载错误）切换
 */
public class LoadingPager extends FrameLayout{

	private View contentView;// 正在加载的view
	private View stateBgView;// 包含正在加载或正在重试等状态的view
	private TextView promptView;// 提示信息

	private View errorView;//错误view

	public LoadingPager(Context context) {
		this(context, null);
	}

	public LoadingPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * The error view is added second, so it is drawn above the loading view.
	 */
	private void initViews() {
		contentView = createLoadingView();// 创建正在加载的页面
		if(contentView != null)
			addView(contentView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		errorView = createErrorView();// 创建错误页面
		if (errorView != null)
			addView(errorView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 显示错误view
	 */
	private void showError() {
		errorView.setVisibility(VISIBLE);
		contentView.setVisibility(GONE);
	}

	/**
	 * 显示加载view
	 */
	private void showLoading() {
		errorView.setVisibility(GONE);
		contentView.setVisibility(VISIBLE);
	}

	/**
	 * 创建正在加载界面
	 */
	private View createLoadingView() {
		// Inflating with a null parent drops the root's XML layout params; addView supplies
		// MATCH_PARENT instead.
		View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.view_loading,null);
		promptView = loadingView.findViewById(R.id.tv_prompt);
		stateBgView = loadingView.findViewById(R.id.view_state_bg);
		//屏蔽触摸事件
		stateBgView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every event stops touches at the loading background.
				return true;
			}
		});
		return loadingView;
	}

	/**
	 * 创建错误界面
	 */
	private View createErrorView() {
		View errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_page_error,null);
		View errorLayout = errorView.findViewById(R.id.errorLayout);
		//屏蔽触摸事件
		errorLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every event stops touches at the error layout.
				return true;
			}
		});
		return errorView;
	}


	/**
	 * 根据状态显示加载或错误UI：2为错误，1为白色背景加载，3为透明背景加载
	 */
	public void showState(int state,String prompt) {
		// A null or empty prompt hides the prompt view; otherwise it is shown with that text.
		if(!TextUtils.isEmpty(prompt)){
			promptView.setVisibility(VISIBLE);
			promptView.setText(prompt);
		}else{
			promptView.setVisibility(GONE);
		}

		// Example: showState(3, null) hides the prompt, makes the loading background transparent
		// and shows loading; a state other than 1, 2 or 3 shows loading with the background left
		// as it was.
		if (state == 2) {// 错误UI
			showError();
		}else {
			if(state == 1)
				stateBgView.setBackgroundColor(getResources().getColor(R.color.white));
			else if(state == 3){
				stateBgView.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			showLoading();
		}
	}

	/**
	 * 是否正在加载
	 */
	public boolean isLoadingVisible(){
		// True only when the loading page exists and is VISIBLE; the container's own visibility is
		// not checked.
		return contentView != null && contentView.getVisibility() == View.VISIBLE;
	}

	public void setPrompt(String prompt){
		promptView.setText(prompt);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Other values leave the pages alone, so after GONE and then VISIBLE both pages stay
		// hidden until showState is called.
		if(visibility == GONE){
			errorView.setVisibility(GONE);
			contentView.setVisibility(GONE);
		}
	}
}
