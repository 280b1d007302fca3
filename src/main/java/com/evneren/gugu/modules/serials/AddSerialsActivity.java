/*
 * Drives a form that creates a new comic serial or edits an existing one: cover image, title, tags
 * and intro. Cover, title and intro are entered on separate screens, and their results come back
 * through onActivityResult. Tags are chosen in a dialog. Each setter records whether its part is
 * filled in the four-slot taskProgress array and refreshes the percentage text at the bottom. The
 * finish button, or accepting the quit dialog, checks that title and tags are present and then
 * calls either the create or the edit repository method. On success the activity returns the
 * serial id under "extra_serial_id" with request code 1025.
 */
package com.evneren.gugu.modules.serials;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.data.model.comic.ComicSerialGroupInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.new_select_tag.NewSelectTagDialog;
import com.evneren.gugu.modules.serials.controller.EditSerialsIntroController;
import com.evneren.gugu.modules.serials.controller.EditSerialsTitleController;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import java.util.List;

public class AddSerialsActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout groupTag;
    private ImageView add;
    private ImageView add_ex;
    private TextView tv_intro;
    private Button btn_finish;
    private View btnEditCover;
    private List<ChannelTag> tags;
    /**
     * Created on the first tag edit and reused afterwards, so its selection state carries over
     * between openings.
     */
    private NewSelectTagDialog selectTagDialog;
    public static final String KEY_GROUP = "key_group";
    public static final String KEY_EDIT = "key_edit";

    /**
     * Set only when a group arrives in the intent; the edit request sends it to identify the
     * serial.
     */
    private String groupId;
    private boolean isEdit;
    /**
     * Non-null only when launched through edit(), which stores the KEY_EDIT constant as its own
     * value; it is passed on to the title and intro editors.
     */
    private String editFlag;

    private TextView title;//标题
    private SimpleDraweeView simpleDraweeView;

    /**
     * Request codes for the title and intro editor screens (11 and 12); both editors return their
     * text under "result_text".
     */
    public static final int REQUEST_EDIT_SERIALS_TITLE = 0x0b;
    public static final int REQUEST_EDiT_SERIALS_INTRO = 0x0c;
    /**
     * Raw cover URL as chosen or loaded, sent to the server unchanged; the displayed URL is
     * derived from it in setTitleImg(String).
     */
    private String newTitleImgUrl;//最新的封面

    /**
     * 底部进度条
     */
    private TextView editProgress;

    /**
     * 用于判断封面，标题，标签，简介是否填充完毕
     */
    private boolean[] taskProgress = new boolean[4];
    private BackTitleBar titleBarView;
    /**
     * Defaults to true; when false, a successful create only returns the id and does not open the
     * serial screen.
     */
    private boolean isEnterSerialAfterCreated = true;
    /**
     * Null unless the caller supplied a processor class to create(); every use is null-checked.
     */
    private AnalyticsProcessor analyticsProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_serials);
        initView();
        initListener();
        // initData runs after initView, because its setters write into the views found there.
        initData();
    }

    /**
     * Launches in edit mode with request code 1025, the same code that handleChooseOnResult
     * checks.
     */
    public static void edit(ContextProxy context, ComicSerialGroupInfo group){
        Intent intent = new Intent(context.getContext(), AddSerialsActivity.class);
        intent.putExtra(KEY_GROUP, group);
        intent.putExtra(KEY_EDIT, KEY_EDIT);
        context.startActivityForResult(intent, 1025);
    }

    /**
     * Despite its name, this opens the edit flow, not the create flow.
     */
    public static void open(Context context, ComicSerialGroupInfo group){
        edit(new ContextProxy(context), group);
    }

    public static void create(ContextProxy contextProxy) {
        create(contextProxy, true, null);
    }

    /**
     * No KEY_GROUP extra is added, so initData sees a null group and stays in create mode.
     */
    public static void create(ContextProxy contextProxy, boolean enterSerialAfterCreated, @Nullable Class<? extends AnalyticsProcessor> analyticsProcessor) {
        Intent intent = new Intent(contextProxy.getContext(), AddSerialsActivity.class);
        intent.putExtra("extra_boolean", enterSerialAfterCreated);
        AnalyticsUtil.setAnalyticsProcessorToIntent(intent, analyticsProcessor);
        contextProxy.startActivityForResult(intent, 1025);
    }

    public static void openCreateForResult(Fragment fragment) {
        create(new ContextProxy(fragment));
    }

    /**
     * Returns true for any successful 1025 result, even with no data. The callback runs only when
     * an intent is present, which is not the case when the user leaves an empty form, because
     * checkCanBack sets RESULT_OK without data.
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent intent, OnResultCallback<String> callback) {
        if (callback == null) return false;
        if (requestCode != 1025 || resultCode != RESULT_OK) {
            return false;
        }
        if (intent != null) {
            callback.onResult(intent.getStringExtra("extra_serial_id"));
        }
        return true;
    }

    private void initView() {
        this.btn_finish = findViewById(R.id.btn_finish);
        this.tv_intro = findViewById(R.id.tv_intro);
        this.editProgress = findViewById(R.id.edit_progress);
        this.title = findViewById(R.id.title);
        this.add = findViewById(R.id.add);
        this.add_ex = findViewById(R.id.add_ex);
        this.simpleDraweeView =  findViewById(R.id.simpleDraweeView);
        groupTag = findViewById(R.id.group_tag);
        titleBarView = findViewById(R.id.title_bar);
        btnEditCover = findViewById(R.id.iv_cover_edit);
        titleBarView.setOnBackClickListener(v -> checkCanBack());
    }

    private void checkCanBack() {
        // The count includes optional slots, so a form holding only an intro still triggers the
        // dialog.
        if (checkProgress() != 0){
            //如果进度不为0的话则表示存在信息填充，需要提示用户
            showBackDialog();
        }else{
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initListener() {
        this.add.setOnClickListener(this);
        this.findViewById(R.id.title_layout).setOnClickListener(this);
        this.findViewById(R.id.label_layout).setOnClickListener(this);
        this.tv_intro.setOnClickListener(this);
        this.btn_finish.setOnClickListener(this);
        this.simpleDraweeView.setOnClickListener(this);
        this.btnEditCover.setOnClickListener(this);
    }

    private void initData() {
        titleBarView.setTitle(ResourcesUtils.getString(R.string.serials_my));
        Intent intent = getIntent();
        // Group, edit flag, enter-after-create flag and analytics processor are all read from the
        // launching intent.
        ComicSerialGroupInfo group = (ComicSerialGroupInfo) intent.getSerializableExtra(KEY_GROUP);
        editFlag = getIntent().getStringExtra(KEY_EDIT);
        isEnterSerialAfterCreated = getIntent().getBooleanExtra("extra_boolean", true);
        analyticsProcessor = (AnalyticsProcessor) AnalyticsUtil.getAnalyticsProcessor(getIntent());
        if(null == group){
            isEdit = false;
        }else{
            isEdit = true;
            btn_finish.setText(R.string.serials_add_finish_edit);
            groupId = group.getGroup_id();
            String title_image = group.getTitle_image();
            String name = group.getName();
            String summary = group.getSummary();
            setTitle(name);
            setIntro(summary);
            // Tags are not filled from the group, so in edit mode slot 2 stays false until tags
            // are picked in the dialog.
            setTitleImg(title_image);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add:
            case R.id.simpleDraweeView:
            case R.id.iv_cover_edit:
                // Three views open the cover picker with request code 1 and the current title; its
                // result is handled by CoverHomeActivity.onHandleChoiceCover.
                CoverHomeActivity.openForResult(new ContextProxy(this),1,title.getText().toString());
                break ;
            case R.id.title_layout: changeTitle(); break;
            case R.id.label_layout: changeTags(); break;
            case R.id.tv_intro: changeIntro(); break;
            case R.id.btn_finish:
                // Title and tags are checked in that order, so with both missing only the title
                // toast appears.
                if(!taskProgress[1]){
                    ToastUtils.show(R.string.serials_add_hits);
                    return;
                }
                if(!taskProgress[2]){
                    ToastUtils.show(R.string.serials_add_toast_notag);
                    return;
                }
                if(isEdit){
                    editGroupMessage(newTitleImgUrl,title,tv_intro);
                }else{
                    addGroup(newTitleImgUrl,title,tv_intro);
                }

                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed every result, whatever the request code; the callback runs only when the helper
        // recognises a cover choice.
        CoverHomeActivity.onHandleChoiceCover(requestCode, resultCode, data, coverImageUrl -> {
            if (analyticsProcessor != null) analyticsProcessor.onSaveCoverImageSuccess();
            setTitleImg(coverImageUrl);
        });
        if(requestCode == REQUEST_EDIT_SERIALS_TITLE && resultCode == RESULT_OK){
            String title = data.getStringExtra("result_text");
            setTitle(title);
        }
        if(requestCode == REQUEST_EDiT_SERIALS_INTRO && resultCode == RESULT_OK){
            String intro = data.getStringExtra("result_text");
            setIntro(intro);
        }
    }

    @Override
    public void finish() {
        // Reset here so that every exit path clears the ImagePicker flag: back with an empty form,
        // dialog reject and a successful save.
        ImagePicker.getInstance().setShowFmpz(false);
        super.finish();
    }

    /**
     * Swaps the empty-cover placeholders for the image view and its edit button; INVISIBLE keeps
     * their layout space.
     */
    private void setTitleImg(){
        this.simpleDraweeView.setVisibility(View.VISIBLE);
        this.btnEditCover.setVisibility(View.VISIBLE);
        this.add.setVisibility(View.INVISIBLE);
        this.add_ex.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置标题
     * @param title_s
     */
    private void setTitle(String title_s){
        // The finish button's look follows only the title, not the tags, even though both are
        // required on submit.
        if(!TPUtil.isStrEmpty(title_s)){
            taskProgress[1] = true;
            btn_finish.setBackgroundResource(R.drawable.gugu_button_corner);
        }else{
            taskProgress[1] = false;
            btn_finish.setBackgroundResource(R.drawable.gugu_button_unclick_corner);
        }
        title.setText(title_s);
        updateTaskProgress();
    }

    /**
     * 设置简介
     * @param intro_s
     */
    private void setIntro(String intro_s){
        //如果不为空，则完成任务3
        taskProgress[3] = !TPUtil.isStrEmpty(intro_s);
        tv_intro.setText(intro_s);
        updateTaskProgress();
    }

    /**
     * 设置标题图片
     */
    private void setTitleImg(String coverImageUrl){
        this.newTitleImgUrl = coverImageUrl;
        // An empty URL clears slot 0 but leaves the last image on screen.
        if(TPUtil.isStrEmpty(newTitleImgUrl)){
            taskProgress[0] = false;
            updateTaskProgress();
            return;
        }
        String local = QiniuUtil.fixQiniuServerUrl(coverImageUrl);
        // Requests a 1.6:1 image at screen width, e.g. a 360 dp wide screen asks for 360 x 225,
        // with 90 passed as the last argument.
        local = QiniuUtil.getImagePressUrl(local, DisplayUtils.getWidthDp(), (int) (DisplayUtils.getWidthDp() / 1.6), 90);
        setTitleImg();
        simpleDraweeView.setImageURI(Uri.parse(local));
        taskProgress[0] = true;
        updateTaskProgress();
    }

    /**
     * 更新底部提示文本
     */
    private void updateTaskProgress(){
        int finishProgress = checkProgress();
        // Maps the filled count to a string, e.g. cover and title set gives 2 and the 50% text;
        // the default branch cannot be reached with four slots.
        switch (finishProgress){
            case 0:editProgress.setText(R.string.serials_add_progress_0);break;//0%
            case 1:editProgress.setText(R.string.serials_add_progress_25);break;//25%
            case 2:editProgress.setText(R.string.serials_add_progress_50);break;//50%
            case 3:editProgress.setText(R.string.serials_add_progress_75);break;//75%
            case 4:editProgress.setText(R.string.serials_add_progress_100);break;//100%
            default:break;
        }
    }

    /**
     * 更改标题
     * 使用通用标题编辑页面
     */
    private void changeTitle(){
        // The current title is handed to the editor so it opens pre-filled; the result returns
        // under REQUEST_EDIT_SERIALS_TITLE.
        EditSerialsTitleController.open(this,
                REQUEST_EDIT_SERIALS_TITLE, EditSerialsTitleController.class, editFlag, title.getText().toString());
    }

    /**
     * 修改简介
     */
    private void changeIntro(){
        EditSerialsIntroController.open(this,
                REQUEST_EDiT_SERIALS_INTRO, EditSerialsIntroController.class, editFlag, tv_intro.getText().toString());
    }

    /**
     * 修改标签
     */
    private void changeTags(){
        if (selectTagDialog == null) {
            selectTagDialog = new NewSelectTagDialog(this);
            selectTagDialog.setMinSize(2);
        }
        selectTagDialog.setTags(tags);
        selectTagDialog.show();
        // The listener is set again on each call and reads the dialog's selection back on every
        // dismiss, whether or not it changed.
        selectTagDialog.setOnDismissListener(dialog -> {
            setTags(selectTagDialog.getTags());
            if(selectTagDialog.getTags() != null && null != editFlag){
            }
        });
    }

    private void setTags(List<ChannelTag> list){
        tags = list;
        // The chip row is rebuilt from scratch on each call, so it always mirrors the latest list.
        if(groupTag.getChildCount() > 0){
            groupTag.removeAllViews();
        }
        if(list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++) {
                // The margin and padding are raw pixels, while the text size is in dp.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 20, 0);
                TextView textView = new TextView(this);
                textView.setText(list.get(i).getTag_name());
                textView.setBackgroundResource(R.drawable.gugu_primary_rect_normal);
                textView.setTextColor(ContextCompat.getColor(this, R.color.color_fc6970));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                textView.setLayoutParams(lp);
                textView.setPadding(20, 5, 20, 5);
                groupTag.addView(textView);
            }
            // Two or more tags complete slot 2; e.g. one tag leaves it false and finish shows the
            // no-tag toast.
            taskProgress[2] = list.size() >= 2;
            updateTaskProgress();
        }
    }

    /**
     * 检测当前进度
     */
    private int checkProgress(){
        // Counts true slots, giving 0 to 4.
        int finishProgress = 0;
        for (boolean b : taskProgress) {
            if(b){
                finishProgress ++;
            }
        }
        return finishProgress;
    }

    /**
     * 展示返回提示对话框
     */
    private void showBackDialog(){
        String title = ResourcesUtils.getString(R.string.serials_add_quit_warning_title);
        String msg = ResourcesUtils.getString(R.string.serials_add_quit_warning_msg);
        String accept = ResourcesUtils.getString(R.string.create_editor_yessave);
        String reject = ResourcesUtils.getString(R.string.create_editor_nosave);
        ConfirmCommand command = new ConfirmCommand();
        command.msg = msg;
        command.title = title;
        command.reject = reject;
        command.accept = accept;
        CommandDialog dialog = new CommandDialog(this);
        dialog.setCommand(command);
        dialog.setOnCommandListener(new OnCommandListener() {
            @Override
            public void onRejectConfirmCommand(ConfirmCommand command) {
                //不保存，直接关闭
                finish();
            }

            @Override
            public void onAcceptConfirmCommand(ConfirmCommand command) {
                //保存
                onClick(btn_finish);
            }
        });
        dialog.show();
    }


    /**
     * 添加漫画头
     */
    private void addGroup(String addr,TextView title,TextView intro){
        String name = title.getText() != null ? title.getText().toString().trim() : "";
        String summary = intro.getText() != null ? intro.getText().toString().trim() : "";
        String title_image = addr == null ? "" : addr;
        // Repeats the two-tag rule here in case this is reached with too few tags.
        if (tags == null || tags.size() < 2) {
            ToastUtils.show(R.string.serials_add_toast_notag);
            return;
        }
        String tagsData = getTagsData();

        RepositoryProvider.getComicRepository().createComicSerial(name, title_image, summary, tagsData)
                .compose(bindLoadingAndLife(null, true))
                .subscribe(serialId -> {
                    ToastUtils.show(R.string.serials_add_success);
                    if (analyticsProcessor != null) analyticsProcessor.onSaveCoverSuccess();
                    Intent intent = new Intent();
                    intent.putExtra("extra_serial_id", serialId);
                    setResult(RESULT_OK, intent);
                    finish();
                    if (isEnterSerialAfterCreated) ComicSerialsActivity.edit(new ContextProxy(this), serialId);
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * Joins tag ids with commas, e.g. ids 3, 7, 12 give "3,7,12"; a null or empty list gives "".
     * The first id replaces the builder, and each later id is appended after a comma.
     */
    private String getTagsData() {
        StringBuilder sb = new StringBuilder();
        if (tags != null){
            for (int i = 0; i < tags.size(); i++) {
                if (i == 0){
                    sb = new StringBuilder(tags.get(i).getTag_id());
                }else{
                    sb.append(",");
                    sb.append(tags.get(i).getTag_id());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 修改漫画头
     */
    private void editGroupMessage(String addr, TextView title, TextView intro){
        String name = title.getText() != null ? title.getText().toString().trim() : "";
        String summary = intro.getText() != null ? intro.getText().toString().trim() : "";
        // Unlike addGroup, there is no tag count check here; the finish click has already required
        // slot 2.
        String tagsData = tags != null ? getTagsData() : "";
        String title_image = addr == null ? "" : addr;
        RepositoryProvider.getComicRepository()
                .editComicSerial(groupId, name, title_image, summary, tagsData)
                .compose(bindLoadingAndLife(null, true))
                .subscribe(serialId -> {
                    Intent intent = new Intent();
                    intent.putExtra("extra_serial_id", serialId);
                    setResult(RESULT_OK, intent);
                    finish();
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same path as the title bar back button.
        checkCanBack();
    }

    /**
     * Callers subclass this and pass its class to create(); onSaveCoverImageSuccess fires when a
     * cover is chosen, and onSaveCoverSuccess fires after a serial is created.
     */
    public static abstract class AnalyticsProcessor extends AnalyticsUtil.AnalyticsProcessor {
        public abstract void onSaveCoverSuccess();
        public abstract void onSaveCoverImageSuccess();
    }
}
