/*
 * Screen for viewing and editing the signed-in user's profile: avatar, background image, nickname,
 * intro, gender and birthday, shown as rows in a RecyclerView. The rows are rebuilt from values
 * cached in SettingsManagement and Settings by initBirthday followed by initBundle, then the
 * adapter is told to refresh. Taps on rows arrive as NewUserEditorEvent over EventBus and are sent
 * to the matching editor, popup or picker. Edits go to the server through UpdateUserApi,
 * UpdateAvatarApi or an image upload. Server replies are written back into the cache, which drives
 * the next row rebuild.
 */
package com.evneren.gugu.modules.new_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UpdateAvatarApi;
import com.evneren.gugu.common.api.users.UpdateUserApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.json2model.PhotoData;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.datepicker.ChangeBirthDialog;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.module.lottery.data.BirthdayData;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.new_user.adapter.NewUserEditorAdapter;
import com.evneren.gugu.modules.new_user.controller.NewUserEditorDescController;
import com.evneren.gugu.modules.new_user.event.NewUserEditorEvent;
import com.evneren.gugu.modules.new_user.model.NewUserModel;
import com.evneren.gugu.modules.new_user.val.NewUserEditorBgVal;
import com.evneren.gugu.modules.new_user.val.NewUserEditorVal;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.gugu.modules.welcome.setting.nickname.ModifyNicknameActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewUserEditorActivity extends BaseActivity {

    /**
     * Row title string resources; the list index of each title is also the row id that onResult
     * switches on.
     */
    private int[] _arrayListItemName;
    /**
     * Row descriptions, kept parallel to _arrayListItemName so index i of each belongs to the same
     * row.
     */
    private String[] _arrayBundle;
    /**
     * Row list shared with the adapter; initBundle clears and refills this same instance rather
     * than replacing it, so the adapter keeps seeing the current rows.
     */
    private ArrayList mList;
    /**
     * Set when a row tap opens the picker; later decides whether the cropped image goes to the
     * avatar upload or the background upload.
     */
    private boolean is_bg = false;

    /**
     * Gender codes sent to the server; initBundle shows code 0 as woman and any other number as
     * man.
     */
    public static final String GENDER_MALE = "1";
    public static final String GENDER_FEMALE = "0";

    private String _strAvatar;
    private String _strNickname;
    private String _strInro;
    private String _strSex;
    private String _strBirthday;
    private String _strUserId;
    private String mBackgroundImg;


    private RecyclerView recyclerView;
    private PopupWindow _popupWindow;
    private UpdateAvatarApi _updateAvatarApi;
    private UpdateUserApi _updateUserApi;
    private NewUserModel mModel;
    private boolean isShowCard;
    public static final int REQUEST_AVATAR = 10;


    /**
     * The boolean is read back in onCreate as isShowCard, which hides the gender and birthday
     * rows.
     */
    public static void open(Context context, boolean isShowCard) {
        Intent intent = new Intent(context, NewUserEditorActivity.class);
        intent.putExtra("extra_from", isShowCard);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means row taps and VIP events are handled
        // only while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _arrayBundle[1] = SettingsManagement.user().getString("KeyUserfragmentNickname");
        _arrayBundle[2] = SettingsManagement.user().getString("KeyUserfragmentIntro");
        // Rebuilds all rows from the cache on each return, so edits made in the nickname or intro
        // screens show up once they are saved there.
        initBundle();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_editor);
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Must be read before initBundle runs, because initBundle uses it to decide which rows to
        // skip.
        isShowCard = getIntent().getBooleanExtra("extra_from", false);
        mModel = new NewUserModel(this);
        _arrayListItemName = new int[]{R.string.mia_icon, R.string.mia_username, R.string.mia_intro, R.string.mia_sex,
                R.string.mia_birthday, R.string.mia_uid};
        //预处理
        initBirthday();
        initBundle();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The adapter gets the mList instance itself, which is why later rebuilds mutate that list
        // in place.
        recyclerView.setAdapter(new NewUserEditorAdapter(mList, this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                // Position 0 gets no gap, position 2 gets a 10dp gap below it, and every later row
                // gets a 0.5dp divider; for example, row 3 gets 0.5dp.
                if (pos > 0 && pos != 2)
                    outRect.set(0, 0, 0, ScreenUtil.dpToPx(0.5f));
                if (pos > 0 && pos == 2)
                    outRect.set(0, 0, 0, ScreenUtil.dpToPx(10f));
            }
        });
        // Shared by the gender and birthday edits. On success it reloads the full profile from the
        // server so the cache and rows reflect what the server stored.
        _updateUserApi = new UpdateUserApi(this, new UpdateUserApi.IUpdateUserCallback() {
            @Override
            public void onUpdateUserSuccess(JsonElement response) {
                ToastUtils.show(R.string.update_success);
                dismissLoadingDialog();
                getUserProfile();
            }

            @Override
            public void onUpdateUserError(Exception exception, String msg) {
                dismissLoadingDialog();
                ToastUtils.show(R.string.common_network_error);
            }
        });
    }

    /**
     * Fetches the profile with a loading indicator tied to the activity's lifecycle. It then
     * overwrites the cached fields and rebuilds the rows in the same order onCreate uses.
     */
    private void getUserProfile() {
        LoginApi.getUserProfile().compose(bindLoadingAndLife(null, true))
                .subscribe(userProfile -> {
                    updateFragmentSettings(userProfile);
                    initBirthday();
                    initBundle();
                    recyclerView.getAdapter().notifyDataSetChanged();
                });
    }

    /**
     * Copies the server profile into the per-user settings keys that initBundle and initBirthday
     * read. It also records birthday and constellation.
     */
    private void updateFragmentSettings(UserProfile data) {
        //弹幕开关
        SettingsManagement.user().put("keySetBarrage", true);

        //头像
        SettingsManagement.user().put("KeyUserfragmentAvatar", data.avatar);
        SettingsManagement.user().put("KeyUserfragmentIntro", data.intro);
        SettingsManagement.user().put("KeyUserfragmentLocation", data.location);
        SettingsManagement.user().put("KeyUserfragmentNickname", data.nickname);
        SettingsManagement.user().put("KeyUserfragmentSex", data.sex);
        SettingsManagement.user().put("KeyUserfragmentUserId", data.userId);

        //处理生日
        String[] birthday = data.birthday.split("-");
        BirthdayData birthdayData = new BirthdayData();
        // A three-part value such as "1990-05-12" gives year 1990, month 05 and day 12. A two-part
        // value such as "05-12" keeps the year already stored under KeyBirthdayYear and takes
        // month and day from the two parts.
        if (birthday.length > 2) {
            birthdayData.setYear(birthday[0]);
            birthdayData.setMonth(birthday[1]);
            birthdayData.setDay(birthday[2]);
        } else {
            birthdayData.setYear(SettingsManagement.user().getString("KeyBirthdayYear"));
            birthdayData.setMonth(birthday[0]);
            birthdayData.setDay(birthday[1]);
        }
        Settings.setUserBOD(birthdayData);

        //处理星座
        String  name  =  data.constellation.name;
        SettingsManagement.user().put("KeyConstellation", name);
    }

    /**
     * Reads the cached profile values and refills mList with one NewUserEditorVal per shown row.
     * Every row carries the avatar and background URLs.
     */
    private void initBundle() {
        _strAvatar = SettingsManagement.user().getString("KeyUserfragmentAvatar");
        _strInro = SettingsManagement.user().getString("KeyUserfragmentIntro");
        _strNickname = SettingsManagement.user().getString("KeyUserfragmentNickname");
        // An empty stored gender falls back to "0", which displays as woman.
        _strSex = TPUtil.isStrEmpty(SettingsManagement.user().getString("KeyUserfragmentSex")) ? "0" : SettingsManagement.user().getString("KeyUserfragmentSex");
        _strUserId = SettingsManagement.user().getString("KeyUserfragmentUserId");

        //背景图片取自本地保存的用户资料
        UserProfile userProfile = Settings.getUserProfile();
        // The background URL is empty when no local profile is stored.
        mBackgroundImg = userProfile != null ? userProfile.backgroundImg : "";

        _arrayBundle = new String[]{_strAvatar, _strNickname, _strInro, Integer.parseInt(_strSex) == 0 ? getResources()
                .getString(R.string.woman) :
                getResources().getString(R.string.man), _strBirthday, _strUserId};

        // One less than the title count, so with six titles the loop builds rows for indexes 0 to
        // 4.
        int _intItemNum = _arrayListItemName.length - 1;
        if (mList == null) {
            mList = new ArrayList<NewUserEditorVal>();
        } else {
            mList.clear();
        }
        for (int i = 0; i < _intItemNum; i++) {
            NewUserEditorVal item = new NewUserEditorVal();
            // The id stays the title index even when rows are skipped, so onResult's switch still
            // maps each row to its editor.
            item.id = i;
            item.title = _arrayListItemName[i];
            item.desc = _arrayBundle[i];
            item.img = _strAvatar;
            item.bg = mBackgroundImg;
            if (_arrayListItemName[i] == R.string.mia_uid) {
                item.canEdit = true;
            }
            // The row is still built but is left out of the list, so in card mode the gender and
            // birthday rows are hidden.
            if (isShowCard && (_arrayListItemName[i] == R.string.mia_sex || _arrayListItemName[i] == R.string.mia_birthday)) {
                continue;
            }
            mList.add(item);
        }
    }

    /**
     * Builds the birthday display text. With no stored birthday it uses a "set birthday" prompt.
     * Otherwise it joins the year, month and day with 年, 月 and 日, for example year 1990, month 5,
     * day 12 gives "1990年5月12日"; with no year stored it gives "5月12日".
     */
    private void initBirthday() {
        _strBirthday = SettingsManagement.user().getString("KeyBirthday");
        if (_strBirthday.equals("")) {
            _strBirthday = getString(R.string.gugu_set_birthday);
        } else {
            _strBirthday = TPUtil.isStrEmpty(SettingsManagement.user()
                    .getString("KeyBirthdayYear")) ? "" : SettingsManagement.user()
                    .getString("KeyBirthdayYear") + "年";
            _strBirthday = _strBirthday + SettingsManagement.user().getString("KeyBirthdayMouth")
                    + "月" + SettingsManagement.user().getString("KeyBirthdayDay") + "日";
        }
    }

    /**
     * Handles row taps and background-change results posted on EventBus.
     */
    @Subscribe
    public void onResult(NewUserEditorEvent event) {
        // A background-change event carries a NewUserEditorBgVal instead of a row, so it is
        // handled first and returns before the row cast below. Its URL goes into the cached
        // profile and the rows are rebuilt.
        if (!TPUtil.isStrEmpty(event.type) && event.type.equals(NewUserModel.SET_USER_BACKGROUND)) {
            NewUserEditorBgVal val = (NewUserEditorBgVal) event.data;
            UserProfile userProfile = Settings.getUserProfile();
            if (userProfile != null) {
                userProfile.backgroundImg = val.background_img;
                Settings.setUserProfile(userProfile);
                initBirthday();
                initBundle();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            return;
        }

        // Any other event is treated as a row tap, and the row's id picks the action.
        NewUserEditorVal val = (NewUserEditorVal) event.data;
        switch (val.id) {
            case 0:
                // The row says whether the image being picked is the avatar or the background;
                // onActivityResult reads this flag after cropping.
                is_bg = val.is_bg;
                openPhoto();
                break;
            case 1:
                ModifyNicknameActivity.editNickName(this);
                break;
            case 2:
                NewUserEditorDescController.open(NewUserEditorActivity.this, 0, NewUserEditorDescController.class, "", _strInro, getString(R.string.desc_limit));
                break;
            case 3:
                showPopUpSex();
                break;
            case 4:
                showBirthdayDialog();
                break;
            case 5:
                ToastUtils.show(SettingsManagement.getDeviceID());
                break;
            default:

                break;
        }
    }

    /**
     * A VIP purchase can change profile data, so the full profile is fetched again.
     */
    @Subscribe
    public void onVipResult(VipPrice vip) {
        getUserProfile();
    }

    /**
     * Opens the image grid in single-pick mode; the result comes back in onActivityResult under
     * REQUEST_AVATAR.
     */
    private void openPhoto() {
        CreateUtils.trace(this, "showPopUpPhoto()");
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_AVATAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(this, "requestCode = " + requestCode + " , resultCode = " + resultCode);
        // 1004：图片选择器返回选中结果
        if (requestCode == REQUEST_AVATAR && resultCode == 1004) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // Only the first picked item is used, which matches the single-pick mode set in
            // openPhoto.
            Uri orgUri = Uri.fromFile(new File(images.get(0).path));
            // A timestamp makes each crop output file name unique.
            String fileName = "tem_" + System.currentTimeMillis() + ".jpg";
            // Avatars are cropped with the "user" setting and size 400; backgrounds use the
            // "create" setting and the configured background height.
            if (!is_bg) {
                NewPhotoCropHelp.tailor(new ContextProxy(this), orgUri, fileName, "user", 400);
            } else {
                NewPhotoCropHelp.tailor(new ContextProxy(this), orgUri, fileName, "create", (int) Constants.TP_USER_BG_HEIGHT);
            }
        }
        // Request code 69 is handled as the crop result. A result code of 0 reopens the picker so
        // the user can choose another image.
        if (requestCode == 69 && resultCode == 0) {
            openPhoto();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            // Reads the cropped file's Uri from the result intent; nothing is uploaded when it is
            // null.
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                CreateUtils.trace(this, "onActivityResult() titleImg = " + resultUri.getPath());
                if (!is_bg) {
                    uploadTitleImage(resultUri.getPath());
                } else {
                    compressUpload(resultUri);
                }
            }
        }
    }

    /**
     * Uploads a cropped avatar. The API object and its callback are created on first use and
     * reused for later uploads.
     */
    private void uploadTitleImage(String path) {
        if (_updateAvatarApi == null) {
            _updateAvatarApi = new UpdateAvatarApi(this, new UpdateAvatarApi.IUpdateAvatarCallback() {
                @Override
                public void onUpdateAvatarSuccess(PhotoData resultModel) {
                    if (resultModel != null) {
                        String avatar = resultModel.getAvatar();
                        // The returned avatar address is normalized before caching, so the rows
                        // and later screens read the same URL.
                        _strAvatar = QiniuUtil.fixQiniuServerUrl(avatar);
                        SettingsManagement.user().put("KeyUserfragmentAvatar", _strAvatar);
                        initBirthday();
                        initBundle();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    CreateUtils.trace(this, "----------------_strAvatar" + _strAvatar);
                }

                @Override
                public void onUpdateAvatarError(Exception exception, String msg) {
                    CreateUtils.trace(this, "----------------Exception_msg" + msg);
                }
            });
        }
        _updateAvatarApi.uploadUserAvatar(path, this);
    }

    /**
     * Shows a bottom popup with male and female choices. Each choice sets the displayed text at
     * once and then sends the matching gender code to the server.
     */
    private void showPopUpSex() {
        CreateUtils.trace(this, "showPopUpSex()");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
        _popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.man).setOnClickListener(view1 -> {
            // Only the display array changes here; the cached gender is refreshed after the server
            // confirms, through getUserProfile.
            _arrayBundle[3] = getString(R.string.man);
            updateData(GENDER_MALE, null);
            _popupWindow.dismiss();
        });
        view.findViewById(R.id.woman).setOnClickListener(view1 -> {
            _arrayBundle[3] = getString(R.string.woman);
            updateData(GENDER_FEMALE, null);
            _popupWindow.dismiss();
        });
        commonConfig(view, _popupWindow);
    }

    /**
     * Opens the date picker preset to the stored birthday. With no stored year it uses today,
     * adding 1 to Calendar.MONTH because that field is zero-based.
     */
    private void showBirthdayDialog() {
        ChangeBirthDialog dialog = new ChangeBirthDialog(this);
        if (TPUtil.isStrEmpty(SettingsManagement.user().getString("KeyBirthdayYear"))) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            dialog.setDate(year, month, day);
        } else {
            int year = TypeParseUtil.parseInt(SettingsManagement.user().getString("KeyBirthdayYear"));
            int month = TypeParseUtil.parseInt(SettingsManagement.user().getString("KeyBirthdayMouth"));
            int day = TypeParseUtil.parseInt(SettingsManagement.user().getString("KeyBirthdayDay"));
            dialog.setDate(year, month, day);
        }
        dialog.show();
        dialog.setBirthdayListener((yearId, monthId, dayId) -> {
            BirthdayData birthdayData = new BirthdayData();
            birthdayData.setYear(yearId);
            birthdayData.setMonth(monthId);
            birthdayData.setDay(dayId);
            // The birthday is saved locally first, so it is kept even when no cached profile
            // exists.
            Settings.setUserBOD(birthdayData);

            UserProfile userProfile = Settings.getUserProfile();
            // The server is called only when a cached profile exists. The request carries a fresh
            // UserProfile with just the three birthday fields set.
            if (userProfile != null) {
                userProfile.yearId = yearId;
                userProfile.monthId = monthId;
                userProfile.dayId = dayId;
                Settings.setUserProfile(userProfile);

                UserProfile model = new UserProfile();
                model.yearId = yearId;
                model.monthId = monthId;
                model.dayId = dayId;
                _updateUserApi.update(model);
            }

        });
    }

    /**
     * Sends the cached profile with a changed gender and/or location. A null or empty argument
     * leaves that field as cached.
     */
    private void updateData(String sex, String location) {
        // Converting to a JSON tree and back gives a separate UserProfile, so the edits below do
        // not change the cached object.
        UserProfile userModel = JSONHelper.fromJson(JSONHelper.toJsonTree(Settings.getUserProfile(), UserProfile.class), UserProfile.class);
        if (userModel != null) {
            userModel.nickname = null;      //不随性别、地址一起提交昵称
            if (!TPUtil.isStrEmpty(sex)) {
                userModel.sex = sex;
            }
            if (!TPUtil.isStrEmpty(location)) {
                userModel.location = location;
            }
            showLoadingDialog(getString(R.string.common_please_wait), false);
            _updateUserApi.update(userModel);
        } else {
            CreateUtils.trace(this, "updateData() user model not found in preference.");
        }
    }

    /**
     * Wires the popup's cancel button and shows the popup at the bottom of the window that holds
     * recyclerView. Focusable and outside-touchable let it take input and react to touches outside
     * it.
     */
    private void commonConfig(View view, final PopupWindow pw) {
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.bottom_win_anim_style);
        pw.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Uploads a cropped background image and hands its storage key to the model.
     */
    private void compressUpload(Uri resultUri) {
        if (resultUri != null) {
            String url = "app/users/user_background_image";
            // The key combines the user id with a hash of the file, so the same file from the same
            // user maps to the same key. The full path becomes
            // "app/users/user_background_image/<key>.jpg".
            String key = "user_background_image_user_id_" + SettingsManagement.getUserId() + "_" + MBase64.getFileHash(resultUri.getPath());
            String upLoadKey = url + File.separator + key + ".jpg";
            File f = FileUtil.getFile(resultUri.getPath());
            ImageUploadManager.upload(upLoadKey, f, UploadConfig.fromGlobalSettings())
                    .compose(this.bindLoadingAndLife("正在上传...", true))
                    .subscribe(pair -> {
                        // The model receives the storage key, not a full URL.
                        mModel.setUserBackground(upLoadKey);
                    }, throwable -> {
                        // Upload failures are shown to the user as a toast with the error's
                        // description.
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        }
    }
}
