/*
 * Collects a name for a new group and submits it. The OK button ignores rapid repeat taps and
 * rejects an empty field with a traced message. It then hides the keyboard, records an analytics
 * event and calls GroupApi.AddData with this activity as the callback. On success,
 * onGroupApiAddSucceed sends a broadcast through ReceiverUtils and closes the screen. Cancel and
 * the back key hide the keyboard and finish without submitting, and analytics tracking follows the
 * resume and pause lifecycle.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.comicgroup.GroupApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.TPUtil;

public class AddGroupActivity extends BaseActivity implements GroupApi.IGroupAddApiCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgroup);
        // Stores the analytics location info in the base class's mInfo before any view is set up.
        super.mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L300,false,false);
        initView();
    }

    EditText editgroup;

    private void initView() {
        editgroup = (EditText) findViewById(R.id.editgroup);
        findViewById(R.id.btnok).setOnClickListener(onClickListener);
        findViewById(R.id.btncancal).setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMAnalyticsManager.getInstance().resumeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMAnalyticsManager.getInstance().pauseActivity(this);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnok:
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    // Only an empty field is rejected; a name of only spaces still passes.
                    if (editgroup.getText().length() == 0) {
                        CreateUtils.trace(AddGroupActivity.this, "addData", getString(R.string.gugu_aga_addgroup));
                        return;
                    }
                    // The keyboard is hidden before the request starts, whatever the outcome of
                    // the request.
                    closeKeyboard(editgroup);
                    try {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A320);
                        // Concatenating with "" turns the Editable into a String. If GroupApi
                        // throws DbException, the exception is printed and the screen stays open.
                        new GroupApi(AddGroupActivity.this).AddData(editgroup.getText() + "", AddGroupActivity.this);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btncancal:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A321);
                    closeKeyboard(editgroup);
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the screen shows no menu items.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeKeyboard(editgroup);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onGroupApiAddSucceed() {
        // Sends broadcast type 1 with no payload before the screen closes.
        ReceiverUtils.sendReceiver(1,null);
        // The screen closes only on success; any other outcome leaves the user on this screen.
        finish();
    }
}
