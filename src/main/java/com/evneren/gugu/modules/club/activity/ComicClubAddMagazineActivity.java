/*
 * Drives one form for creating a new club magazine or editing an existing one: a cover image, a
 * title and an intro, each of which must be filled before saving. Edit mode is chosen only by
 * whether a ComicClubMagazine arrives in the extras; the magazine's fields then pre-fill the form
 * through the same setters the editors use. The cover goes from the single-image picker to the
 * cropper, is uploaded, and the returned URL is stored and shown. The title and intro come back as
 * "result_text" from their editor screens. The three-slot taskProgress array records which parts
 * are filled, and checkProgress turns its count into the finish button's look. It also gates
 * saving and decides whether leaving asks first.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UpdateAvatarApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.api.ComicClubMagazineEditApi;
import com.evneren.gugu.modules.club.controller.EditMagazineIntroController;
import com.evneren.gugu.modules.club.controller.EditMagazineTitleController;
import com.evneren.gugu.modules.club.model.ComicClubMagazine;
import com.evneren.gugu.modules.club.model.ComicClubMagazineEditData;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;

import java.io.File;
import java.util.ArrayList;

/**
 * 漫画周刊 编辑和添加界面
 */
public class ComicClubAddMagazineActivity
        extends BaseActivity
        implements View.OnClickListener, ComicClubMagazineEditApi.IComicClubMagazineEditApiCallBack {

    /**
     * Extra holding the Serializable ComicClubMagazine; when it is present, initData switches to
     * edit mode.
     */
    public static final String KEY_MAGAZINE = "key_magazine";
    public static final String KEY_REQUEST = "request";
    public static final String KEY_RESULT = "result";//返回数据
    /**
     * Read into editFlag, which is only forwarded to the title and intro editors; it does not
     * decide edit mode.
     */
    public static final String KEY_EDIT = "key_edit";
    public static final String KEY_CLUB_ID = "key_club_id";
    /**
     * Request code for the image picker; the crop result comes back separately under request code
     * 69.
     */
    public static final int REQUEST_AVATAR = 10;//标题图片
    public static final int REQUEST_EDIT_SERIALS_TITLE = 11;//标题
    public static final int REQUEST_EDiT_SERIALS_INTRO = 12;//简介
    private Button btn_finish;
    private TextView tv_intro;
    private TextView editProgress;
    private TextView title;
    private ImageView add;
    private ImageView add_ex;
    private SimpleDraweeView simpleDraweeView;
    /**
     * Neither cache-path field is read or written anywhere in this class.
     */
    private String _avatarCachePath;
    private String _avatarTempPath;
    /**
     * Cover URL that gets sent on save; setTitleImg sets it, both from the upload result and from
     * an edited magazine's existing cover.
     */
    private String newTitleImgUrl;

    /**
     * 上传头像的Api
     */
    private UpdateAvatarApi updateAvatarApi;
    private View tagView;
    /**
     * Slot 0 is the cover, slot 1 the title and slot 2 the intro; each is true once that part
     * holds a non-empty value.
     */
    private boolean[] taskProgress = new boolean[3];
    /**
     * 新增周刊专用 取消创建对话框
     */
    private ComicClubQuitDialog mComicClubQuitDialog;
    /**
     * Created lazily on the first complete finish click and reused for later saves.
     */
    private ComicClubMagazineEditApi magazineEditApi;
    private boolean isEdit;
    private String magazineId;
    private String editFlag;
    private String clubId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_magazine);
        initView();
        initListener();
        initData();
    }


    /**
     * Always stores KEY_EDIT, but the activity enters edit mode only when magazine is non-null, so
     * passing null still opens an empty add form.
     */
    public static void open(Context context, String clubId, ComicClubMagazine magazine) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MAGAZINE, magazine);//将周刊数据传递过来把他的id取到

        bundle.putString(KEY_CLUB_ID, clubId);//保存club id

        bundle.putString(KEY_EDIT, KEY_EDIT);//标记为编辑
        IntentUtil.startActivity(context, ComicClubAddMagazineActivity.class, bundle);
    }

    private void initView() {
        btn_finish = (Button) findViewById(R.id.btn_finish);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        editProgress = (TextView) findViewById(R.id.edit_progress);
        title = (TextView) findViewById(R.id.title);
        add = (ImageView) findViewById(R.id.add);
        add_ex = (ImageView) findViewById(R.id.add_ex);
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.simpleDraweeView);

        // The label row starts hidden; initView turns it off along with the progress text.
        tagView = findViewById(R.id.label_layout);

        //获取到标题栏 然后重写监听器
        BackTitleBarView titleBarView = (BackTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                checkCanBack();
            }
        });
        titleBarView.setTitle(getResources().getString(R.string.comic_club_add_magazine_title));

        add_ex.setImageResource(R.drawable.bjzk_wenzi);//设置文字

        tagView.setVisibility(View.GONE);
        editProgress.setVisibility(View.GONE);
    }

    private void checkCanBack() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A642);
        // Any filled part (count 1 to 3) asks before leaving; an untouched form (count 0) closes
        // at once.
        if (checkProgress() != 0) {
            showBackDialog();//有数据 显示 验证返回框 否则 finish
        } else {
            finish();
        }
    }

    private void initListener() {
        add.setOnClickListener(this);
        findViewById(R.id.title_layout).setOnClickListener(this);
        findViewById(R.id.label_layout).setOnClickListener(this);
        tv_intro.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        simpleDraweeView.setOnClickListener(this);
    }

    private void initData() {
        // Without extras, or without a magazine, the form stays in add mode with all three
        // progress slots false.
        ComicClubMagazine magazine = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            magazine = (ComicClubMagazine) extras.getSerializable(KEY_MAGAZINE);
            editFlag = extras.getString(KEY_EDIT);
            clubId = extras.getString(KEY_CLUB_ID);//俱乐部id;
        }

        //判断是否为空
        //如果magazine == null 代表为添加模式
        if (magazine == null) {
            isEdit = false;
        } else {
            // The inner isEdit check always passes here, because isEdit was just set to true.
            isEdit = true;//设置是编辑模式
            //如果为编辑的话，按钮名称改为保存
            if (isEdit) {
                btn_finish.setText(getResources().getString(R.string.serials_add_finish_edit));
            }

            magazineId = magazine.getMagazine_id();//编辑的周刊id
            // Pre-filling goes through the setters so that the progress slots and the finish
            // button match the loaded values.
            setTitleImg(magazine.getTitle_image());//封面
            setIntro(magazine.getDesc());//将数据保存到简介中
            setTitle(magazine.getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Both the empty "add" icon and the cover preview open the picker, so the user can replace
        // a cover already chosen.
        switch (view.getId()) {
            case R.id.add:
            case R.id.simpleDraweeView://上传封面
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A643);
                showPopUpPhoto();
                break;
            case R.id.title_layout://设置标题
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A644);
                changeTitle();
                break;
            case R.id.tv_intro://简介
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A645);
                changeIntro();
                break;
            case R.id.btn_finish:
                // Saving needs all three parts; with fewer, only the first missing part is
                // reported.
                if (checkProgress() != 3) {
                    showToast();//没有设置完成 显示吐司
                } else {

                    if (magazineEditApi == null) {
                        magazineEditApi = new ComicClubMagazineEditApi(ComicClubAddMagazineActivity.this);
                    }

                    // Stops before any request when the club id is unset; no save is attempted.
                    if (StringUtils.isUnsetID(clubId)) {
                        CreateUtils.trace(this, "clubId = 0", "clubId = 0");
                        return;
                    }

                    loadEditMagazine(newTitleImgUrl, title, tv_intro, isEdit);
                }
                break;


            default:
                break;
        }
    }


    /**
     * 显示任务没有完成的Toast
     */
    private void showToast() {
        // Checks run in the order cover, title, intro, so with only the title filled the cover
        // message is the one shown.
        if (!taskProgress[0]) {//封面
            CreateUtils.trace(this, "showToast() 头像为空", getResources().getString(R.string.comic_club_add_magazine_no_title_img));
        } else if (!taskProgress[1]) {
            CreateUtils.trace(this, "showToast() 标题为空", getResources().getString(R.string.comic_club_add_magazine_no_title));
        } else if (!taskProgress[2]) {
            CreateUtils.trace(this, "showToast() 简介为空", getResources().getString(R.string.comic_club_add_magazine_no_intro));
        }
    }

    /**
     * 加载编辑周刊 上传 或者修改数据
     */
    private void loadEditMagazine(String newTitleImgUrl, TextView title, TextView tv_intro, boolean isEdit) {
        String newTitle = "";//标题
        String newIntro = "";//简介

        // The values are trimmed before upload, so a title of "  Vol 1 " is sent as "Vol 1"; null
        // text becomes an empty string.
        if (title.getText() != null) {
            newTitle = title.getText().toString().trim();
        }
        if (tv_intro.getText() != null) {
            newIntro = tv_intro.getText().toString().trim();
        }
        if (newTitleImgUrl == null) {//上传封面地址
            newTitleImgUrl = "";
        }
        // Edit sends magazineId with the fields; add sends only the club id and the fields, and
        // the server's reply supplies the new id in the success callback.
        if (isEdit) {//如果为编辑

            magazineEditApi.editMagazine(clubId, magazineId,
                    newTitleImgUrl, newTitle, newIntro, this);
        } else {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A646);
            //添加新的周刊
            magazineEditApi.addMagazine(clubId, newTitleImgUrl, newTitle, newIntro, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(ComicClubAddMagazineActivity.this, "requestCode = " + requestCode + " , resultCode = " + resultCode);

        // The picker reports success with result code 1004 rather than RESULT_OK. Only the first
        // item is read, because showPopUpPhoto turns off multi-select.
        if (requestCode == REQUEST_AVATAR //头像封面
                && resultCode == 1004) {
            ArrayList<ImageItem> imagePickList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            ImageItem imageItem = imagePickList.get(0);

            Uri returnUri = Uri.fromFile(new File(imageItem.path));//选择原选择器获取到的图片的uri
            //创建一个裁剪的存储path
            String resultPath = FileUtil.newMagazineTitleDir(".jpg");//保存周刊标题的uri据
            //裁剪
            NewPhotoCropHelp.tailor(this, returnUri, resultPath,
                    "from_comic_club_magazine_add", (int) Constants.TP_DRAW_BLOCK_HEIGHT);
        }

        // A successful crop is read back through UCrop.getOutput; a null output skips the upload
        // and leaves the cover unchanged.
        if (resultCode == RESULT_OK && requestCode == 69) {
            final Uri rusultUri = UCrop.getOutput(data);//获取到裁剪后的地址
            if (rusultUri != null) {
                uploadTitleImage(rusultUri.getPath());//上传封面
            }
        }

        // Cancelling the crop reopens the picker instead of leaving the cover step.
        if (requestCode == 69 && resultCode == RESULT_CANCELED) {
            showPopUpPhoto();//重新选择图片
        }

        //修改title
        if (requestCode == REQUEST_EDIT_SERIALS_TITLE && resultCode == RESULT_OK) {
            String title = data.getStringExtra("result_text");
            setTitle(title);
        }

        if (requestCode == REQUEST_EDiT_SERIALS_INTRO && resultCode == RESULT_OK) {
            String intro = data.getStringExtra("result_text");
            setIntro(intro);
        }
    }


    /**
     * 上传封面图片
     */
    private void uploadTitleImage(String path) {
        // The loading dialog stays up until one of the two listener callbacks closes it.
        showLoadingDialog();//显示正在上传对话框
        if (updateAvatarApi == null) {//上传照片文件的api
            updateAvatarApi = new UpdateAvatarApi(this, null);
        }
        updateAvatarApi.uploadMagazineTitleImg(path, new UpdateAvatarApi.OnGetImgUrlListener() {
            @Override
            public void onGetImgUrl(String imgUrl) {
                CreateUtils.trace(ComicClubAddMagazineActivity.this, "cutimgUrl = " + imgUrl);
                if (editFlag == null) {
                }
                setTitleImg(imgUrl);//设置图片
                dismissLoadingDialog();
            }

            @Override
            public void onGetImgUrlFailure() {
                ComicClubAddMagazineActivity.this.dismissLoadingDialog();
                CreateUtils.trace(ComicClubAddMagazineActivity.this, "上传图片失败", "上传图片失败");
            }
        });
    }


    /**
     * 打开图片选择
     */
    private void showPopUpPhoto() {
        CreateUtils.trace(ComicClubAddMagazineActivity.this, "showPopUpPhoto()");
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_AVATAR);//请求标题图片
    }

    /**
     * Swaps the placeholder icon and text for the preview view; the same preview view is also the
     * click target for changing the cover.
     */
    private void setTitleImg() {
        simpleDraweeView.setVisibility(View.VISIBLE);
        add.setVisibility(View.INVISIBLE);
        add_ex.setVisibility(View.INVISIBLE);
    }

    private void setTitle(String stringExtra) {
        // Each call records whether the part is filled and refreshes the button, and the view is
        // updated even when the text is empty.
        if (!TPUtil.isStrEmpty(stringExtra)) {
            taskProgress[1] = true;//编辑好的标题
            checkProgress();
        } else {
            taskProgress[1] = false;
            checkProgress();
        }
        title.setText(stringExtra);
    }

    private void setIntro(String stringExtra) {
        if (!TPUtil.isStrEmpty(stringExtra)) {
            taskProgress[2] = true;//编辑好的简介
            checkProgress();
        } else {
            taskProgress[2] = false;
            checkProgress();
        }
        tv_intro.setText(stringExtra);
    }

    /**
     * 设置标题封面
     */
    private void setTitleImg(String imgUrl) {
        newTitleImgUrl = imgUrl;//获取到设置的标题图片的地址
        // An empty URL only clears slot 0 and leaves the preview as it was.
        if (TPUtil.isStrEmpty(newTitleImgUrl)) {//如果里面并没有图片
            taskProgress[0] = false;
            checkProgress();
        } else {
            // Requests a resized version sized to the screen width, with height width / 1.6; for
            // example 1080 px wide gives (int) 675.0 = 675 px high.
            String imagePressUrl = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(imgUrl),
                    ScreenUtil.getWidthPixels(), (int) (ScreenUtil.getWidthPixels() / 1.6), 90);
            setTitleImg();
            simpleDraweeView.setImageURI(Uri.parse(imagePressUrl));
            taskProgress[0] = true;//点击了封面设置
            checkProgress();
        }
    }

    /**
     * 改变标题
     */
    private void changeTitle() {
        // Passes the current title and editFlag to the editor, whose result returns through
        // onActivityResult as REQUEST_EDIT_SERIALS_TITLE.
        EditMagazineTitleController.open(this, REQUEST_EDIT_SERIALS_TITLE,
                EditMagazineTitleController.class, editFlag, title.getText().toString());
    }

    /**
     * 改变简介
     */
    private void changeIntro() {
        // Works like changeTitle, but for the intro, and answers under REQUEST_EDiT_SERIALS_INTRO.
        EditMagazineIntroController.open(this, REQUEST_EDiT_SERIALS_INTRO,
                EditMagazineIntroController.class, editFlag, tv_intro.getText().toString());
    }

    /**
     * 检查进度
     *
     * @return 当前有多少项已经填写了
     */
    private int checkProgress() {
        // Counts the true slots (0 to 3); only a count of 3 gives the button its active
        // background, and every setter calls this to keep the button in step.
        int i = 0;
        for (int j = 0; j < taskProgress.length; j++) {
            if (taskProgress[j]) {
                i++;
            }
        }
        if (i == 3) {
            btn_finish.setBackgroundResource(R.drawable.gugu_button_corner);
        } else {
            btn_finish.setBackgroundResource(R.drawable.gugu_button_unclick_corner);
        }
        return i;
    }


    /**
     * 弹出返回对话框
     */
    private void showBackDialog() {
        String title = getResources().getString(R.string.serials_add_quit_warning_title);
        String message = getResources().getString(R.string.comic_club_add_magazine_warning_msg);

        String yes = getResources().getString(R.string.create_editor_yessave);
        String no = getResources().getString(R.string.create_editor_nosave);
        mComicClubQuitDialog = new ComicClubQuitDialog(this);
        // The negative string goes to the left button and the save string to the right button,
        // matching the left-leaves and right-saves listeners below.
        mComicClubQuitDialog.setDialogMsg(title, message, no, yes);
        mComicClubQuitDialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
            @Override
            public void onLeftBtn() {//取消
                finish();
            }
        });
        mComicClubQuitDialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {//保存
            @Override
            public void onRightBtn() {
                // Reuses the finish click path, so an incomplete form only reports the missing
                // part instead of saving.
                ComicClubAddMagazineActivity.this.onClick(btn_finish);//保存 模拟 btn_finish 点击事件
            }
        });
        mComicClubQuitDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware back key, so it follows the same confirm-or-close
        // rule as the title bar's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkCanBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onComicClubMagazineEditApiSucceed(ComicClubMagazine data) {
        // After editing, the screen just closes. After adding, the new magazine is opened by the
        // id returned in data, and then this screen closes.
        if (isEdit) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A647);
            CreateUtils.trace(ComicClubAddMagazineActivity.this, "onComicClubMagazineEditApiSucceed() 周刊修改成功 magazineId = " + data.getMagazine_id(), getResources().getString(R.string.comic_club_add_magazine_success));
            finish();//结束当前界面
        } else {
            CreateUtils.trace(ComicClubAddMagazineActivity.this, "onComicClubMagazineEditApiSucceed() 周刊创建成功 magazineId = " + data.getMagazine_id(), getResources().getString(R.string.comic_club_add_magazine_success));
            MagazineActivity.openEdit(this, data.getMagazine_id());
            finish();
        }
    }

    @Override
    public void onComicClubMagazineEditApiNetworkError() {
        // On either error the form stays open with its values, so the user can press finish again.
        CreateUtils.trace(ComicClubAddMagazineActivity.this, "onComicClubMagazineEditApiNetworkError() 保存失败", "保存失败");
    }

    @Override
    public void onComicClubMagazineEditApiServiceError(ComicClubMagazineEditData data) {
        CreateUtils.trace(ComicClubAddMagazineActivity.this, "onComicClubMagazineEditApiServiceError() 保存失败", "保存失败");
    }
}
