/*
 * Lets the user edit or add a story chapter of a work (mode 0) or edit the work's billboard (mode
 * 1), chosen in onCreate from the "mode" extra. In mode 0, a new image goes through the picker
 * (request 1008) and then the crop screen (request 69). It is uploaded before
 * ComicProjectModel.EditWorkChapter is called, and DelWorkChapter handles deletion. Model results
 * come back as ComicProjectEvent over EventBus while the screen is started, and a success returns
 * RESULT_OK and finishes. Mode 1 posts the title and content straight to the edit_work_topic API
 * and finishes on success.
 */
package com.evneren.gugu.modules.comic_project;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.modules.comic_project.event.ComicProjectEvent;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.conference.NoDoubleEnterInputFilter;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
    剧情 修改 or 编辑
 */
public class ComicProjectPlaysEditActivity extends BaseActivity {

    /**
     * work_id names the work and id names the chapter; id stays 0 when opened through the
     * two-argument open, which hides the delete action.
     */
    private int work_id;
    private int id;
    private String mTitle;
    private String mDesc;
    /**
     * mImg is the chapter's stored image path; it becomes "" when the user removes the image and
     * is replaced by the upload key after a successful upload.
     */
    private String mImg;

    private ComicProjectModel mModel;
    private TextView title;
    private EditText editDesc;
    private SimpleDraweeView titleImg;
    private View imgDel;
    /**
     * Uri of the cropped local image not yet uploaded; null means no new image was chosen, so
     * saving sends mImg unchanged.
     */
    private Uri imageItem;
    private View addImg;
    private TextActionTitleBar titleBar;
    private View btnSure;

    /**
     * Opens an existing chapter for editing in mode 0 with request code 0, passing its current
     * values as extras.
     */
    public static void open(Activity activity, int playsId, int work_id, String title, String desc, String img){
        Intent intent = new Intent(activity, ComicProjectPlaysEditActivity.class);
        intent.putExtra("project_plays_id", playsId);
        intent.putExtra("project_work_id", work_id);
        intent.putExtra("project_plays_title",title);
        intent.putExtra("project_plays_desc",desc);
        intent.putExtra("project_plays_img",img);
        intent.putExtra("mode", 0);
        activity.startActivityForResult(intent,0);
    }
    public static void open(Activity activity, int work_id){
        // No chapter id or text extras are set, so the screen starts empty with id 0, for adding a
        // chapter.
        Intent intent = new Intent(activity, ComicProjectPlaysEditActivity.class);
        intent.putExtra("project_work_id", work_id);
        intent.putExtra("mode", 0);
        activity.startActivityForResult(intent,0);
    }

    /**
     * 漫画公告编辑
     * @param activity
     * @param work_id
     * @param title
     * @param desc
     * @param requestCode
     */
    public static void openEditBillBoard(Activity activity, int work_id, String title, String desc,int requestCode){
        // Mode 1 takes no image extra, since billboard mode hides the image controls; the caller
        // picks the request code.
        Intent intent = new Intent(activity, ComicProjectPlaysEditActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("project_work_id", work_id);
        intent.putExtra("project_plays_title",title);
        intent.putExtra("project_plays_desc",desc);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription lasts only from onStart to onStop, so model events are delivered to
        // onResult only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private int mode;
    private TextView tvTextCount;
    private View scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_plays_edit);
        // Any mode other than 0 or 1 leaves the views with their layout defaults and no listeners.
        mode = getIntent().getIntExtra("mode", 0);
        title = (TextView) findViewById(R.id.title);
        editDesc = (EditText) findViewById(R.id.edit_desc);
        titleImg = (SimpleDraweeView) findViewById(R.id.title_img);
        imgDel = findViewById(R.id.img_del);
        addImg = findViewById(R.id.add_img);
        titleBar = (TextActionTitleBar) findViewById(R.id.titleBar);
        btnSure = findViewById(R.id.btn_sure);
        tvTextCount = (TextView) findViewById(R.id.tv_text_count);
        scrollView = findViewById(R.id.scroll_view);

        switch (mode){
            case 0:
                playsEdit();
                break;
            case 1:
                billBoardEdit();
                break;
            default:
                break;
        }
    }

