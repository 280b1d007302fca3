/*
 * Builds the screen for editing a plan character on a given activity. It sets up a title bar with
 * back and delete actions, a finish button, and a list whose first item is a head (name, preview
 * image, description, avatar, examples) followed by one image row per character setting. Taps are
 * passed to an AbsEditPlanCharacterController, which in turn fills the screen through the
 * chainable setters. Head setters have no effect until the adapter creates the head holder, and
 * that holder then asks the controller to fill it. One confirmation dialog is reused for quitting,
 * deleting the character and deleting a setting; warningType and deleteSetting decide what its
 * confirm button does.
 */
package com.evneren.gugu.modules.plan.view;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.controller.AbsEditPlanCharacterController;
import com.evneren.gugu.modules.plan.dialog.AddPlanCharacterDialog;
import com.evneren.gugu.modules.plan.model.PlanCharacterSettingBean;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.io.File;

public class EditPlanCharacterActivityView extends AbsActivityView implements View.OnClickListener, IDialogManager {

    private TextActionTitleBar titleBarView;
    private RecyclerView rvContent;

    private HeadFootRecyclerAdapter adapter;
    private TextView tvFinish;
    private PlanEditCharacterHeadHolder headHolder;
    private AbsEditPlanCharacterController controller;
    private PlaceHolderData headPlaceData;
    private AddPlanCharacterDialog addPlanCharacterDialog;
    /**
     * -1 matches none of the three warning types, so a confirm click before any showWarningDialog
     * call does nothing; showWarningDialog overwrites it before every show.
     */
    private int warningType = -1;
    /**
     * These three values choose both the message of the shared confirmation dialog and the action
     * of its right button.
     */
    public  static final int WARNING_TYPE_QUIT = 1;
    public static final int WARNING_TYPE_DELETE_CHARACTER = 2;
    public static final int WARNING_TYPE_DELETE_SETTING = 3;
    private ComicClubQuitDialog comicClubQuitDialog;
    /**
     * The setting row whose delete icon was tapped last; it stays set after the dialog closes and
     * is read only when a delete-setting warning is confirmed.
     */
    private PlanCharacterSettingBean deleteSetting;

    /**
     * The super constructor calls initView before this class's field initializers run, so
     * warningType gets -1 after initView; fields assigned inside initView must not be given
     * initializers or they would be reset.
     */
    public EditPlanCharacterActivityView(Activity act) {
        super(act);
    }

