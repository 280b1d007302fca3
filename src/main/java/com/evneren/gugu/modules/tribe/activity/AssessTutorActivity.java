/*
 * Collects a written evaluation of a tutor whose id and name come in as intent extras, and submits
 * it through TribeApi when the publish button is tapped, closing the screen only on success.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.api.TribeApi;

public class AssessTutorActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvName;
    private EditText etContent;
    private TextView tvPublish;
    private String tutorID;
    private String tutorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_tutor);
        tvName = (TextView) findView(R.id.tv_name);
        etContent = (EditText) findView(R.id.et_content);
        tvPublish = (TextView) findView(R.id.tv_ok);
        // Both extras may be absent, in which case the id and the shown name are null.
        tutorID = getIntent().getStringExtra("extra_user_id");
        tutorName = getIntent().getStringExtra("extra_user_name");
        tvName.setText(tutorName);
        tvPublish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String str = etContent.getText().toString();
        // Empty input is rejected with a message and no request is sent. Whitespace-only text
        // passes, because isEmpty checks only the length.
        if (TextUtils.isEmpty(str)) {
            CreateUtils.trace(AssessTutorActivity.this, "no assess input", getString(R.string.error_no_assess_input));
        } else {
            TribeApi.assessTutor(tutorID, str, new StatusLoadingCallback(AssessTutorActivity.this) {
                @Override
                public void onSuccess() {
                    CreateUtils.trace(this, "assess tutor success", ContextUtil.getApplication().getString(R.string.assess_success));
                    // The screen closes only on success. On failure it stays open with the text
                    // kept, so the user can submit again.
                    finish();
                }

                @Override
                public void onFail(String msg) {
                    CreateUtils.trace(this, msg);
                }
            });
        }
    }
}