    private void playsEdit() {
        mModel = new ComicProjectModel(this);
        imageItem = null;
        work_id = getIntent().getIntExtra("project_work_id", 0);
        id = getIntent().getIntExtra("project_plays_id", 0);
        mTitle = getIntent().getStringExtra("project_plays_title");
        mDesc = getIntent().getStringExtra("project_plays_desc");
        mImg = getIntent().getStringExtra("project_plays_img");

        title.setText(mTitle);
        editDesc.setText(mDesc);
        titleImg.setVisibility(View.INVISIBLE);
        imgDel.setVisibility(View.GONE);
        // An existing image is shown cropped to 351x152 and the add button is disabled, so only
        // one image can be attached until it is removed.
        if ( mImg != null && !mImg.isEmpty() ){
            titleImg.setVisibility(View.VISIBLE);
            imgDel.setVisibility(View.VISIBLE);

            Uri url = QiniuUtil.fixQiniuServerUrlAndCrop(mImg, 351, 152);
            titleImg.setImageURI(url);

            addImg.setEnabled(false);
        } else {
            addImg.setEnabled(true);
        }

        titleBar.setTitle(R.string.project_plays_activity_title);
        titleBar.setOnBackClickListener(view -> {
            exit();
        });


        btnSure.setOnClickListener(view -> {
            // Saving runs on the thread pool. Without a new image the chapter is saved at once
            // with the current mImg; otherwise compressUpload uploads first and post() saves
            // afterward.
            ThreadPoolUtil.getInstatnce().execute(() -> {
                //未选择新图片，直接保存
                if ( imageItem == null ){
                    showLoadingDialog();
                    // A null mImg is sent as ""; the title is trimmed but the description is sent
                    // as typed.
                    mModel.EditWorkChapter(id,work_id,title.getText().toString().trim(),
                            mImg == null ? "":mImg,editDesc.getText().toString());
                } else {
                    compressUpload();
                }
            });

        });

        addImg.setOnClickListener(view->{openPhoto();});

        //del
        titleBar.setActionLabel(R.string.gugu_shop_del);
        titleBar.setOnActionClickListener(view->{
            HtmlStringBuilder builder = new HtmlStringBuilder();
            builder.clear();
            builder.appendColorStr("#666666", "确定删除该剧情吗？").build();
            CommonDialog.setView(this, builder, "确定", "取消", () -> {
                showLoadingDialog();
                mModel.DelWorkChapter(id);
            });
        });
        // Delete is offered only for an existing chapter, that is when id is not 0.
        titleBar.showTextButton(id != 0);

        imgDel.setOnClickListener(v -> {
            HtmlStringBuilder builder = new HtmlStringBuilder();
            builder.clear();
            builder.appendColorStr("#666666", "确定删除该图片吗？").build();
            CommonDialog.setView(this, builder, "确定", "取消", () -> {
                // Clearing both imageItem and mImg means the next save sends an empty image and no
                // upload happens.
                imageItem = null;
                mImg = "";
                addImg.setEnabled(true);
                titleImg.setVisibility(View.INVISIBLE);
                imgDel.setVisibility(View.GONE);
            });
        });
    }

