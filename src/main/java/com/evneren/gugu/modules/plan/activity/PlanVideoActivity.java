/*
 * Lets a user view, edit and play a video address attached to a plan. The controller named in the
 * intent does the loading, saving, playback and reminder dialog. PlanVideoViewHandler wires the
 * title bar and buttons to the controller and exposes setters for the address, editor name, user
 * post and permission. The input button's Boolean tag holds the mode: false means read-only, and
 * true means editing, where the next tap saves. Entering edit mode needs a permission flag the
 * controller must set, and setNoEditState returns the screen to read-only.
 */
package com.evneren.gugu.modules.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.controller.PlanVideoController;

/**
 * 策划案视频
 */

public class PlanVideoActivity extends BaseActivity {

    /**
     * Contract for the injected controller. onCreate calls setIPlanVideoViewHandler before
     * onRefresh, so the handler is available when loading starts.
     */
    public interface IPlanVideoController extends IActivityLife {

        /**
         * 设置IPlanVideoViewHandler
         *
         * @param viewHandler 视图处理器
         */
        void setIPlanVideoViewHandler(IPlanVideoViewHandler viewHandler);

        /**
         * 提示
         */
        void showRemindDialog();

        /**
         * 播放
         */
        void onPlay();

        /**
         * 保存
         */
        void onSave();

        /**
         * 刷新
         */
        void onRefresh();

    }

    public interface IPlanVideoViewHandler {

        /**
         * 得到activity
         */
        BaseActivity getActivity();

        /**
         * 策划Id
         */
        String getPlanId();

        /**
         * 视频地址
         */
        String getWebAddress();

        /**
         * edit_name
         */
        void setEditName(CharSequence text);

        /**
         * 设置videoAddress
         *
         * @param address 地址
         */
        void setAddress(String address);

        /**
         * 无编辑状态
         */
        void setNoEditState();

        /**
         * 设置用户权限
         */
        void setUserPermission(boolean hasPermis);

        /**
         * 设置用户职务
         */
        void setUserPost(ComicProjectUserListVal userListVal);

    }

    /**
     * Keeps the activity passed at construction; mViewHandler stays null until
     * setIPlanVideoViewHandler runs.
     */
    public static abstract class AbsPlanVideoController extends AbsActivityLife implements IPlanVideoController {

        protected BaseActivity activity;

        protected IPlanVideoViewHandler mViewHandler;

        public AbsPlanVideoController(BaseActivity activity){
            this.activity = activity;
        }

        @Override
        public void setIPlanVideoViewHandler(IPlanVideoViewHandler viewHandler) {
            mViewHandler = viewHandler;
        }
    }


    /**
     * Takes any Context and starts the activity without asking for a result. The "planId" key must
     * match the one getPlanId reads.
     */
    public static void open(Context activity,String planId) {
        Intent intent = new Intent();
        //注入操作
        ControllerBuilder.attachControllerToIntent(intent, PlanVideoController.class);
        intent.putExtra("planId", planId);
        intent.setClass(activity, PlanVideoActivity.class);
        activity.startActivity(intent);
    }

    private AbsPlanVideoController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because the view handler created next finds its views in it.
        setContentView(R.layout.activity_add_video);
        controller = ControllerBuilder.create(getIntent(), BaseActivity.class).build(this);
        controller.setIPlanVideoViewHandler(new PlanVideoViewHandler());
        addActivityLife(controller);
        // Loading starts only after the handler is attached and the controller is registered.
        controller.onRefresh();
    }


    public class PlanVideoViewHandler implements IPlanVideoViewHandler,View.OnClickListener {

        private EditText editText;

        private TextView btnInput;

        private TextView btnPlay;

        private TextView tvEditName;

        private ComicProjectUserManageItem comicProjectUserManageItem;

        /**
         * Stays false until the controller calls setUserPermission, so a tap on the input button
         * before that is refused.
         */
        private boolean hasPermission;

        public PlanVideoViewHandler() {
            ImageActionTitleBar titleBar = (ImageActionTitleBar) findViewById(R.id.title_bar);
            titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    PlanVideoActivity.this.onBackPressed();
                }
            });
            titleBar.addImageButton(R.drawable.icon_remind_30, new ImageActionTitleBar.OnActionClickListener() {
                @Override
                public void onClick(View v) {
                    controller.showRemindDialog();
                }
            });
            this.editText = (EditText) findViewById(R.id.edit);
            this.btnInput = (TextView) findViewById(R.id.btn);
            this.btnPlay = (TextView) findViewById(R.id.btn_play);
            this.tvEditName = (TextView) findViewById(R.id.edit_name);
            this.comicProjectUserManageItem = (ComicProjectUserManageItem) findViewById(R.id.user_post_manage);

            // Starts in read-only mode; onClick relies on this tag being a Boolean.
            btnInput.setTag(false);
            btnInput.setOnClickListener(this);
            btnPlay.setOnClickListener(this);
        }

        @Override
        public BaseActivity getActivity() {
            return PlanVideoActivity.this;
        }

        @Override
        public String getWebAddress() {
            // Returns the field's text without surrounding whitespace; for example, " abc "
            // becomes "abc".
            return editText.getText().toString().trim();
        }

        @Override
        public String getPlanId() {
            return getIntent().getStringExtra("planId");
        }

        @Override
        public void setEditName(CharSequence text) {
            tvEditName.setText(text);
        }

        @Override
        public void setAddress(String address) {
            editText.setText(address);
        }

        /**
         * Leaves edit mode: disables the field, sets the tag back to false, hides the keyboard,
         * and restores the play button's listener and white text that edit mode removed.
         */
        @Override
        public void setNoEditState() {
            editText.setEnabled(false);
            btnInput.setText(R.string.planning_video_edit);
            btnInput.setTag(false);
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            btnPlay.setOnClickListener(this);
            btnPlay.setBackgroundResource(R.drawable.bg_recover_dialog_ok);
            btnPlay.setTextColor(Color.parseColor("#ffffff"));
        }

        @Override
        public void setUserPermission(boolean hasPermis) {
            this.hasPermission = hasPermis;
        }

        @Override
        public void setUserPost(ComicProjectUserListVal userListVal) {
            comicProjectUserManageItem.setData(userListVal);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn :
                    // A tag that is absent or not a Boolean makes the tap do nothing.
                    if (v.getTag() == null || !(v.getTag() instanceof Boolean)) return;
                    // Tag true means the user is already editing, so this tap saves.
                    if ((Boolean)v.getTag()) {
                        controller.onSave();
                    } else {
                        // Without permission, the attempt is reported through CreateUtils.trace
                        // and the screen stays read-only.
                        if (!hasPermission) {
                            CreateUtils.trace(PlanVideoActivity.this, "onClickNext 权限不足", ComicProjectUserManageItem.onGetIsAdminStr(1));
                            return;
                        }
                        // Enters edit mode: enables and focuses the field, shows the keyboard and
                        // switches the tag to true. It also detaches and greys out the play
                        // button, so taps on it do nothing until setNoEditState restores the
                        // listener.
                        editText.setEnabled(true);
                        btnInput.setText(R.string.eia_enter);
                        btnInput.setTag(true);
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                        btnPlay.setOnClickListener(null);
                        btnPlay.setBackgroundResource(R.drawable.bg_recover_dialog_cancel);
                        btnPlay.setTextColor(Color.parseColor("#999999"));
                    }
                    break;
                case R.id.btn_play :
                    // Play taps arrive here only while the play button has its listener, which is
                    // outside edit mode.
                    controller.onPlay();
                    break;
            }
        }
    }
}
