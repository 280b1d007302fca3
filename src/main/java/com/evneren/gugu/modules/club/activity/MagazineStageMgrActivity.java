/*
 * Drives a screen for creating or editing one stage of a magazine: a cover image, a theme of up to
 * 10 characters, tags and a list of comic groups counted against five. The two static launchers
 * check a posting permission, then put the magazine ID (and for editing the stage ID) and a
 * controller class into the Intent; onCreate rebuilds that controller from the Intent and wires it
 * to a ViewHandler. ViewHandler owns the layout and forwards clicks and tag-dialog dismissals to
 * the controller. The controller keeps the edited state, handles picker, crop and sub-screen
 * results, and calls back into ViewHandler to redraw, while subclasses supply the add, sort and
 * finish actions and the on-update hooks.
 */
package com.evneren.gugu.modules.club.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UpdateAvatarApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.adapter.MagazineStageComicAdapter;
import com.evneren.gugu.modules.club.api.MagazineStageManagerApi;
import com.evneren.gugu.modules.club.controller.CreateMagazineStageController;
import com.evneren.gugu.modules.club.controller.EditMagazineStageController;
import com.evneren.gugu.modules.club.controller.EditStageTitleController;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.new_select_tag.NewSelectTagDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagazineStageMgrActivity extends BaseActivity {

    /**
     * Request code for the image picker; the crop step that follows returns under a different
     * code, 69, handled in the controller.
     */
    private static final int REQUEST_AVATAR = 10;

    private AbsMagazineStageManagerController mController;
    private ViewHandler mViewHandler;

    /**
     * Launches the screen in create mode. When Settings.getComicClubPost() is anything but 1 it
     * only traces the permission error message and starts nothing.
     */
    public static void createMagazineStage(Activity act, String magazineID) {
        if (Settings.getComicClubPost() != 1) {
            CreateUtils.trace(MagazineStageMgrActivity.class, "No permission to create magazine stage", act.getString(R.string.error_magazine_create_stage_no_permission));
        } else {
            Intent intent = new Intent(act, MagazineStageMgrActivity.class);
            intent.putExtra("extra_magazine_id", magazineID);
            ControllerBuilder.attachControllerToIntent(intent, CreateMagazineStageController.class);
            act.startActivity(intent);
        }
    }

    /**
     * Same permission gate as createMagazineStage, but also passes the stage ID and attaches
     * EditMagazineStageController instead.
     */
    public static void editMagazineStage(Activity act, String magazineID, int stageID){
        if (Settings.getComicClubPost() != 1){
            CreateUtils.trace(MagazineStageMgrActivity.class, "No permission to edit magazine stage",act.getString(R.string.error_magazine_edit_stage_no_permission));
        }else{
            Intent intent = new Intent(act,MagazineStageMgrActivity.class);
            intent.putExtra("extra_magazine_id", magazineID);
            intent.putExtra("extra_magazine_stage_id",stageID);
            ControllerBuilder.attachControllerToIntent(intent, EditMagazineStageController.class);
            act.startActivity(intent);
        }
    }

    /**
     * The order matters: the controller must exist before the ViewHandler because its constructor
     * registers mController as the click listener, and the ViewHandler is built after
     * super.onCreate because it calls setContentView. setViewHandler must precede init, which
     * reads mViewHandler throughout, and the controller is added as an activity life listener
     * before super.onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mController = (AbsMagazineStageManagerController) ControllerBuilder.create(getIntent()).build();
        addActivityLife(mController);
        super.onCreate(savedInstanceState);
        mViewHandler = new ViewHandler();
        mController.setViewHandler(mViewHandler);
        mController.init(getIntent());
    }

    @Override
    public void onBackPressed() {
        // The controller gets the first chance at the back press; only when it returns false does
        // the default handling run.
        if (!mController.onBackPressed()){
            super.onBackPressed();
        }
    }

    /**
     * Holds the inflated layout's widgets and exposes drawing operations; apart from its two
     * lazily created dialogs it keeps no stage state of its own.
     */
    public class ViewHandler{

        private BackTitleBarView titleBarView;
        private SimpleDraweeView sdvCover;
        private ImageView ivAddCover, ivAddCoverTips;
        private TextView tvStageTheme, tvThemeTextCount;
        private LinearLayout llTags;
        private TextView tvComicStripCount, tvSort, tvAddComicStrip;
        private RecyclerView rvComicStrip;
        private TextView tvFinished;
        private NewSelectTagDialog selectTagDialog;
        private ComicClubQuitDialog quitDialog;

        /**
         * Inflates the layout and binds widgets, so it may only be built once the activity is
         * created. mController must already be set, because every tappable view, including the tag
         * row label_layout, gets it as its click listener.
         */
        public ViewHandler(){
            MagazineStageMgrActivity.this.setContentView(R.layout.activity_magazine_stage_mgr);
            titleBarView = findViewById(R.id.title_bar);
            titleBarView.setTitle(R.string.magazine_create_stage);
            titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            sdvCover = findViewById(R.id.simpleDraweeView);
            ivAddCover = findViewById(R.id.add);
            ivAddCoverTips = findViewById(R.id.add_ex);
            tvStageTheme = findViewById(R.id.tv_stage_theme);
            tvThemeTextCount = findViewById(R.id.tv_text_count);
            llTags = findViewById(R.id.group_tag);
            tvComicStripCount = findViewById(R.id.tv_comic_count);
            tvSort = findViewById(R.id.tv_sort);
            tvAddComicStrip = findViewById(R.id.tv_add_comic_strip);
            rvComicStrip = findViewById(R.id.lv_comic_strip);
            tvFinished = findViewById(R.id.btn_finish);

            rvComicStrip.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvComicStrip.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            sdvCover.setOnClickListener(mController);
            ivAddCover.setOnClickListener(mController);
            tvStageTheme.setOnClickListener(mController);
            findViewById(R.id.label_layout).setOnClickListener(mController);
            tvSort.setOnClickListener(mController);
            tvAddComicStrip.setOnClickListener(mController);
            tvFinished.setOnClickListener(mController);
        }

        public MagazineStageMgrActivity getActivity(){
            return MagazineStageMgrActivity.this;
        }

        public void setStageComicGroupAdapter(RecyclerView.Adapter adapter){
            rvComicStrip.setAdapter(adapter);
        }

        public void setTitleBar(int titleRes){
            titleBarView.setTitle(titleRes);
        }

        /**
         * Keeps at most the first 10 characters and shows the resulting length against 10. For
         * example, a 12-character theme "ABCDEFGHIJKL" is shown as "ABCDEFGHIJ" with a count of 10
         * of 10, and the empty string from init shows 0 of 10. Only the display is truncated;
         * callers keep their own copy.
         */
        public void setStageTheme(String title){

            if (title.length() > 10){
                title = title.substring(0,10);
            }

            tvStageTheme.setText(title);
            tvThemeTextCount.setText(getString(R.string.text_count, title.length(), 10));
        }

        public void setBtnAction(int actionRes){
            tvFinished.setText(actionRes);
        }

        /**
         * While the add icons show, the cover view goes INVISIBLE rather than GONE, so it keeps
         * its space in the layout.
         */
        public void showAddCoverTips(boolean isShow){
            ivAddCover.setVisibility(isShow ? View.VISIBLE : View.GONE);
            ivAddCoverTips.setVisibility(isShow ? View.VISIBLE : View.GONE);
            sdvCover.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        }

        public void setStageComicGroupCount(int current, int total){
            tvComicStripCount.setText(getString(R.string.magazine_stage_comic_count, current, total));
        }

        public void showAddComicGroup(boolean isShow){
            tvAddComicStrip.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        /**
         * Puts the shared ImagePicker into single-selection mode before opening the grid; the
         * result is what the controller's REQUEST_AVATAR case reads.
         */
        public void showPopUpPhoto() {
            CreateUtils.trace(this, "showPopUpPhoto()");
            //设置图片选择器单选模式
            ImagePicker.getInstance().setMultiMode(false);
            //打开选择器
            Intent intent = new Intent(MagazineStageMgrActivity.this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_AVATAR);
        }

        /**
         * Expects the already resized URL built by the controller's setCoverImg, and hides the add
         * icons once a cover is shown.
         */
        public void setCoverImg(String imgUrl){
            sdvCover.setImageURI(Uri.parse(imgUrl));
            showAddCoverTips(false);
        }

        /**
         * The dialog is created on first use and then reused. Its dismiss listener is the
         * controller, whose onDismiss reads the chosen tags back through getTagsFromDialog.
         */
        public void changeTags(List<ChannelTag> channelTags) {
            if (selectTagDialog == null) {
                selectTagDialog = new NewSelectTagDialog(getActivity());
                selectTagDialog.setOnDismissListener(mController);
            }
            selectTagDialog.setTags(channelTags);
            selectTagDialog.show();
        }

        /**
         * Returns null if the tag dialog has never been opened.
         */
        public List<ChannelTag> getTagsFromDialog(){
            return selectTagDialog != null ? selectTagDialog.getTags() : null;
        }

        /**
         * Rebuilds the tag row from scratch on each call; a null or empty list leaves it empty.
         * Each tag becomes a styled TextView with 11dp text, while the right margin of 20 and the
         * padding of 20 by 5 are raw pixel values.
         */
        public void setTags(List<ChannelTag> tags) {
            if (llTags.getChildCount() > 0) {
                llTags.removeAllViews();
            }
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 20, 0);
                    TextView textView = new TextView(getActivity());
                    textView.setText(tags.get(i).getTag_name());
                    textView.setBackgroundResource(R.drawable.gugu_primary_rect_normal);
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fc6970));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    textView.setLayoutParams(params);
                    textView.setPadding(20, 5, 20, 5);
                    llTags.addView(textView);
                }
            }
        }

        /**
         * One dialog instance is reused across calls, and the right-button listener is replaced
         * each time, so only the latest caller's listener fires.
         */
        public void showConfirmDialog(String title, String msg, String btnLeft, String btnRight, BaseDialog.OnRightBtnClickListener listener){
            if (quitDialog == null){
                quitDialog = new ComicClubQuitDialog(getActivity());
            }
            quitDialog.setDialogMsg(title,msg,btnLeft,btnRight);
            quitDialog.show();
            quitDialog.setOnRightBtnClickListener(listener);
        }
    }

    /**
     * Holds the stage being edited and reacts to all user input. Subclasses must implement
     * onAddComicGroup, onSort, onBtnAction and the adapter's delete callback. They may override
     * the empty on-update hooks to react to each field change.
     */
    public static abstract class AbsMagazineStageManagerController extends AbsActivityLife
            implements View.OnClickListener, DialogInterface.OnDismissListener
            , MagazineStageComicAdapter.IOnDelComicGroup{

        /**
         * Upper bound shown in the comic group count label; this class only displays it and does
         * not enforce it.
         */
        public static final int MAX_MAGAZINE_STAGE_COMIC_SIZE = 5;

        protected ViewHandler mViewHandler;
        /**
         * strCoverImg holds the URL returned by the upload, not the resized display URL;
         * strStageTheme holds the untruncated theme text.
         */
        protected String strCoverImg, strStageTheme;
        protected List<ChannelTag> tags;
        protected MagazineStageManagerApi magazineStageManagerApi;
        protected UpdateAvatarApi updateAvatarApi;
        /**
         * The adapter is constructed with this exact list object in init, and this class only ever
         * changes the list in place.
         */
        protected ArrayList<MagazineStageComicGroup> comicSerialList = new ArrayList<>();
        protected MagazineStageComicAdapter magazineStageComicAdapter;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 1004, for added comics, is unrelated to the picker result code 1004
            // checked inside the REQUEST_AVATAR case.
            switch (requestCode) {
                case REQUEST_AVATAR://选择图片后的回调
                    // Only the first selected image is used, since the picker was put in single
                    // mode. The crop writes to a fresh path from FileUtil, and the same
                    // "user_group_add" tag is passed to cutResultImage in the crop case below.
                    if (resultCode == 1004) {
                        //返回已选择的图片数据
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        ImageItem imageItem = images.get(0);
                        Uri source = Uri.fromFile(new File(imageItem.path));
                        String resultPath = FileUtil.newGroupComicTitleFileName(".jpg");

                        //接下来进入裁剪页面,同时对uri去向做一个定义
                        NewPhotoCropHelp.tailor(getActivity(), source, resultPath, "user_group_add", (int) Constants.TP_DRAW_BLOCK_HEIGHT);
                    }

                    break;
                // A successful crop is uploaded. Cancelling reopens the picker so the user can
                // choose again, while a crop error is only traced and leaves the current cover
                // unchanged.
                case 69://漫群cover图片裁剪返回结果
                    if (resultCode == Activity.RESULT_OK) {
                        //RESULT_OK :裁剪ok
                        //上传裁剪后的图片
                        String titleImg = NewPhotoCropHelp.cutResultImage(data, "user_group_add");
                        CreateUtils.trace(this, "onActivityResult() titleImg = " + titleImg);

                        uploadTitleImage(titleImg);

                    } else if (resultCode == 96) {
                        //RESULT_ERROR:裁剪报错
                        Throwable cropError = UCrop.getError(data);
                        CreateUtils.trace(this, "onActivityResult() RESULT_ERROR , cropError = " + cropError.toString());
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        //取消裁剪,重新选择图片
                        mViewHandler.showPopUpPhoto();
                    }
                    break;
                // The theme arrives under "result_text" from the editor that onClick opens with
                // request code 1002. It is stored in full, displayed truncated, and then
                // onUpdateTheme runs.
                case 1002://修改主题
                    if (resultCode == Activity.RESULT_OK){
                        strStageTheme = data.getStringExtra("result_text");
                        mViewHandler.setStageTheme(strStageTheme);
                        onUpdateTheme();
                    }
                    break;
                // Sorting and adding both return a complete list under the same key, which
                // replaces the current one; only the follow-up hook differs, onSortSuccess here
                // and onUpdateComicGroup for adding.
                case 1003://漫画排序
                    if (resultCode == Activity.RESULT_OK && data != null){
                        List<MagazineStageComicGroup> result = (ArrayList)data.getSerializableExtra("extra_magazine_stage_comic_list");
                        if (result != null){
                            updateAllComicGroup(result);
                            onSortSuccess();
                        }
                    }
                    break;
                case 1004://添加漫画
                    if (resultCode == Activity.RESULT_OK && data != null){
                        ArrayList<MagazineStageComicGroup> result = (ArrayList) data.getSerializableExtra("extra_magazine_stage_comic_list");
                        if (result != null){
                            updateAllComicGroup(result);
                            onUpdateComicGroup();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Tapping either the add icon or the existing cover opens the picker, so a cover
                // can be replaced at any time.
                case R.id.add:
                case R.id.simpleDraweeView:
                    mViewHandler.showPopUpPhoto();
                    break;
                case R.id.label_layout:
                    mViewHandler.changeTags(tags);
                    break;
                // With no comic groups the sort action is skipped and only traced.
                case R.id.tv_sort:
                    if (comicSerialList.size() <= 0){
                        CreateUtils.trace(this, "no comic group to sort");
                    }else{
                        onSort();
                    }
                    break;
                case R.id.tv_add_comic_strip:
                    onAddComicGroup();
                    break;
                case R.id.iv_back:
                    mViewHandler.getActivity().onBackPressed();
                    break;
                case R.id.btn_finish:
                    onBtnAction();
                    break;
                // The current theme is passed in so the editor can start from it; its result
                // returns through case 1002.
                case R.id.tv_stage_theme:
                    EditStageTitleController.open(mViewHandler.getActivity(), 1002,
                            EditStageTitleController.class, null, strStageTheme);
                    break;
            }
        }

        /**
         * Runs on every dismissal of the tag dialog, not only on confirmation, so the tags are
         * always replaced by the dialog's current selection, which may be null.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            tags = mViewHandler.getTagsFromDialog();
            mViewHandler.setTags(tags);
            onUpdateTags();
        }

        protected abstract void onAddComicGroup();
        protected abstract void onSort();
        protected abstract void onBtnAction();

        /**
         * Returning false lets the activity perform its default back handling; a subclass returns
         * true to consume the press.
         */
        @Override
        public boolean onBackPressed() {
            return false;
        }

        private void setViewHandler(ViewHandler handler){
            mViewHandler = handler;
        }

        protected MagazineStageMgrActivity getActivity(){
            return mViewHandler.getActivity();
        }

        /**
         * Must run after setViewHandler. Sets up the adapter over comicSerialList, creates the
         * stage API and resets the theme and count labels, so the screen starts with an empty
         * theme and the current list size against 5.
         */
        protected void init(Intent data){
            magazineStageComicAdapter = new MagazineStageComicAdapter(mViewHandler.getActivity(), comicSerialList);
            magazineStageComicAdapter.setOnDelComicGroupListener(this);
            mViewHandler.setStageComicGroupAdapter(magazineStageComicAdapter);
            magazineStageManagerApi = new MagazineStageManagerApi(mViewHandler.getActivity());
            mViewHandler.setStageTheme("");
            refreshStageComicGroupCount();
        }

        /**
         * The upload API is created once and reused. A loading dialog covers the upload and is
         * dismissed on both success and failure; on success the URL goes through setCoverImg, and
         * on failure the cover is left as it was.
         */
        private void uploadTitleImage(String path){
            if (updateAvatarApi == null){
                updateAvatarApi = new UpdateAvatarApi(mViewHandler.getActivity(), null);
            }
            mViewHandler.getActivity().showLoadingDialog();
            updateAvatarApi.uploadMagazineStageImg(path, new UpdateAvatarApi.OnGetImgUrlListener() {
                @Override
                public void onGetImgUrl(String imgUrl) {
                    CreateUtils.trace(this,"cutimgUrl = " + imgUrl);
                    mViewHandler.getActivity().dismissLoadingDialog();
                    setCoverImg(imgUrl);
                }

                @Override
                public void onGetImgUrlFailure() {
                    mViewHandler.getActivity().dismissLoadingDialog();
                    CreateUtils.trace(this,"\u4e0a\u4f20\u56fe\u7247\u5931\u8d25","\u4e0a\u4f20\u56fe\u7247\u5931\u8d25");
                }
            });
        }

        /**
         * Ignores a URL equal to the current cover. Otherwise it asks QiniuApi for a resized URL
         * that is screen-width wide and width divided by 1.6 high, with 90 as the last argument;
         * on a 1080-pixel-wide screen that is 1080 by 675. Only when that URL is non-empty does it
         * store the raw URL, update the view and call onUpdateCoverImg.
         */
        protected void setCoverImg(String imgUrl){
            if (!imgUrl.equals(strCoverImg)){
                String url = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(imgUrl), ScreenUtil.getWidthPixels()
                        , (int) (ScreenUtil.getWidthPixels() / 1.6), 90);

                if (!TPUtil.isStrEmpty(url)){
                    strCoverImg = imgUrl;
                    mViewHandler.setCoverImg(url);
                    onUpdateCoverImg();
                }
            }
        }

        protected void onUpdateCoverImg(){

        }

        protected void onUpdateTheme(){

        }

        protected void onUpdateTags(){

        }

        /**
         * Shows the current list size against MAX_MAGAZINE_STAGE_COMIC_SIZE, for example 3 of 5.
         */
        protected void refreshStageComicGroupCount(){
            mViewHandler.setStageComicGroupCount(comicSerialList.size(), MAX_MAGAZINE_STAGE_COMIC_SIZE);
        }

        protected void onUpdateComicGroup(){

        }

        /**
         * Replaces the contents in place, keeping the list object the adapter was given, then
         * redraws the list and the count label.
         */
        protected void updateAllComicGroup(List<MagazineStageComicGroup> list){
            comicSerialList.clear();
            comicSerialList.addAll(list);
            magazineStageComicAdapter.notifyDataSetChanged();
            refreshStageComicGroupCount();
        }

        /**
         * Builds a confirm dialog with an empty message; the given listener runs when the right
         * button is tapped.
         */
        protected void showDelComicGroupDialog(BaseDialog.OnRightBtnClickListener listener){
            String title = mViewHandler.getActivity().getString(R.string.comic_club_add_magazine_serial_ban_dialog_title);
            String msg = "";
            String leftText = mViewHandler.getActivity().getString(R.string.comic_club_member_management_setting_quit_left);
            String rightText = mViewHandler.getActivity().getString(R.string.comic_club_add_magazine_serial_ban);
            mViewHandler.showConfirmDialog(title, msg, leftText, rightText, listener);
        }

        protected void onSortSuccess(){}
    }
}
