/*
 * Runs a bottom-anchored, full-screen feedback page after a call, where the user taps one of three
 * ratings or expands the page into a free-text complaint form. Ratings go through
 * CallEvaluationPresenter and complaints through CallComplaintPresenter, each with a save flag. A
 * failed submission made from this page is stored; on the next opening the stored rating or
 * complaint is read back and resent without saving, and a successful resend clears the stored
 * copy. The complaint form appears through one animation that grows the dialog from its collapsed
 * to its expanded height while fading the rating block out and the form in. The commit button
 * moves through states 0 for empty input, 1 for ready and 2 for submitting.
 */
package com.nordevan.pellaro.activity.call;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.model.call.CallEvluation;
import com.nordevan.pellaro.presenter.CallComplaintPresenter;
import com.nordevan.pellaro.presenter.call.CallEvaluationPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.CommitWithProgressButton;

import java.util.ArrayList;
import java.util.List;

public class CallEvaluationActivity extends BaseActivity {

    private String callId;
    private View maskView;
    private LinearLayout dialogLayout;
    private ImageView closeButton;
    private CheckBox notRemindCheckBox;
    private TextView titleView;
    private LinearLayout evaluationLayout;
    private LinearLayout noProblemLayout;
    private LinearLayout lowQualityLayout;
    private LinearLayout noVoiceLayout;
    private TextView complaintsTextView;
    private LinearLayout complaintsLayout;
    private EditText complaintsInput;
    private TextView wordCountView;
    private CommitWithProgressButton commitButton;
    private CallEvaluationPresenter callEvaluationPresenter;
    private CallComplaintPresenter complaintPresenter;
    /**
     * Kept so a failed submission can store the same code.
     */
    private int evaluation;//记录有问题的类别：10: 正常 11：低质量 12：无声音
    /**
     * Last text passed to submitComplaint; stored when that submission fails.
     */
    private String complaintContent;
    /**
     * Once true, tapping the background no longer closes the page.
     */
    private boolean complaintsRequested = false;//是否点击了投诉
    /**
     * True from the start to the end of the complaint animation; a tap in between does not start a
     * second run.
     */
    private boolean animating = false;
    /**
     * Heights in pixels from dimension resources, set in loadDimensions; heightRange is the growth
     * spread across the animation.
     */
    private float collapsedHeight;
    private float expandedHeight;
    private float heightRange;//用于计算动画的过程中 弹窗列表的高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras callId stays null, and ratings and stored failures then carry null.
        readCallId();
        initViews();
        initPresenters();
        bindListeners();
    }

    private void readCallId() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            LogUtils.error(TAG, "getExtraBundle bundle is null>error!");
            return;
        }
        callId = extras.getString("key_call_id");
    }

    private void initViews() {
        // The window fills the screen and is anchored to the bottom, with no title bar and a
        // transparent content background.
        mIsFullScreen = true;
        mIsFixbug5497 = false;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        setTitleBarVisiable(View.GONE);
        setContentLayoutBg(R.color.transparent);
        setContentView(R.layout.page_call_evaluation);
        maskView = findViewById(R.id.view_mask);
        dialogLayout = (LinearLayout) findViewById(R.id.layout_dialog);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        notRemindCheckBox = (CheckBox) findViewById(R.id.checkbox_not_remind);
        titleView = (TextView) findViewById(R.id.tv_title);
        evaluationLayout = (LinearLayout) findViewById(R.id.layout_evaluation);
        noProblemLayout = (LinearLayout) findViewById(R.id.layout_no_problem);
        lowQualityLayout = (LinearLayout) findViewById(R.id.layout_low_quality);
        noVoiceLayout = (LinearLayout) findViewById(R.id.layout_no_voice);
        complaintsTextView = (TextView) findViewById(R.id.tv_complaints);
        complaintsLayout = (LinearLayout) findViewById(R.id.layout_complaints);
        complaintsInput = (EditText) findViewById(R.id.et_input_complaints);
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        commitButton = (CommitWithProgressButton) findViewById(R.id.commit_with_progress_btn);
        titleView.setText(R.string.call_call_feedback);
        initNotRemindCheckBox();
    }

    private void initNotRemindCheckBox() {
        int supportBill = SessionConfig.getFeatureFlags(VanishApplication.getAppContext());
        // The not-remind box shows only when the value-8 bit of the feature flags is clear: flags
        // 12 give 12 & 8 = 8 and hide it, flags 5 give 0 and show it.
        boolean userBill = (supportBill & 8) != 8;
        int currentVisiblity = userBill ? View.VISIBLE : View.GONE;
        notRemindCheckBox.setVisibility(currentVisiblity);
    }

    private void initPresenters() {
        // The commit button starts in state 0 until text is typed.
        setCommitEnabled(0);
        createCallEvaluationPresenter();
        createComplaintPresenter();
        // Requests any rating and complaint stored after an earlier failed submission; the
        // callbacks below resend them.
        callEvaluationPresenter.getSavedCallEvaluation(this);
        complaintPresenter.getSavedComplaints(this);
        loadDimensions();
    }

    private void loadDimensions() {
        collapsedHeight =  getResources().getDimension(R.dimen.dimen_484_dip);
        expandedHeight = getResources().getDimension(R.dimen.dimen_540_dip);
        heightRange = expandedHeight - collapsedHeight;
    }

    private void bindListeners() {
        maskView.setOnClickListener(new View.OnClickListener() {//点击背景 dialog关闭
            @Override
            public void onClick(View v) {
                // Dismisses the keyboard first; with no keyboard it closes the page only while the
                // complaint form has not been opened, so an open form survives stray taps.
                if (isKeyboardShowing()) {
                    hideSoftKeyBoard();
                } else {
                    if (!complaintsRequested) {
                        closeActivity();
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {//点击x dialog关闭
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        notRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.info(TAG, "onCheckedChanged b=" + isChecked);
                // The choice is written to the session settings on every toggle, not on close.
                SessionConfig.setCallEvaluationNotRemind(CallEvaluationActivity.this, isChecked);
            }
        });

        noProblemLayout.setOnClickListener(new View.OnClickListener() {//正常 点击
            @Override
            public void onClick(View v) {
                // Each rating is submitted with saving on, then the page closes at once without
                // waiting for the result; the three buttons send 10, 11 and 12.
                submitEvaluation(10, true);
                ToastUtils.show(R.string.call_rating_thanks);
                closeActivity();
            }
        });

        lowQualityLayout.setOnClickListener(new View.OnClickListener() {//点击音质差
            @Override
            public void onClick(View v) {
                submitEvaluation(11, true);
                ToastUtils.show(R.string.call_rating_thanks);
                closeActivity();
            }
        });

        noVoiceLayout.setOnClickListener(new View.OnClickListener() {//点击无声音
            @Override
            public void onClick(View v) {
                submitEvaluation(12, true);
                ToastUtils.show(R.string.call_rating_thanks);
                closeActivity();
            }
        });

        complaintsTextView.setOnClickListener(new View.OnClickListener() {//点击投诉
            @Override
            public void onClick(View v) {
                // Set before the animation so background taps stop closing the page from now on.
                complaintsRequested = true;
                startComplaintsAnimation();
            }
        });

        complaintsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit refreshes the counter and sets the commit button to state 0 for empty
                // text or 1 otherwise.
                int length = complaintsInput.getText().length();
                showWordCount(length);
                setCommitEnabled(length);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only state 1 submits. There the text is sent with saving on, the button switches
                // to 2 so further taps only log, and one second later the submitted toast shows
                // and the page closes whatever the result.
                int state = commitButton.getState();
                String warnMsg;
                switch (state) {
                    case 0:
                        warnMsg = "CommitWithProgressButton un clickable>warn!";
                        LogUtils.error(TAG, warnMsg);
                        break;
                    case 1:
                        String complaints = complaintsInput.getText().toString();
                        submitComplaint(complaints, true);
                        hideSoftKeyBoard();
                        commitButton.setState(2);
                        commitButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(R.string.submitted);
                                closeActivity();
                            }
                        }, 1000);
                        break;
                    case 2:
                        warnMsg = "CommitWithProgressButton progress>warn!";
                        LogUtils.error(TAG, warnMsg);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    private void startComplaintsAnimation() {
        LogUtils.info(TAG, "startComplaintsAnimation");
        // A tap while the animation runs is ignored.
        if (animating) {
            LogUtils.error(TAG, "startComplaintsAnimation is doAnimationing>warn!");
            return;
        }
        ValueAnimator valueAnimator = createHeightAnimator();
        ObjectAnimator fadeOutAnimator = createFadeOutAnimator();
        ObjectAnimator fadeInAnimator = createFadeInAnimator();
        AnimatorSet animatorSet = new AnimatorSet();
        // All three animators run together for 300 ms: the height grows while the rating block
        // fades out and the complaint block fades in.
        animatorSet.setDuration(300L);
        animatorSet.play(valueAnimator).with(fadeOutAnimator).with(fadeInAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                evaluationLayout.setVisibility(View.GONE);
                showSoftKeyBoard(complaintsInput);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // At start the title changes, the not-remind box hides and the complaint block is
                // made visible for its fade-in; at the end the rating block leaves the layout and
                // the keyboard opens on the input.
                animating = true;
                titleView.setText(R.string.call_feedback);
                notRemindCheckBox.setVisibility(View.GONE);
                complaintsLayout.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    private ValueAnimator createHeightAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();
                // Height goes linearly from collapsedHeight to expandedHeight, e.g. with 1000 and
                // 1100 px a factor of 0.25 gives 1025 px; requestLayout applies each new height.
                dialogLayout.getLayoutParams().height = (int) (collapsedHeight + heightRange * factor);
                dialogLayout.requestLayout();
            }
        });
        return valueAnimator;
    }

    private ObjectAnimator createFadeOutAnimator() {
        return ObjectAnimator.ofFloat(evaluationLayout, "alpha", 1.0f, 0.0f);
    }

    private ObjectAnimator createFadeInAnimator() {
        return ObjectAnimator.ofFloat(complaintsLayout, "alpha", 0.0f, 1.0f);
    }

    private void createCallEvaluationPresenter() {
        callEvaluationPresenter = new CallEvaluationPresenter(new CallEvaluationPresenter.CallEvaluationCallback() {
            @Override
            public void onGetCallEvaluationFailed() {
                LogUtils.info(TAG, "getCallEvlationFailed");
            }

            @Override
            public void onGetCallEvaluationSuccess(CallEvluation callEvluation) {
                LogUtils.info(TAG, "getCallEvlationSuccess");
                // A stored rating is resent for its own call id rather than this page's callId,
                // with saving off so a further failure is not stored again.
                if (callEvluation == null) {
                    LogUtils.error(TAG, "getCallEvlationSuccess callEvluation is null>warn!");
                    return;
                }
                if (callEvaluationPresenter != null) {
                    List<String> scores = new ArrayList<>();
                    scores.add(callEvluation.getEvluation() + "");
                    callEvaluationPresenter.submitCallEvaluation(callEvluation.getCallId(), -1, scores, false);
                }

            }

            @Override
            public void onSubmitEvaluationSuccess(boolean b) {
                // Only a resend, with the flag false, clears the stored rating; success of a fresh
                // rating leaves storage alone.
                if (!b && callEvaluationPresenter != null) {
                    callEvaluationPresenter.clearSavedCallEvaluation(CallEvaluationActivity.this);
                }
            }

            @Override
            public void onSubmitEvaluationFailed(boolean b) {
                // Only a fresh rating's failure is stored, using this page's callId and
                // evaluation; a failed resend changes nothing here.
                if (b && callEvaluationPresenter != null) {
                    callEvaluationPresenter.saveCallEvaluation(CallEvaluationActivity.this, callId, evaluation);
                }

            }
        });
    }

    private void createComplaintPresenter() {
        complaintPresenter = new CallComplaintPresenter(new CallComplaintPresenter.ComplaintCallback() {
            @Override
            public void onGetComplaintsFailed() {
                LogUtils.info(TAG, "getComplaintsFailed");
            }

            @Override
            public void onGetComplaintsSuccess(String complaints) {
                LogUtils.info(TAG, "getComplaintsSuccess content=" + complaints);
                // Empty stored text means no complaint is pending.
                if (TextUtils.isEmpty(complaints)) {
                    LogUtils.error(TAG, "getComplaintsSuccess content is null>error!");
                    return;
                }
                if (complaintPresenter != null) {
                    // Resent with saving off, as with ratings.
                    complaintPresenter.submitComplaints(CallEvaluationActivity.this, complaints, false);
                }

            }

            @Override
            public void onSubmitComplaintsSuccess(boolean b) {
                LogUtils.info(TAG, "contactCustomerServiceSuccess");
                if (!b) {
                    // A successful resend empties the stored complaint.
                    SessionConfig.saveCallComplaints(CallEvaluationActivity.this, "");
                }
            }

            @Override
            public void onSubmitComplaintsFailed(boolean b) {
                LogUtils.info(TAG, "contactCustomerServiceSuccess");
                if (b) {
                    // A failed fresh complaint stores complaintContent, the text last passed to
                    // submitComplaint.
                    SessionConfig.saveCallComplaints(CallEvaluationActivity.this, complaintContent);

                }
            }
        });
    }

    private void showWordCount(int length) {
        if (wordCountView != null) {
            String wordCountStr = String.valueOf(length);
            // Shows the count against 60 with only the count tinted gray_3, e.g. 7 typed
            // characters give 7/60 with the span covering the 7.
            String curWordCount = wordCountStr + "/60";
            SpannableString ss = new SpannableString(curWordCount);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.gray_3));
            ss.setSpan(colorSpan, 0, wordCountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordCountView.setText(ss);
        }
    }

    private void setCommitEnabled(int length) {
        // Empty text gives state 0, any text state 1.
        int state = length == 0 ? 0 : 1;
        setCommitButtonState(state);
    }

    private void setCommitButtonState(int state) {
        if (commitButton != null) {
            commitButton.setState(state);
        }
    }

    private void submitEvaluation(int evaluation, boolean ifSaveEvluation) {
        LogUtils.info(TAG, "submitCallEvaluation evluation=" + evaluation + ",ifSaveEvluation=" + ifSaveEvluation);
        // Stores the code first so onSubmitEvaluationFailed can save it; the presenter receives it
        // as a one-item string list, with -1 as the second argument.
        this.evaluation = evaluation;
        List<String> scores = new ArrayList<>();
        scores.add(evaluation + "");
        callEvaluationPresenter.submitCallEvaluation(callId, -1, scores, ifSaveEvluation);
    }

    private void submitComplaint(String input, boolean ifSaveComplaint) {
        LogUtils.info(TAG, "submitComplaints content=" + input);
        // complaintContent is set even for empty input, but empty input is not sent.
        this.complaintContent = input;
        if (TextUtils.isEmpty(input)) {
            LogUtils.warn(TAG, "submitComplaints input is null>error!");
            return;
        }
        complaintPresenter.submitComplaints(this, input, ifSaveComplaint);
    }

    private void closeActivity() {
        finish();
        // overridePendingTransition directly after finish replaces the default exit animation.
        overridePendingTransition(R.anim.out_in_keep, R.anim.out_to_bottom);
    }

    @Override
    protected void clickBack() {
        // Back first dismisses the keyboard and only closes the page on a later press.
        if (isKeyboardShowing()) {
            hideSoftKeyBoard();
        } else {
            closeActivity();
        }
    }

    public static void startWithCallId(Context context, String callId) {
        Bundle bundle = new Bundle();
        bundle.putString("key_call_id", callId);
        // callId is the only extra, and the page opens through the from-bottom start helper.
        ActivityUtils.startActivityFromBottom(context, CallEvaluationActivity.class, bundle);
    }

}
