/*
 * Creates or edits a plan. The work is split between a controller built from the class attached to
 * the launch intent and an inner view handler that owns the widgets. openCreate and openEdit
 * launch for result 1010 only when Settings.getComicClubPost() is 1; otherwise they trace a
 * permission message and return. A non-empty "planId" extra means edit mode. Edit mode switches
 * the title and image placeholder, and onCreate then asks the controller to load the plan with the
 * passed image, name and tags. Save, image taps and back presses go to the controller, which reads
 * the title and tags back through the handler.
 */
package com.evneren.gugu.modules.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.comic_project.val.ComicProjectWorkInfo;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.controller.EditPlanController;
import com.evneren.gugu.modules.plan.widget.EditTagMenuView;
import com.evneren.gugu.modules.plan.widget.EditTitleMenuView;

import java.util.List;

/**
 * 编辑企划Activity
 */
public class EditPlanActivity extends BaseActivity  {
    /**
     * Built in onCreate from the controller class attached to the intent; openEdit attaches
     * EditPlanController.
     */
    private IEditPlanController controller;
    /**
     * Holds the "planId" extra; empty or null means create mode, anything else means edit mode.
     */
    private String isEdit;


    public static void openCreate(Activity activity) {
        // Relies on the blank work info having work_id 0, so the planId extra becomes "" and the
        // screen opens in create mode.
        openEdit(activity, new ComicProjectWorkInfo());
    }

