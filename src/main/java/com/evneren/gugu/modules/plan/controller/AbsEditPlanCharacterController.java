/*
 * Controller behind the plan-character edit screen. It holds the character detail and
 * setting-image list being edited, and fills them from the image-picker, crop and
 * character-chooser results that arrive in onActivityResult. On commit it uploads any local files
 * before posting everything to the role_edit endpoint. isChange records unsaved edits so that
 * onBackPressed can warn, and syncData copies the name and description text from the view into the
 * detail bean before either check. Remote Qiniu paths are computed when images are picked, so the
 * commit only pairs local paths with the remote paths already stored.
 */
package com.evneren.gugu.modules.plan.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.LoadingCallback;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.IUploadCallback;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.plan.activity.ChooseCharacterActivity;
import com.evneren.gugu.modules.plan.model.PlanCharacterDetailBean;
import com.evneren.gugu.modules.plan.model.PlanCharacterSettingBean;
import com.evneren.gugu.modules.plan.view.EditPlanCharacterActivityView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AbsEditPlanCharacterController extends AbsActivityLife {
    /**
     * The view this controller drives; the constructor registers the controller with it.
     */
    protected EditPlanCharacterActivityView viewHolder;
    /**
     * Set by name or description differences in syncData, added or deleted settings, a new crop or
     * a chosen character; nothing here resets it to false.
     */
    protected boolean isChange = false;

    /**
     * roleID and planID are fixed at construction and baked into the role_edit request.
     */
    protected String roleID;
    protected String planID;

    /**
     * isLocal true means the avatar is a local crop still to be uploaded to the path in
     * role_avatar.
     */
    protected PlanCharacterDetailBean planCharacterDetailBean = new PlanCharacterDetailBean();
    /**
     * Kept in step with the adapter's data: every add and remove here also touches the adapter.
     */
    protected List<PlanCharacterSettingBean> planCharacterSettingList = new ArrayList<>();

    /**
     * Built once in the constructor with the role and work ids; commitPlanCharacter adds the
     * edited fields and sends it.
     */
    private Request createOrEditCharacterApi;

    public AbsEditPlanCharacterController(EditPlanCharacterActivityView viewHolder, String roleID, String planID) {
        this.viewHolder = viewHolder;

        this.roleID = roleID;
        this.planID = planID;

        viewHolder.setEditPlanCharacterController(this);

        createOrEditCharacterApi = Request.build("?m=Api&c=Work&a=role_edit")
                .setMethod(1)
                .addBodyParams("role_id", roleID)
                .addBodyParams("work_id", planID)
                .setRequestCallback(new LoadingCallback(viewHolder.getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        CreateUtils.trace(this, "create or save plan character success"
                                , GuGuContextUtil.getApplication().getString(R.string.add_succeed));

                        // On success the activity reports RESULT_OK to its caller and closes.
                        AbsEditPlanCharacterController.this.viewHolder.getActivity().setResult(Activity.RESULT_OK);
                        AbsEditPlanCharacterController.this.viewHolder.getActivity().finish();
                    }

                    // A failed save leaves the screen open with the entered data in place.
                    @Override
                    protected void onFail(Exception e, String msg) {

                    }
                });

    }

    @Override
    public boolean onBackPressed() {
        // Syncing first makes text typed since the last sync count as a change.
        syncData();

        if (isChange) {
            viewHolder.showWarningDialog(1);
        } else {
            viewHolder.getActivity().finish();
        }

        // Returns true whether it warns or finishes.
        return true;
    }

    public void onInitHeadContent() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ImagePicker is a shared singleton, and onChooseAvatar and onAddSetting turn its camera
        // off before opening it, so the flag is restored on every result.
        ImagePicker.getInstance().setShowCamera(true);

        switch (requestCode) {
            // 添加设定图选择结果
            case 1008:
                // 添加
                if(resultCode == 1004){
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>)data.getSerializableExtra("extra_result_items");
                    if(images != null && images.size()>0){
                        viewHolder.showLoadingDialog();

                        // 遍历图片
                        ThreadPoolUtil.getInstatnce().execute(new Runnable() {
                            @Override
                            public void run() {
                                final List<PlanCharacterSettingBean> newSettings = new ArrayList<>();
                                for (ImageItem image : images) {
                                    CreateUtils.trace(this, "choose img:" + image.path
                                            + ";width:" + image.width
                                            + ";height:" + image.height
                                            + ";size:" + image.size);

                                    PlanCharacterSettingBean characterSetting = new PlanCharacterSettingBean();
                                    characterSetting.setLocal(true);
                                    // The id is the current millisecond, so images processed
                                    // within the same millisecond get equal ids.
                                    characterSetting.setId(String.valueOf(System.currentTimeMillis()));

                                    // 计算本地文件hash
                                    String sourceHash = MBase64.getFileHash(image.path);
                                    // The temp path is named by the original file's hash followed
                                    // by image.getMimeTypeText(), so the same source image always
                                    // maps to the same temp file.
                                    String targetHashPath = FileUtil.getFilePath(FileUtil.getTempCacheDir()
                                            , sourceHash + image.getMimeTypeText());


                                    // 缩放图片，生成临时文件
                                    Uri sourceUri = Uri.fromFile(FileUtil.getFile(image.path));
                                    // Makes a scaled copy at the hash path, and the branch below
                                    // checks whether that file now exists.
                                    File targetFile = BitmapUtils.scale(sourceUri, targetHashPath, image.getMimeTypeText());

                                    // 登记七牛路径
                                    if(targetFile.exists()) {
                                        // 计算缩放后文件 hash
                                        String scaleFileHash = MBase64.getFileHash(targetFile.getPath());
                                        // When scaling produced a file, the scaled file's own hash
                                        // names the remote path, and its measured size and path
                                        // are what get stored and uploaded.
                                        image.setFullQiniuPath(scaleFileHash, image.getMimeTypeText());

                                        // 获取图片大小
                                        ImageSize imageSize = BitmapUtils.getImageSize(targetFile.getPath());

                                        // 设置设定图大小
                                        characterSetting.setWidth(imageSize.getWidth());
                                        characterSetting.setHeight(imageSize.getHeight());

                                        // 设置本地路径
                                        characterSetting.setLocalPath(targetFile.getPath());
                                    } else {
                                        // Fallback when there is no scaled file: the original
                                        // file's hash, the picker's reported dimensions and the
                                        // original path are used instead.
                                        image.setFullQiniuPath(sourceHash, image.getMimeTypeText());

                                        // 设置设定图大小
                                        characterSetting.setWidth(image.width);
                                        characterSetting.setHeight(image.height);

                                        // 设置本地路径
                                        characterSetting.setLocalPath(image.path);
                                    }


                                    // 构建设定图
                                    characterSetting.setImg(image.fullQiniuPath);


                                    newSettings.add(characterSetting);
                                }

                                // Back on the main thread, so the list and the adapter are only
                                // changed there.
                                GuGuContextUtil.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (PlanCharacterSettingBean characterSetting : newSettings) {
                                            planCharacterSettingList.add(characterSetting);

                                            viewHolder.getAdapter().addData(characterSetting);

                                            isChange = true;
                                        }
                                        // A single refresh after all the additions, then the
                                        // loading dialog shown before the pool task is closed.
                                        viewHolder.getAdapter().notifyDataSetChanged();
                                        viewHolder.dismissLoadingDialog();
                                    }
                                });
                            }
                        });

                    }
                }
                break;
            // 裁图结果
            case 69:
                if (resultCode == Activity.RESULT_OK) {
                    Uri output = UCrop.getOutput(data);

                    if (output != null) {
                        // The new avatar is marked local so that onCommitPlanCharacterEditor
                        // queues it for upload.
                        isChange = true;
                        CreateUtils.trace(this, "head result path = " + output.toString());

                        planCharacterDetailBean.setLocal(true);
                        planCharacterDetailBean.setLocalAvatar(output.getPath());

                        // 取头像文件名
                        String headFileHash = FileUtil.stripFilename(planCharacterDetailBean.getLocalAvatar());

                        // 新生成Hash路径
                        String headHashPath = QiniuUtil.newQiniuCharacterTitlePath(headFileHash);
                        // The remote avatar path is derived from the crop file's name through
                        // newQiniuCharacterTitlePath and replaces any previous role_avatar.
                        planCharacterDetailBean.setRole_avatar(headHashPath);

                        viewHolder.setCharacterAvatar(output);
                    }
                }
                break;
            // 头像选择结果
            case 1014:
                if(resultCode == 1004){
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>)data.getSerializableExtra("extra_result_items");
                    if(images != null && images.size() > 0){
                        // Only the first image is used; onChooseAvatar put the picker in
                        // single-select mode.
                        ImageItem mHeadItem = images.get(0);
                        Uri headFile = Uri.fromFile(new File(mHeadItem.path));
                        CreateUtils.trace(this, "head select source path = " + mHeadItem.path);

                        // Crop output name per user and millisecond, for example user 12 at
                        // millisecond 5000 gives "head_12_5000.jpg".
                        String localFilePath = "head_" + SettingsManagement.getUserId() + "_" + System.currentTimeMillis() + ".jpg";
                        // Opens the crop screen; its result comes back through the crop branch
                        // above.
                        NewPhotoCropHelp.tailor(new ContextProxy(viewHolder.getActivity()),GuGuContextUtil.getApplication().getString(R.string.plan_add_character_avatar), headFile, localFilePath, "user", 0);
                    }
                }
                break;
            // 选择角色返回
            case 1012:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Character character = (Character) data.getSerializableExtra("extra_data");
                    if (character != null) {
                        isChange = true;
                        // The sex is stored as a string by concatenation, so 1 becomes "1".
                        planCharacterDetailBean.setRole_sex("" + character.getSex());

                        // 设置角色json
                        planCharacterDetailBean.setData_json(character.getJson_data());

                        // 设置角色主题图
                        planCharacterDetailBean.setRole_title_thumb(character.getTitle_thumb());
                        viewHolder.setCharacterPreview(character.getTitle_thumb());

                        // 设置角色名
                        if (!TextUtils.isEmpty(viewHolder.getCharacterName())
                                || !TextUtils.isEmpty(planCharacterDetailBean.getRole_name())) {
                        } else {
                            // The chosen character's name is used only when both the text field
                            // and the bean name are empty, so a name the user already has is kept.
                            planCharacterDetailBean.setRole_name(character.getName());
                            viewHolder.setCharacterName(character.getName());
                        }

                        // 先保存角色图到本地
                        if (!StringUtil.isEmpty(character.getTitle_thumb())) {
                            // The crop needs a local file, so the title thumbnail is downloaded
                            // first, into the server directory under its own Qiniu path.
                            String src = QiniuUtil.fixQiniuServerUrl(character.getTitle_thumb());

                            File target = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(character.getTitle_thumb()));

                            viewHolder.showLoadingDialog();
                            FileDownloader.downloadFile(src, target.getAbsolutePath(), new Callback() {
                                @Override
                                public void onSuccess(Result result) {
                                    // 获取到资源后，拉起截取头像
                                    NewPhotoCropHelp.tailor(new ContextProxy(viewHolder.getActivity()),GuGuContextUtil.getApplication().getString(R.string.plan_add_character_avatar), Uri.fromFile(result.target)
                                            , "head_" + SettingsManagement.getUserId() + "_" + System.currentTimeMillis() + ".jpg"
                                            , "user", 0);

                                    // The loading dialog is closed on both download outcomes; on
                                    // failure no crop is opened, but the other character fields
                                    // stay set.
                                    viewHolder.dismissLoadingDialog();
                                }

                                @Override
                                public void onFailed(Exception e) {
                                    viewHolder.dismissLoadingDialog();
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    public void onConfirmAddCharacterToMyLib() {

    }

    public void onAddCharacterToMyLib() {

    }

    /**
     * 选择角色
     */
    public void onChooseCharacter() {
        ChooseCharacterActivity.openChooseCharacter(viewHolder.getActivity());
    }

    /**
     * 选择头像
     */
    public void onChooseAvatar() {
        // Single selection with no camera; onActivityResult turns the camera back on. The result
        // arrives in the avatar branch.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        Intent intent = new Intent(viewHolder.getActivity(), ImageGridActivity.class);
        viewHolder.getActivity().startActivityForResult(intent, 1014);
    }

    public void onAddCoins() {

    }

    public void onAddSetting() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        // Multiple selection for setting images, handled by the setting branch of
        // onActivityResult.
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(false);
        Intent intent = new Intent(viewHolder.getActivity(), ImageGridActivity.class);
        viewHolder.getActivity().startActivityForResult(intent, 1008);
    }

    public void onDeleteSetting(PlanCharacterSettingBean setting) {
        isChange = true;
        // The setting is removed from both the list and the adapter, so an uploaded image leaves
        // the role_setting JSON sent on the next commit.
        planCharacterSettingList.remove(setting);
        viewHolder.getAdapter().removeData(setting);
        viewHolder.getAdapter().notifyDataSetChanged();
    }

    /**
     * 删除角色
     */
    public void onDeleteCharacter() {

    }

    public void onCommitPlanCharacterEditor() {
        // Syncing first makes the checks below see the text currently in the view.
        syncData();

        // Checks run in this order: name, description, character data, avatar. The first missing
        // one traces its message and stops the commit, and nothing is sent.
        if (TextUtils.isEmpty(planCharacterDetailBean.getRole_name())) {
            CreateUtils.trace(this, "commit without character name"
                    , GuGuContextUtil.getApplication().getString(R.string.plan_error_need_character_name));
            return;
        }

        if (TextUtils.isEmpty(planCharacterDetailBean.getDesc())) {
            CreateUtils.trace(this, "commit without character setting"
                    , GuGuContextUtil.getApplication().getString(R.string.plan_error_need_choose_character_desc));
            return;
        }

        if (TextUtils.isEmpty(planCharacterDetailBean.getData_json())) {
            CreateUtils.trace(this, "commit without character"
                    , GuGuContextUtil.getApplication().getString(R.string.plan_error_need_choose_character));
            return;
        }

        if(TextUtils.isEmpty(planCharacterDetailBean.getRole_avatar())) {
            CreateUtils.trace(this, "commit without character avatar"
                    , GuGuContextUtil.getApplication().getString(R.string.plan_error_need_choose_character_head));
            return;
        }
        // 上传逻辑
        // 如果有本地的，走上传逻辑
        // 如果没有本地文件内容，直接提交

        BatchUploadTask batchUploadTask = new BatchUploadTask();
        boolean needUpload = false;

        // 检查本地头像是否有更新
        if (planCharacterDetailBean.isLocal()) {
            batchUploadTask.addTask(planCharacterDetailBean.getLocalAvatar(), planCharacterDetailBean.getRole_avatar());
            needUpload = true;
        }

        // 检查是否有新添加的设定图
        for (PlanCharacterSettingBean planCharacterSettingBean : planCharacterSettingList) {
            // Settings loaded from the server are not local, so they are sent as they are without
            // a new upload.
            if (planCharacterSettingBean.isLocal()) {
                batchUploadTask.addTask(planCharacterSettingBean.getLocalPath(), planCharacterSettingBean.getImg());
                needUpload = true;
            }
        }

        // When nothing is local, the commit goes straight out with no upload and no loading dialog
        // from this method.
        if (needUpload) {
            batchUploadTask.setUploadCallback(new IUploadCallback() {
                @Override
                public void onUploadSuccess(ITask task) {
                    // 上传成功，提交角色信息
                    commitPlanCharacter(planCharacterDetailBean, planCharacterSettingList);
                    viewHolder.dismissLoadingDialog();
                }

                @Override
                public void onUploadFailure(ITask task) {
                    // On upload failure the dialog closes and nothing is committed, so the user
                    // can try again.
                    viewHolder.dismissLoadingDialog();
                }
            });
            viewHolder.showLoadingDialog();
            batchUploadTask.startBatchUpload();
        } else {
            commitPlanCharacter(planCharacterDetailBean, planCharacterSettingList);
        }
    }

    protected void commitPlanCharacter(PlanCharacterDetailBean detailBean, List<PlanCharacterSettingBean> settingList) {
        // The whole settings list, remote and new, is serialized into the single role_setting
        // field.
        String settingListJsonString = JSONHelper.toJson(settingList);
        CreateUtils.trace(this, "settings json:" + settingListJsonString);

        // The prebuilt request already carries role_id and work_id; this call adds the edited
        // fields and sends it.
        createOrEditCharacterApi
                .addBodyParams("role_name", detailBean.getRole_name())
                .addBodyParams("desc", detailBean.getDesc())
                .addBodyParams("data_json", detailBean.getData_json())
                .addBodyParams("role_avatar", detailBean.getRole_avatar())
                .addBodyParams("role_setting", settingListJsonString)
                .addBodyParams("role_title_thumb", detailBean.getRole_title_thumb())
                .addBodyParams("role_sex", detailBean.getRole_sex())
                .sendRequest();
    }

    /**
     * Copies the view text into the bean and marks a change when the text differs from the bean
     * value.
     */
    private void syncData() {
        String characterName = viewHolder.getCharacterName();
        String characterDesc = viewHolder.getCharacterDesc();

        // For example, a bean name of "Ann" and field text "Anna" set isChange. Whether empty and
        // null count as equal is decided by StringUtil.isEqualSameAsEmpty.
        if (!StringUtil.isEqualSameAsEmpty(characterName, planCharacterDetailBean.getRole_name())) {
            isChange = true;
        }

        if (!StringUtil.isEqualSameAsEmpty(characterDesc, planCharacterDetailBean.getDesc())) {
            isChange = true;
        }

        // The view text is copied unconditionally after the comparison, so the bean always ends up
        // matching the view.
        planCharacterDetailBean.setRole_name(characterName);
        planCharacterDetailBean.setDesc(characterDesc);
    }


}
