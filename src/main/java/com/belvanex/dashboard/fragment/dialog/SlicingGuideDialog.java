/*
 * Shows the slicing guide layout in a title-less dialog that closes when its OK text is tapped.
 */
package com.belvanex.dashboard.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvanex.dashboard.R;

/**
 * A dialog that shows the slicing guide.
 */
public class SlicingGuideDialog extends Dialog {

    TextView ok;
    Context context;

    public SlicingGuideDialog(Context context) {
        super(context);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_slicing_guide);
        this.context = context;
        initViews();
    }

    private void initViews() {
        ok = (TextView) findViewById(R.id.guide_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
