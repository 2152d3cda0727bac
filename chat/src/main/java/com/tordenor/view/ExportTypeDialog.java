package com.tordenor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordevan.pellaro.R;

/**
 * Picks how a scanned document leaves the scanner: first the kind (category / subtype: pictures or text, or PDF),
 * then where it goes (the destination index the screen acts on: 0 save to the phone, 1 PDF / another app,
 * 2 long picture, 3 cloud drive, 4 group space, 5 share to a chat). Listeners are told (kind, destination).
 */
public class ExportTypeDialog {

    public interface ExportTypeListener {
        default void onSelect(int subtype, int position) {
        }

        default void onSelected(int category, int subType) {
        }

        default void onExportTypeSelected(int groupType, int minorGroupType) {
        }
    }

    private static final int[] DESTINATIONS = {R.string.save, R.string.export_to_app, R.string.export_long_image,
            R.string.cloud_drive_save_to_drive, R.string.export_to_group, R.string.share};

    private final Context context;
    private final Dialog dialog;
    private ExportTypeListener listener;
    private int type = 0;
    private int category = 0;
    private int layoutMode = 0;
    private RadioGroup kinds;
    private LinearLayout destinations;

    public ExportTypeDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** 1 = a recognised text (text or PDF); otherwise pages (pictures or PDF). */
    public ExportTypeDialog setType(int type) {
        this.type = type;
        return this;
    }

    public ExportTypeDialog setStyle(int style) {
        return setType(style);
    }

    public ExportTypeDialog setLayoutMode(int mode) {
        this.layoutMode = mode;
        return this;
    }

    public ExportTypeDialog setSelection(int category) {
        this.category = category;
        return this;
    }

    public ExportTypeDialog setSelectedCategory(int category) {
        return setSelection(category);
    }

    public ExportTypeDialog setSelectedType(int type) {
        return this;
    }

    public ExportTypeDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ExportTypeDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void setListener(ExportTypeListener listener) {
        this.listener = listener;
    }

    public void setExportTypeListener(ExportTypeListener listener) {
        this.listener = listener;
    }

    private void build() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        kinds = new RadioGroup(context);
        kinds.setOrientation(layoutMode == 0 ? RadioGroup.HORIZONTAL : RadioGroup.VERTICAL);
        int[] kindNames = {type == 1 ? R.string.export_type_txt : R.string.export_type_image, R.string.export_type_pdf};
        for (int i = 0; i < kindNames.length; i++) {
            RadioButton rb = new RadioButton(context);
            rb.setId(View.generateViewId());
            rb.setTag(i);
            rb.setText(kindNames[i]);
            kinds.addView(rb);
            if (i == category) {
                rb.setChecked(true);
            }
        }
        root.addView(kinds);
        destinations = new LinearLayout(context);
        destinations.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < DESTINATIONS.length; i++) {
            final int destination = i;
            Button b = new Button(context);
            b.setText(DESTINATIONS[i]);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(destination);
                }
            });
            destinations.addView(b);
        }
        root.addView(destinations);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        dialog.setContentView(root);
    }

    private int selectedKind() {
        View checked = kinds == null ? null : kinds.findViewById(kinds.getCheckedRadioButtonId());
        return checked == null || !(checked.getTag() instanceof Integer) ? category : (Integer) checked.getTag();
    }

    /** Chooses kind and destination as a tap would. */
    public void select(int destination) {
        int kind = selectedKind();
        if (listener != null) {
            listener.onSelect(kind, destination);
            listener.onSelected(kind, destination);
            listener.onExportTypeSelected(kind, destination);
        }
    }

    public void show() {
        if (kinds == null) {
            build();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