    /**
     * 漫画公告编辑。
     */
    private void billBoardEdit() {
        work_id = getIntent().getIntExtra("project_work_id", 0);
        mTitle = getIntent().getStringExtra("project_plays_title");
        mDesc = getIntent().getStringExtra("project_plays_desc");
        tvTextCount.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams)scrollView.getLayoutParams()).addRule(RelativeLayout.ABOVE,R.id.tv_text_count);
        if (TextUtils.isEmpty(mDesc)){
            tvTextCount.setText("0/500");
        }else{
            // The counter starts at the length of the passed text, e.g. a 120-character
            // description shows "120/500".
            tvTextCount.setText(mDesc.length()+"/500");
        }
        editDesc.setMinHeight(ScreenUtil.dpToPx(200));
        title.setText(mTitle);
        editDesc.setText(mDesc);

        addImg.setVisibility(View.GONE);

        // An empty incoming title selects the "add" title string, and any other title selects
        // "edit".
        titleBar.setTitle(TextUtils.isEmpty(mTitle)?R.string.project_billboard_title_add:R.string.project_billboard_title_edit);
        titleBar.setOnBackClickListener(view -> {
            exit();
        });

    //标题提示更改
    title.setHint(R.string.project_billboard_title);
    //输入区域背景
         editDesc.setBackgroundResource(0);
    //最多500字符，且连续输入两个\n换成一个"\n"
         editDesc.setFilters(new InputFilter[]{new NoDoubleEnterInputFilter(),new InputFilter.LengthFilter(500)});
    //提示文字更改
         editDesc.setHint(R.string.project_billboard_content_hint);
    //完成按钮逻辑
        btnSure.setOnClickListener(view -> {
            // The request is built once, on the first tap, and reused; body params and the
            // callback are set again on each send.
            if (editBillboardRequest == null){
                editBillboardRequest = Request.build("?m=Api&c=Work&a=edit_work_topic").setMethod(1);
            }
            showLoadingDialog();
            ThreadPoolUtil.getInstatnce().execute(()-> {
            //请求
                editBillboardRequest.addBodyParams("work_id",String.valueOf(work_id))
                    .addBodyParams("title", title.getText().toString().trim())
                    .addBodyParams("content", editDesc.getText().toString().trim());
                editBillboardRequest.setRequestCallback(new RequestCallback(ComicProjectPlaysEditActivity.this) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            dismissLoadingDialog();
                            // The screen closes with RESULT_OK only when the API reports success;
                            // otherwise, and on onFail, only the loading dialog is dismissed and
                            // editing can continue.
                            if (result.isSuccess()){
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String error) {
                            dismissLoadingDialog();
                        }
                    }).sendRequest();

            });
        });
        editDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count reflects the text after the input filters, so the LengthFilter keeps
                // it at most 500.
                tvTextCount.setText(s.length()+"/500");
            }
        });
    }
    private Request editBillboardRequest;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the confirmation dialog instead of super, so leaving always requires
        // confirming.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes without setting a result, and only after the user confirms.
     */
    private void exit(){
        HtmlStringBuilder builder = new HtmlStringBuilder();
        builder.appendColorStr("#666666", "尚未保存内容，确定退出？").build();
        CommonDialog.setView(ComicProjectPlaysEditActivity.this, builder, "确定", "取消", new CommonDialog.ICommonDialogCallback() {
            @Override
            public void onClickConfirm() {
                finish();
            }
        });
    }

    /**
     * Called only after a successful upload, by which time mImg holds the new upload key.
     */
    private void post(){
        if ( imageItem != null){
            mModel.EditWorkChapter(id,work_id,title.getText().toString().trim(),
                    mImg,editDesc.getText().toString());
        }
    }

    /**
     * Builds the storage key from the user id, the work id and MBase64.getFileHash of the cropped
     * file. For user 7 and work 3 it is
     * app/users/comic_project_plays_image/comicProjectPlaysImage_user_id_7_word_id_3_<hash>.jpg.
     * The upload shows a loading dialog tied to the activity lifecycle; on success the key becomes
     * mImg and post() saves the chapter, and on failure a toast shows the error.
     */
    private void compressUpload(){
        if ( imageItem == null )
            return;

        String filename = "comicProjectPlaysImage_user_id_" + SettingsManagement.getUserId() + "_word_id_" + work_id +
                "_" + MBase64.getFileHash(imageItem.getPath());
        String saveKey = "app/users/comic_project_plays_image"+ File.separator +filename+".jpg";

        ImageUploadManager.upload(saveKey, FileUtil.getFile(imageItem.getPath()), UploadConfig.fromGlobalSettings())
                .compose(bindLoadingAndLife("正在上传...", true))
                .subscribe(uploadResponse -> {
                    mImg = saveKey;
                    post();
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: only the first selected item is used, and it is sent to the crop helper
        // under a temporary name like "tem_<millis>.jpg" at the plays image height.
        if (requestCode == 1008 && resultCode == 1004) {
            CreateUtils.trace(this,"onActivityResult() REQUEST_CODE_SELECT_PHOTO data == null?"+(data ==null));
            if ( data != null ){
                ArrayList<ImageItem> imgItem = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (imgItem != null && imgItem.size() > 0){
                    ImageItem imageItem = imgItem.get(0);

                    final Uri uri = Uri.fromFile(new File(imageItem.path));
                    String dileName = "tem_"+System.currentTimeMillis()+".jpg";
                    NewPhotoCropHelp.tailor(new ContextProxy(this),uri, dileName, "create", (int) Constants.TP_PROJECT_PLAYS_HEIGHT);
                }
            }
        }

        // Request 69 is the crop result; the cropped Uri becomes the pending imageItem, the
        // preview is shown and adding another image is disabled.
        if (requestCode == 69 && resultCode == Activity.RESULT_OK) {
            imageItem = UCrop.getOutput(data);
            titleImg.setVisibility(View.VISIBLE);
            imgDel.setVisibility(View.VISIBLE);
            titleImg.setImageURI(imageItem);
            addImg.setEnabled(false);
        }

        // Cancelling the crop reopens the picker so another photo can be chosen.
        if (requestCode == 69 && resultCode == Activity.RESULT_CANCELED) {
            openPhoto();
        }
    }

    private void openPhoto() {
        ImagePicker instance = ImagePicker.getInstance();
        // Single-select mode matches the result handling, which reads only index 0.
        instance.setMultiMode(false);
        startActivityForResult(new Intent(this, ImageGridActivity.class), 1008);
    }

    /**
     * Returns RESULT_OK with "action" set to true so the caller can tell something changed, then
     * closes.
     */
    private void onSetResult(){
        Intent intent = new Intent(ComicProjectPlaysEditActivity.this, ComicProjectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("action", true);
        intent.putExtras(bundle);
        ComicProjectPlaysEditActivity.this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Subscribe
    public void onResult(ComicProjectEvent event) {
        if ( event.type.equals(ComicProjectModel.EDIT_WORK_CHAPTER)){
            dismissLoadingDialog();
            if ( event.actionResult == true ){
                onSetResult();
            }
        }

        if ( event.type.equals(ComicProjectModel.DEL_WORK_CHAPTER)){
            dismissLoadingDialog();
            if ( event.actionResult == true ){
                onSetResult();
            }
        }
    }

}
