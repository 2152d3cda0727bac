/*
 * Debug settings screen for choosing a server environment, toggling file logging and the
 * show-resolution setting, and uploading zipped logs. initView inflates the layout, attaches one
 * listener per control, then has the presenter write the saved settings back into the controls
 * through DebugViewCallback. The package-private serverRadioGroup, openLogCheck and
 * showResolutionCheck fields are shared with those listeners and with the callback.
 */
package com.telnevio.weldefen.main.vp.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.weldefen.main.R;

import java.util.ArrayList;
import java.util.List;

public class DebugFragment extends BaseFragment {

        /**
         * ServerSelectClickListener maps its checked id to an environment number, and
         * DebugViewCallback sets it from the saved number.
         */
        RadioGroup serverRadioGroup;
        private RadioButton mainRadio;
        private RadioButton testRadio;
        private RadioButton preRadio;
        private Button saveServerButton;
        CheckBox openLogCheck;
        private Button uploadLogButton;
        CheckBox showResolutionCheck;

        private DebugPresenter presenter;

        public static DebugFragment releasePresenters() {
            return new DebugFragment();
        }

        /**
         * Created lazily, so every listener and initState share one presenter, bound to this
         * fragment through DebugViewCallback.
         */
        final DebugPresenter getPresenter() {
            if (presenter == null) {
                presenter = new DebugPresenter(new DebugViewCallback(this));
            }
            return presenter;
        }

        @Override
        protected List<BasePresenter> getPresenters() {
            List<BasePresenter> list = new ArrayList<>();
            list.add(presenter);
            return list;
        }

        @Override
        public void initView(View view, Bundle savedInstanceState) {
            initViews();
            // Listeners are attached before initState restores the check boxes. When a saved value
            // differs from the layout default, setChecked fires the listener, which applies that
            // same value again through the presenter.
            setListeners();
            initState();
        }

        private void initState() {
            getPresenter().init();
        }

        private void setListeners() {
            saveServerButton.setOnClickListener(new ServerSelectClickListener(this));
            openLogCheck.setOnCheckedChangeListener(new OpenLogCheckListener(this));
            showResolutionCheck.setOnCheckedChangeListener(new ShowResolutionCheckListener(this));
            uploadLogButton.setOnClickListener(new UploadLogClickListener(this));
        }

        private void initViews() {
            addContentView(R.layout.page_debug);

            serverRadioGroup = (RadioGroup) findView(R.id.radio_group);
            mainRadio = (RadioButton) findView(R.id.id_main);
            testRadio = (RadioButton) findView(R.id.id_test);
            preRadio = (RadioButton) findView(R.id.id_pre);
            saveServerButton = (Button) findView(R.id.id_server_setting_sure);
            openLogCheck = (CheckBox) findView(R.id.id_checkbox_open_log);
            uploadLogButton = (Button) findView(R.id.btn_upload_log);
            showResolutionCheck = (CheckBox) findView(R.id.id_checkbox_show_resolution);
        }
    }
