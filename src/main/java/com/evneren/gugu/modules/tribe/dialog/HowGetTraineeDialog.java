/*
 * A fixed-layout dialog closed by its single button, whose title and content image are set by
 * resource id; a view missing from the layout is simply skipped.
 */
package com.evneren.gugu.modules.tribe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;

public class HowGetTraineeDialog extends Dialog {

    public HowGetTraineeDialog(@NonNull Context context) {
        super(context, R.style.base_dialog);
        setContentView(R.layout.dialog_how_get_trainee);
        findViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(int titleRes) {
        TextView title = (TextView) findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(titleRes);
        }
    }

    public void setContentImg(int imgRes) {
        ImageView img = (ImageView) findViewById(R.id.iv_content);
        if (img != null) {
            img.setImageResource(imgRes);
        }
    }
}