    public static void openEdit(Activity activity, @NonNull ComicProjectWorkInfo work_info) {
        // Without the post permission nothing is launched, and the caller gets no result for 1010.
        if(Settings.getComicClubPost()!=1) {
            CreateUtils.trace(
                    "EditPlanActivity",
                    "openEdit() 权限不足",
                    activity.getString(R.string.comic_club_member_detail_insufficient_permissions)
            );
            return;
        }
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), EditPlanController.class);
        intent.setClass(activity, EditPlanActivity.class);
        // work_id 0 maps to "", and any other value is turned into its string. Example: 42 becomes
        // "42", which puts the screen in edit mode.
        intent.putExtra("planId", String.valueOf(work_info.work_id == 0 ? "" : work_info.work_id));
        intent.putExtra("name", work_info.name);
        intent.putExtra("imgUrl", work_info.title_image);
        // onCreate reads this back with getSerializableExtra, but only in edit mode.
        intent.putExtra("work_info", work_info);
        activity.startActivityForResult(intent, 1010);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_plan);

        // The activity finishes before a controller exists; any later call on the controller field
        // would then find it null.
        if (getIntent() == null) {
            finish();
            return;
        }

        isEdit = getIntent().getStringExtra("planId");

        // The attached controller is built with a BaseActivity constructor argument, which matches
        // AbsEditPlanController's constructor, and receives this activity.
        controller = (IEditPlanController) ControllerBuilder.create(getIntent(), BaseActivity.class)
                .build(this);
        // The handler constructor calls findViewById, so it must come after setContentView above;
        // it is set before getPlanByApi runs.
        controller.setIEditPlanViewHandler(new EditPlanViewHandler());

        // Registers the controller to receive this activity's lifecycle callbacks.
        addActivityLife(controller);

        // 编辑状态，去网络请求，生成模块
        if (!TextUtils.isEmpty(isEdit)) {
            // In edit mode the tags from the passed work info go to the controller together with
            // the image URL and name extras.
            ComicProjectWorkInfo work_info = (ComicProjectWorkInfo)getIntent().getSerializableExtra("work_info");
            this.controller.getPlanByApi(getIntent().getStringExtra("imgUrl"),getIntent().getStringExtra("name"), work_info.tags_arr);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed entirely to the controller; super is not called, so closing the screen is
        // up to the controller.
        this.controller.onBackPressed();
    }

    /**
     * Owns the screen's widgets, forwards clicks to the controller, and serves as the controller's
     * read and write access to the title, tags and image.
     */
    public class EditPlanViewHandler implements IEditPlanViewHandler, View.OnClickListener {
        private BackTitleBar titleBarView;
        private SimpleDraweeView simpleDraweeView;
        private View addView;
        private View btnSave;
        private EditTitleMenuView editTitleMenuView;
        private EditTagMenuView editTagMenuView;

        public EditPlanViewHandler() {
            titleBarView = findViewById(R.id.title_bar);
            simpleDraweeView = findViewById(R.id.simpleDraweeView);
            addView = findViewById(R.id.add);
            btnSave = findViewById(R.id.btn_finish);
            editTitleMenuView = findViewById(R.id.title_menu);
            editTagMenuView = findViewById(R.id.tag_menu);

            // Edit mode shows the existing image and hides the add placeholder; create mode does
            // the reverse, keeping the image view's space with INVISIBLE.
            if (!TextUtils.isEmpty(isEdit)) {
                simpleDraweeView.setVisibility(View.VISIBLE);
                addView.setVisibility(View.GONE);
                titleBarView.setTitle(R.string.planning_edit_title_edit);
            } else {
                titleBarView.setTitle(R.string.planning_edit_title_add);
                simpleDraweeView.setVisibility(View.INVISIBLE);
                addView.setVisibility(View.VISIBLE);
            }
            editTitleMenuView.setMaxCount(15);
            addView.setOnClickListener(this);
            simpleDraweeView.setOnClickListener(this);
            btnSave.setOnClickListener(this);
            titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolves to the activity's onBackPressed, so the title-bar back takes the
                    // same controller path as the system back.
                    onBackPressed();
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Save passes the title and tags as they are at the moment of the tap.
            if (v == btnSave) {
                    controller.onSave(editTitleMenuView.getTitle(),editTagMenuView.getTagList());
            } else if (v == simpleDraweeView || v == addView){
                controller.onAddImg();
            }

        }

        @Override
        public BaseActivity getActivity() {
            return EditPlanActivity.this;
        }

        @Override
        public String getPlanId() {
            // Rereads the intent extra, which gives the same value that isEdit holds.
            return getIntent().getStringExtra("planId");
        }

        @Override
        public String getTitle() {
            return editTitleMenuView.getTitle();
        }

        @Override
        public String[] getTags() {
            return editTagMenuView.getTagList();
        }

        @Override
        public void setImg(Uri fileUri) {
            // Showing a picked image also leaves the add placeholder hidden, in create mode too.
            simpleDraweeView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
            simpleDraweeView.setImageURI(fileUri);
        }

        @Override
        public void setTitle(String title) {
            editTitleMenuView.setTitle(title);
        }

        @Override
        public void setTags(List<ChannelTag> channelTags) {
            // A null or empty list leaves the tag menu as it is.
            if (channelTags != null && channelTags.size() > 0) {
                editTagMenuView.setTags(channelTags);
            }
        }

        @Override
        public String getIsEdit() {
            return isEdit;
        }
    }


    /**
     * Base for plan controllers: mViewHandler stays null until setIEditPlanViewHandler is called,
     * which onCreate does right after building.
     */
    public static abstract class AbsEditPlanController extends AbsActivityLife implements IEditPlanController {
        protected IEditPlanViewHandler mViewHandler;
        protected BaseActivity activity;


        public AbsEditPlanController(BaseActivity activity) {
            this.activity = activity;
        }

        public void setIEditPlanViewHandler(IEditPlanViewHandler IEditPlanViewHandler) {
            this.mViewHandler = IEditPlanViewHandler;
        }
    }

    /**
     * Contract the activity drives: load an existing plan, pick an image, save, and receive the
     * view handler.
     */
    public interface IEditPlanController extends IActivityLife {
        void getPlanByApi(String imgUri, String name, List<ChannelTag> tags);

        void onAddImg();



        void onSave(String title, String[] tags);

        void setIEditPlanViewHandler(IEditPlanViewHandler IEditPlanViewHandler);
    }

    /**
     * View-side contract that lets a controller read the inputs and push the loaded image, title
     * and tags into the screen.
     */
    public interface IEditPlanViewHandler {

        BaseActivity getActivity();

        String getPlanId();

        String getTitle();

        String[] getTags();

        void setImg(Uri fileUri);

        void setTitle(String title);

        void setTags(List<ChannelTag> channelTags);

        String getIsEdit();
    }



}
