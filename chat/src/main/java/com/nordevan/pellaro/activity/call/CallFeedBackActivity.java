/*
 * Shows a feedback page after a call, where the user checks problems from a list built from a
 * string array. It then submits the checked problem ids with the call's rating through a
 * presenter. launch packs the call id, duration and rating into a bundle, and onCreate reads them
 * back before it builds the views and the list. A submission is made from the debounced right
 * title button and also when the left button is clicked. Success shows a thank-you toast and
 * finishes, failure shows a toast and leaves the page open, and the page finishes itself once
 * stopped.
 */
package com.nordevan.pellaro.activity.call;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.call.ProblemAdapter;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.model.call.CallEvluation;
import com.nordevan.pellaro.model.call.CallProblemModel;
import com.nordevan.pellaro.presenter.call.CallEvaluationPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话反馈
 */

public class CallFeedBackActivity extends BaseActivity {

    /**
     * These extra keys are shared by launch and readIntentExtras, so both sides must use the same
     * strings.
     */
    private static final String INTENT_KEY_CALL_ID = "key_call_id";
    private static final String INTENT_KEY_CALL_TIME = "key_call_time";
    private static final String INTENT_KEY_CALL_RATING = "key_call_rating";

    private TextView noticeTextView;
    private ListView problemListView;
    private String callId;
    private int callTime;
    private int callRating;
    private CallEvaluationPresenter presenter;
    private ProblemAdapter adapter;

    /**
     * Running count of checked problems, kept by the adapter's check listener.
     */
    private int checkedCount = 0;

    /**
     * Filled once by loadProblems and handed to the adapter; collectCheckedIds later scans this
     * same list for checked entries.
     */
    ArrayList<CallProblemModel> problemModels = new ArrayList<>(10);

    private void readIntentExtras() {
        Intent intent = getIntent();
        callId = intent.getStringExtra(INTENT_KEY_CALL_ID);
        // Missing int extras default to 0; callId stays null if absent.
        callTime = intent.getIntExtra(INTENT_KEY_CALL_TIME, 0);
        callRating = intent.getIntExtra(INTENT_KEY_CALL_RATING, 0);
    }

    /**
     * Start this page.
     *
     * @param context    Context.
     * @param callId     Unique ID of current call.
     * @param callTime   Call duration.
     * @param callRating Call rating.
     */
    public static void launch(Context context, String callId, int callTime, int callRating) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_CALL_ID, callId);
        bundle.putInt(INTENT_KEY_CALL_TIME, callTime);
        bundle.putInt(INTENT_KEY_CALL_RATING, callRating);
        ActivityUtils.startActivity(context, CallFeedBackActivity.class, bundle);
    }

    private void initViews() {
        setMidText(R.string.call_rating_feedback);
        setRightTvText(R.string.submit);
        setRightTvColor(getResources().getColor(R.color.confirm_text_color));
        setLeftTvBackground(R.drawable.ic_butn_cancel);
        setContentView(R.layout.page_call_feedback);
        // These view lookups must follow setContentView, because findViewById needs the inflated
        // layout.
        problemListView = findViewById(R.id.id_ll_call_feedback_problem_list);
        noticeTextView = findViewById(R.id.id_tv_call_feedback_notice);
    }

    private void setSubmitListener() {
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // When ClickUtils reports a fast click the tap is dropped, so a quick double tap
                // sends one submission.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                submitFeedback();
            }
        });
    }

    /**
     * setup view.
     */
    private void setupList() {
        noticeTextView.setText(String.format(getResources().getString(R.string.call_rating_tell_us), EditionConfig.getAppName()));

        loadProblems();

        adapter = new ProblemAdapter(this);
        adapter.setData(problemModels);
        problemListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnCheckChangedListener(new ProblemAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(CallProblemModel problem, int pos) {
                // Checking two problems and then unchecking one gives +1 +1 -1, so checkedCount is
                // 1.
                checkedCount += problem.isChecked() ? 1 : -1;
            }
        });
    }

    /**
     * load the problem list to show.
     */
    private void loadProblems() {
        Resources resources = getResources();
        String[] strArray = resources.getStringArray(R.array.call_rating_feedback);
        for (String str : strArray) {
            // Each entry has the form "description*id".
            String[] tmp = str.split("\\*");
            CallProblemModel model = new CallProblemModel();
            model.setProblemDescribe(tmp[0]);
            model.setProblemId(tmp[1]);
            problemModels.add(model);
        }
    }

    private void submitFeedback() {
        List<String> problemList = collectCheckedIds();
        // A new presenter is created on every submission, replacing any earlier one.
        initPresenter();
        // Only the id, the rating from the intent and the checked ids are sent; callTime is not
        // part of this request.
        presenter.submitEvaluation(callId, callRating, problemList, false);
    }

    private List<String> collectCheckedIds() {
        // With no problems loaded this returns null, not an empty list; with problems loaded but
        // none checked it returns an empty list.
        if (!ListUtils.isNotEmpty(problemModels)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (CallProblemModel model : problemModels) {
            if (model.isChecked()) {
                list.add(model.getProblemId());
            }
        }

        return list;
    }

    /**
     * init presenter.
     */
    private void initPresenter() {
        presenter = new CallEvaluationPresenter(new CallEvaluationPresenter.CallEvaluationCallback() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSubmitSuccess(boolean success) {
                // The success flag is not inspected; any success callback thanks the user and
                // closes the page.
                ToastUtils.show(R.string.call_rating_thanks);
                finish();
            }

            @Override
            public void onSubmitFail(boolean result) {
                // The page stays open after a failure, so the user can press submit again.
                ToastUtils.show(R.string.send_fail);
            }

            @Override
            public void onGetEvaluation(CallEvluation callEvaluationModel) {

            }
        });
    }

    @Override
    protected void clickLeftLayout() {
        super.clickLeftLayout();
        // Leaving through the left button also submits whatever is checked, after the base class
        // handling runs.
        submitFeedback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are added before super.onCreate, so the page can show over the lock screen,
        // turn the screen on and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Order matters: the extras are read first, the submit listener needs the title layout,
        // and setupList needs the views found in initViews.
        readIntentExtras();
        initViews();
        setSubmitListener();
        setupList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the page is stopped, for example by moving to the background, it closes without
        // submitting, unless it is already finishing.
        if (!isFinishing()) {
            finish();
        }

    }
}