    @Override
    public void initView(Activity act) {
        // The layout must be set before the findViewById calls below, or they would find nothing.
        act.setContentView(R.layout.activity_edit_plan_character);
        titleBarView = act.findViewById(R.id.title_bar);
        // The back arrow is handed to the controller rather than finishing the activity here;
        // before a controller is set it does nothing.
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.onBackPressed();
                }
            }
        });
        titleBarView.setActionLabel(R.string.delete);
        // The delete action only opens a confirmation; the character is deleted only when that
        // dialog's right button is pressed.
        titleBarView.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                showWarningDialog(WARNING_TYPE_DELETE_CHARACTER);
            }
        });
        rvContent = act.findViewById(R.id.rv_content);
        tvFinish = act.findViewById(R.id.tv_finish);

        rvContent.setLayoutManager(new LinearLayoutManager(act));
        // Gives every item a 15 dp bottom gap, and no gap while the adapter is empty; the adapter
        // field is read at layout time, after it is assigned below.
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if(adapter.isEmpty()){
                    outRect.set(0, 0, 0 , 0);
                    return;
                }

                outRect.set(0, 0, 0 , ScreenUtil.dpToPx(15));
            }
        });
        adapter = new HeadFootRecyclerAdapter();
        // The head item is keyed by the PlaceHolderData type, so the single placeholder added by
        // initHead renders with the head layout.
        adapter.addRegister(new AbsSingleRecyclerRegister<PlaceHolderData>(R.layout.item_plan_edit_character_head) {
            @Override
            public Class<PlaceHolderData> getDataClass() {
                return PlaceHolderData.class;
            }

            @Override
            public BaseRecyclerHolder<PlaceHolderData> onCreateHolder(View itemView, int viewType) {
                // This is the only place headHolder is set, so every head setter and getter
                // depends on the adapter having created this holder; onInitHeadContent then lets
                // the controller fill the newly built head.
                headHolder = new PlanEditCharacterHeadHolder(itemView, viewType);
                if (controller != null) {
                    controller.onInitHeadContent();
                }
                return headHolder;
            }
        });
        // Each PlanCharacterSettingBean in the adapter becomes an image row with its own delete
        // icon.
        adapter.addRegister(new AbsSingleRecyclerRegister<PlanCharacterSettingBean>(R.layout.item_plan_character_add_setting) {
            @Override
            public Class<PlanCharacterSettingBean> getDataClass() {
                return PlanCharacterSettingBean.class;
            }

            @Override
            public BaseRecyclerHolder<PlanCharacterSettingBean> onCreateHolder(View itemView, int viewType) {
                return new CharacterSettingHolder(itemView, viewType);
            }
        });
        rvContent.setAdapter(adapter);

        // The finish button is routed through this view's onClick, which forwards it to the
        // controller.
        tvFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the finish button uses this listener; other ids are ignored.
        if (v.getId() == R.id.tv_finish) {
            if (controller != null) {
                controller.onCommitPlanCharacterEditor();
            }
        }
    }

    /**
     * Loading dialogs are shown by the activity when it implements IDialogManager; if it does not,
     * or the weak reference has been cleared, the instanceof test fails and nothing is shown.
     */
    @Override
    public void showLoadingDialog() {
        if ((getActivity() instanceof IDialogManager)) {
            ((IDialogManager) getActivity()).showLoadingDialog();
        }
    }

    @Override
    public void showLoadingDialog(String tips, boolean cancel) {
        if ((getActivity() instanceof IDialogManager)) {
            ((IDialogManager) getActivity()).showLoadingDialog(tips, cancel);
        }
    }

    @Override
    public void showLoadingDialog(String tips, boolean cancel, boolean cancelOutside) {
        if ((getActivity() instanceof IDialogManager)) {
            ((IDialogManager) getActivity()).showLoadingDialog(tips, cancel, cancelOutside);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if ((getActivity() instanceof IDialogManager)) {
            ((IDialogManager) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Every tap handler checks this field for null, so user actions are dropped until a controller
     * is set.
     */
    public void setEditPlanCharacterController(AbsEditPlanCharacterController controller) {
        this.controller = controller;
    }

    /**
     * Setting beans added to this adapter are drawn by CharacterSettingHolder below the head.
     */
    public HeadFootRecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * The setters return this so the controller can chain several calls.
     */
    public EditPlanCharacterActivityView setTitleBar(String title) {
        titleBarView.setTitle(title);
        return this;
    }

    /**
     * Shows or hides the title bar's delete action.
     */
    public EditPlanCharacterActivityView setShowDeleteBtn(boolean isShow) {
        titleBarView.showTextButton(isShow);
        return this;
    }

    /**
     * The same placeholder instance is reused and removed before being added at index 0, so
     * repeated calls keep exactly one head at the top; notifyDataSetChanged then rebinds the whole
     * list.
     */
    public EditPlanCharacterActivityView initHead() {
        if (headPlaceData == null) {
            headPlaceData = new PlaceHolderData(R.layout.item_plan_edit_character_head);
        }
        if (adapter.isContainsHead(headPlaceData)) {
            adapter.removeHead(headPlaceData);
        }
        adapter.addHead(0, headPlaceData);
        adapter.notifyDataSetChanged();
        return this;
    }

    /**
     * Like every head setter, this is silently skipped while headHolder is null.
     */
    public EditPlanCharacterActivityView setShowAddedUser(boolean isShow) {
        if (headHolder != null) {
            headHolder.tvAddedUser.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public EditPlanCharacterActivityView setAddUser(String nickName, String remarks) {
        if (headHolder != null) {
            // The added-user line is formatted from the nickname and remarks through a string
            // resource.
            headHolder.tvAddedUser.setText(GuGuContextUtil.getApplication().getString(R.string.plan_character_added_user, nickName, remarks));
        }
        return this;
    }

    public EditPlanCharacterActivityView setCharacterName(String name) {
        if (headHolder != null) {
            headHolder.etCharacterName.setText(name);
        }
        return this;
    }

    public EditPlanCharacterActivityView setCharacterPreview(String url) {
        if (headHolder != null) {
            // Making the edit icon visible also changes tap handling: once a preview is set,
            // tapping the image itself no longer opens the chooser and only the edit icon does.
            headHolder.sdvCharacterPreview.getHierarchy().setPlaceholderImage(R.drawable.img5);
            headHolder.ivEditCharacterPreview.setVisibility(View.VISIBLE);
            // The requested size is IMAGE_SIZE_81 wide and 2.4 times that tall, truncated to int;
            // a width of 100 would ask for a height of 240.
            headHolder.sdvCharacterPreview.setImageURI(TPUtil.parseImgUrl(url, TPUtil.IMAGE_SIZE_81, (int) (TPUtil.IMAGE_SIZE_81 * 2.4), 0), true);
        }
        return this;
    }

    public EditPlanCharacterActivityView setShowIWantUseBtn(boolean isShow) {
        if (headHolder != null) {
            headHolder.tvIWantUse.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Fills the description field of the head.
     */
    public EditPlanCharacterActivityView setCharacterDest(String content) {
        if (headHolder != null) {
            headHolder.etCharacterDesc.setText(content);
        }
        return this;
    }

    /**
     * A URL string is first converted by TPUtil.parseAvatarForSize81 and then shown through the
     * Uri overload.
     */
    public EditPlanCharacterActivityView setCharacterAvatar(String url) {
        return setCharacterAvatar(TPUtil.parseAvatarForSize81(url));
    }

    public EditPlanCharacterActivityView setCharacterAvatar(Uri avatarUri) {
        if (headHolder != null) {
            // As with the preview, showing the edit icon means later taps on the avatar image are
            // ignored and only the icon opens the chooser.
            headHolder.sdvAvatar.getHierarchy().setPlaceholderImage(R.drawable.avatar_loading);
            headHolder.ivEditAvatar.setVisibility(View.VISIBLE);
            headHolder.sdvAvatar.setImageURI(avatarUri);
        }
        return this;
    }

    public EditPlanCharacterActivityView setShowAvatarExample(boolean isShow) {
        if (headHolder != null) {
            headHolder.rlAvatarExample.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public EditPlanCharacterActivityView setShowSettingExample(boolean isShow) {
        if (headHolder != null) {
            headHolder.rlSettingExample.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * The finish button stays at its layout visibility until a label is given here.
     */
    public EditPlanCharacterActivityView setFinishBtn(String label) {
        tvFinish.setText(label);
        tvFinish.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The dialog and its listener are created once on first use; later calls only refresh the cost
     * and show it again.
     */
    public void showAddPlanCharacterDialog(int coins, int myCoins) {
        if (addPlanCharacterDialog == null) {
            addPlanCharacterDialog = new AddPlanCharacterDialog(getActivity());
            addPlanCharacterDialog.setOnUsePlanCharacterListener(new AddPlanCharacterDialog.OnUsePlanCharacterListener() {
                @Override
                public void onClickAddCoin() {
                    if (controller != null) {
                        controller.onAddCoins();
                    }
                }

                @Override
                public void onClickConfirmUse() {
                    if (controller != null) {
                        controller.onConfirmAddCharacterToMyLib();
                    }
                }
            });
        }
        // Updated on every call so the reused dialog shows the current cost and balance.
        addPlanCharacterDialog.setCost(coins, myCoins);
        addPlanCharacterDialog.show();
    }

    /**
     * Binds an Rx stream to the activity's lifecycle when it is a BaseActivity; otherwise it falls
     * back to a binding tied to the title bar view.
     */
    public <T> LifecycleTransformer <T> bindToLifecycle() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).bindToLifecycle();
        }
        return RxUtil.bindToLifecycle(titleBarView);
    }

    /**
     * Only affects a dialog already created by showAddPlanCharacterDialog; before that the balance
     * is dropped.
     */
    public void setMyCoins(MyWealthBean bean) {
        if (addPlanCharacterDialog != null) {
            addPlanCharacterDialog.setCoins(bean);
        }
    }
    /**
     * Dismisses only when the dialog exists and is showing, so it can be called at any time.
     */
    public void dismissAddPlanCharacterDialog() {
        if (addPlanCharacterDialog != null && addPlanCharacterDialog.isShowing()) {
            addPlanCharacterDialog.dismiss();
        }
    }

    /**
     * One dialog and one listener serve all warning types; the listener reads warningType when
     * clicked, so it acts on the type passed to the latest call. Pass one of the three
     * WARNING_TYPE constants: any other value keeps the previous message and makes the right
     * button do nothing.
     */
    public void showWarningDialog(int type) {
        if (comicClubQuitDialog == null) {
            comicClubQuitDialog = new ComicClubQuitDialog(getActivity());
            comicClubQuitDialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {
                @Override
                public void onRightBtn() {
                    switch (warningType) {
                        case WARNING_TYPE_DELETE_CHARACTER:
                            if (controller != null) {
                                controller.onDeleteCharacter();
                            }
                            break;
                        case WARNING_TYPE_QUIT:
                            // Confirming the quit warning closes the activity directly without
                            // asking the controller.
                            getActivity().finish();
                            break;
                        case WARNING_TYPE_DELETE_SETTING:
                            // deleteSetting is set by CharacterSettingHolder just before it opens
                            // this warning, so the confirmed row is the one last tapped.
                            if (controller != null && deleteSetting != null) {
                                controller.onDeleteSetting(deleteSetting);
                            }
                            break;
                    }
                }
            });
        }
        // Stored before the dialog is shown so the confirm click sees the type of this call.
        warningType = type;
        switch (warningType) {
            case WARNING_TYPE_DELETE_CHARACTER:
                // The message is followed by the cancel and delete button labels.
                comicClubQuitDialog.setDialogMsg(null, GuGuContextUtil.getApplication().getString(R.string.plan_warning_delete_character), GuGuContextUtil.getApplication().getString(R.string.cancel), GuGuContextUtil.getApplication().getString(R.string.delete));
                break;
            case WARNING_TYPE_QUIT:
                // The quit warning confirms with OK instead of delete.
                comicClubQuitDialog.setDialogMsg(null, GuGuContextUtil.getApplication().getString(R.string.plan_warning_save_character_quit), GuGuContextUtil.getApplication().getString(R.string.cancel), GuGuContextUtil.getApplication().getString(R.string.ok));
                break;
            case WARNING_TYPE_DELETE_SETTING:
                comicClubQuitDialog.setDialogMsg(null, GuGuContextUtil.getApplication().getString(R.string.plan_warning_delete_setting), GuGuContextUtil.getApplication().getString(R.string.cancel), GuGuContextUtil.getApplication().getString(R.string.delete));
                break;
        }
        comicClubQuitDialog.show();
    }

    /**
     * Returns null while the head does not exist; otherwise the current text, which may be empty.
     */
    public String getCharacterName() {
        if (headHolder != null) {
            return headHolder.etCharacterName.getText().toString();
        }

       return null;
    }

    /**
     * Same rule as getCharacterName: null without a head, otherwise the current description text.
     */
    public String getCharacterDesc() {
        if (headHolder != null) {
            return headHolder.etCharacterDesc.getText().toString();
        }

        return null;
    }

    /**
     * Holds the head item's views and sends their taps to the controller or handles them locally.
     */
    private class PlanEditCharacterHeadHolder extends BaseRecyclerHolder<PlaceHolderData> implements View.OnClickListener {
        private TextView tvAddedUser;
        private EditText etCharacterName;
        private TextView tvCharacterNameCount;
        private SimpleDraweeView sdvCharacterPreview;
        private ImageView ivEditCharacterPreview;
        private TextView tvIWantUse;
        private EditText etCharacterDesc;
        private SimpleDraweeView sdvAvatar;
        private ImageView ivEditAvatar;
        private RelativeLayout rlAvatarExample;
        private RelativeLayout rlSettingExample;
        private ImageView ivDeleteSettingExample;
        private ImageView ivAddSetting;

        public PlanEditCharacterHeadHolder(View itemView, int viewType) {
            super(itemView, viewType);

            tvAddedUser = (TextView) getView(R.id.tv_add_user);
            etCharacterName = (EditText) getView(R.id.et_plan_character_name);
            tvCharacterNameCount = (TextView) getView(R.id.tv_plan_character_name_count);
            sdvCharacterPreview = (SimpleDraweeView) getView(R.id.sdv_character_preview);
            ivEditCharacterPreview = (ImageView) getView(R.id.iv_edit_character_preview);
            tvIWantUse = (TextView) getView(R.id.tv_i_want_use);
            etCharacterDesc = (EditText) getView(R.id.et_plan_character_desc);
            sdvAvatar = (SimpleDraweeView) getView(R.id.sdv_character_avatar);
            ivEditAvatar = (ImageView) getView(R.id.iv_edit_character_avatar);
            rlAvatarExample = (RelativeLayout) getView(R.id.rl_avatar_example);
            rlSettingExample = (RelativeLayout) getView(R.id.rl_character_setting_example);
            ivDeleteSettingExample = (ImageView) getView(R.id.iv_delete_setting_example);
            ivAddSetting = (ImageView) getView(R.id.iv_add_setting);

            // The counter only displays the current length against 12; nothing here stops longer
            // input.
            etCharacterName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For example, typing three characters formats text_count with 3 and 12.
                    tvCharacterNameCount.setText(GuGuContextUtil.getApplication().getString(R.string.text_count, s.length(), 12));
                }
            });
            // Starts at 0; a later setCharacterName triggers afterTextChanged and updates the
            // count.
            tvCharacterNameCount.setText(GuGuContextUtil.getApplication().getString(R.string.text_count, 0, 12));
            // Puts the focus point at the horizontal centre and top edge, which Fresco uses when
            // the image is focus-cropped.
            sdvCharacterPreview.getHierarchy().setActualImageFocusPoint(new PointF(0.5F, 0.0F));
            sdvCharacterPreview.setOnClickListener(this);
            ivEditCharacterPreview.setOnClickListener(this);
            tvIWantUse.setOnClickListener(this);
            sdvAvatar.setOnClickListener(this);
            ivEditAvatar.setOnClickListener(this);
            ivDeleteSettingExample.setOnClickListener(this);
            ivAddSetting.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sdv_character_preview:
                    // The preview image opens the chooser only while its edit icon is hidden, that
                    // is, before setCharacterPreview has run.
                    if (ivEditCharacterPreview.getVisibility() != View.VISIBLE) {
                        if (controller != null) {
                            controller.onChooseCharacter();
                        }
                    }
                    break;
                case R.id.sdv_character_avatar:
                    // Same rule for the avatar: the image opens the chooser only until
                    // setCharacterAvatar shows the edit icon.
                    if (ivEditAvatar.getVisibility() != View.VISIBLE) {
                        if (controller != null) {
                            controller.onChooseAvatar();
                        }
                    }
                    break;
                case R.id.iv_edit_character_preview:
                    if (controller != null) {
                        controller.onChooseCharacter();
                    }
                    break;
                case R.id.tv_i_want_use:
                    if (controller != null) {
                        controller.onAddCharacterToMyLib();
                    }
                    break;
                case R.id.iv_edit_character_avatar:
                    if (controller != null) {
                        controller.onChooseAvatar();
                    }
                    break;
                case R.id.iv_delete_setting_example:
                    // Hiding the setting example is local to the view; the controller is not told.
                    rlSettingExample.setVisibility(View.GONE);
                    break;
                case R.id.iv_add_setting:
                    if (controller != null) {
                        controller.onAddSetting();
                    }
                    break;
            }
        }
    }

    /**
     * Shows one setting image, local or remote, and asks for confirmation before it is deleted.
     */
    private class CharacterSettingHolder extends BaseRecyclerHolder<PlanCharacterSettingBean> implements View.OnClickListener {

        private SimpleDraweeView sdvSetting;
        private ImageView ivDeleteSetting;

        public CharacterSettingHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvSetting = (SimpleDraweeView) getView(R.id.sdv_character_setting);
            ivDeleteSetting = (ImageView) getView(R.id.iv_delete_setting);
            ivDeleteSetting.setOnClickListener(this);
        }

        @Override
        public void setData(PlanCharacterSettingBean data) {
            super.setData(data);

            // The aspect ratio comes from the bean's width divided by its height, so 1200 by 600
            // gives 2.0; a zero height would divide by zero, so it falls back to 1.755.
            if (data.getHeight() != 0) {
                sdvSetting.setAspectRatio(data.getWidth() / data.getHeight());
            } else {
                sdvSetting.setAspectRatio(1.755F);
            }
            Uri imgUri;
            // Local settings load from their file path; remote ones are requested through TPUtil
            // at the bean's width and height, truncated to int.
            if (data.isLocal()) {
                imgUri = Uri.fromFile(new File(data.getLocalPath()));
            } else {
                imgUri = TPUtil.parseImgUrl(data.getImg(), (int) data.getWidth(), (int) data.getHeight(), 0);
            }
            CreateUtils.trace(this, "load character setting:"+imgUri);
            sdvSetting.setImageURI(imgUri);
        }

        @Override
        public void onClick(View v) {
            // The row's bean is stored before the warning opens, because the confirm listener
            // deletes whatever deleteSetting holds when it is clicked.
            deleteSetting = getData();
            showWarningDialog(WARNING_TYPE_DELETE_SETTING);
        }
    }


}
