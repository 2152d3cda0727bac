/*
 * Lets the user type a message to customer service and submit it through a complaint presenter.
 * The send button is enabled only while the input has text, and tapping it shows a progress dialog
 * and submits the text as typed. Either submit result dismisses that dialog, and a success also
 * shows a confirmation dialog whose OK button closes the page. onCreate sets up the views first,
 * then the presenter, then the listeners that use both.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.presenter.CallComplaintPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;

/**
 * 联系客服
 */

public class ContactCustomerServiceActivity extends KeyBoardControlActi{

    private EditText contentEdit;
    private Button sendButton;
    private CallComplaintPresenter presenter;
    /**
     * Null until the first successful submit creates it; later successes reuse the same instance.
     */
    CommonDialog successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // initData creates the presenter before bindListeners enables sending, so sendContent
        // never sees a null presenter.
        initData();
        bindListeners();
    }

    private void initViews(){
        setMidText(R.string.contact_customer_service);
        setContentView(R.layout.page_contact_customer_service);
        contentEdit = (EditText) findViewById(R.id.edt_input_content);
        sendButton = (Button) findViewById(R.id.btn_send);
        // Sending stays disabled until the watcher sees text.
        sendButton.setEnabled(false);
    }

    public static void start(Context fromContext){
        ActivityUtils.startActivity(fromContext, ContactCustomerServiceActivity.class);
    }

    private void initData(){
        initPresenter();
    }

    private void bindListeners(){
        // The watcher runs on every edit, so the button state always follows the current text,
        // including after a paste or a full delete.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of zero disables the button; whitespace-only input still counts as
                // content and can be sent.
                if(TextUtils.isEmpty(s.toString())){
                    sendButton.setEnabled(false);
                }else{
                    sendButton.setEnabled(true);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendContent();
            }
        });
    }

    private void initPresenter(){
        // Of these callbacks, only the two submit results change the screen; both close the
        // progress dialog opened in sendContent.
        presenter = new CallComplaintPresenter(new CallComplaintPresenter.ComplaintCallback() {
            @Override
            public void onGetComplaintsFailed() {

            }

            @Override
            public void onGetComplaintsSuccess(String errorMessage) {

            }

            @Override
            public void onSubmitComplaintsSuccess(boolean complaintResult) {
                LogUtils.log(TAG, "contactCustomerServiceSuccess");
                dismissProgressDialog();
                showSuccessDialog();
            }

            @Override
            public void onSubmitComplaintsFailed(boolean complaintResult) {
                LogUtils.log(TAG, "contactCustomerServiceFailed");
                // On failure the page and the typed text stay as they are, so the user can tap
                // send again.
                dismissProgressDialog();
            }
        });
    }

    private void sendContent(){
        LogUtils.log(TAG, "sendContent");
        // This dialog is dismissed only by the onSuccess and onFail callbacks.
        showProgressDialog(R.string.send_ing);
        // The text is read at tap time and is not trimmed, so leading and trailing spaces are
        // submitted too.
        String content = contentEdit.getText().toString();
        presenter.submitComplaints(this, content, false);
    }

    private void showSuccessDialog(){
        // The dialog is built once and reused; it is not cancelable, so only OK closes it, and
        // that also closes this page.
        if(successDialog == null){
            successDialog = new CommonDialog(this)
                    .builder()
                    .setCancelable(false)
                    .setMessage(getString(R.string.contact_customer_service_success))
                    .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing the page here means a successful submit always ends this
                            // screen once the user confirms.
                            finish();
                        }
                    });
        }
        successDialog.show();
    }

}
