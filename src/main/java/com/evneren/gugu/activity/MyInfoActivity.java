/*
 * Shows the signed-in user's profile as a nine-row list built from values cached in Settings, and
 * lets the user change the avatar, sex and birthday or open EditInfoActivity for nickname, intro
 * and QR code. Sex and birthday changes go out through UpdateUserApi. A successful update
 * re-fetches the profile through UserprofileApi, writes it back into Settings and rebuilds the
 * list with initUI. New avatars come from the album (onActivityResult then getPath) or from a
 * cropped camera shot (onNewIntent then getCutPath); both scale the image into a temp JPEG with
 * saveImg, and saveAndUpdateAvatar then copies it to a timestamped file and uploads it.
 * _arrayBundle holds one display value per row, in the same order as _arrayListItemName.
 */
package com.evneren.gugu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.MyInfoAdapter;
import com.evneren.gugu.api.users.UpdateAvatarApi;
import com.evneren.gugu.api.users.UpdateUserApi;
import com.evneren.gugu.api.users.UserprofileApi;
import com.evneren.gugu.create.activity.CutImageActivity;
import com.evneren.gugu.create.activity.PhotosActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMErrorData;
import com.evneren.gugu.json2model.JMPhotoData;
import com.evneren.gugu.lottery.data.BirthdayData;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.CaptureUtil;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.RoundViewUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.datepicker.ChangeBirthDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the callback for the three user APIs, as the list's item-click listener and as the click
 * listener of the back button.
 */
public class MyInfoActivity extends BaseActivity implements UserprofileApi.IUserProfileCallback,
        UpdateAvatarApi.IUpdateAvatarCallback, UpdateUserApi.IUpdateUserCallback,
        AdapterView.OnItemClickListener, View.OnClickListener{
    private ListView listViewMyInFo;
    /**
     * Holds whichever popup (photo source or sex) was shown last, so a later dismiss, as in
     * onActivityResult, closes the most recent one.
     */
    private PopupWindow _popupWindow;
    private Gson _gson;

    private UserprofileApi _userProfileApi;
    private UpdateAvatarApi _updateAvatarApi;
    private UpdateUserApi _updateUserApi;
    
    private MyInfoAdapter _adapter;
    /**
     * Row values, indexed like _arrayListItemName: 0 avatar, 1 nickname, 2 intro, 3 QR code, 4
     * user id, 5 sex text, 6 location, 7 birthday, 8 constellation; several callbacks write single
     * indices directly.
     */
    private String[] _arrayBundle;
    private int[] _arrayListItemName;
    
    private String _strSex;
    private String _strLocation;
    private String _strBirthday;
    
    private String _strNickname;
    private String _strAvatar;
    private String _strInro;
    private String _strUserId;
    private String _strConstellation;
    
    /**
     * Temp JPEG written by saveImg or getExtrasPath; it is the source copied for upload and is
     * deleted in onDestroy.
     */
    private String _avatarTempPath;
    /**
     * Timestamped avatar file that is uploaded; onUpdateAvatarSuccess builds the stored server
     * path from its file name.
     */
    private String _avatarCachePath;
    /**
     * Taken from the stored avatar when initUI runs and used to delete the previously cached
     * avatar file before a new upload.
     */
    private String _oldFilename;
    private WindowManager.LayoutParams _layoutParams;
    private TextView ct_rl_tvTitle;

    /**
     * onNewIntent acts only when the KEY_REQUEST extra equals this value and then reads the image
     * path from KEY_RESULT.
     */
    public static final int REQUEST_AVATAR = 10;
    public static final String KEY_REQUEST = "request";
    public static final String KEY_RESULT = "result";
    /**
     * Sex codes sent to the server; initBundle shows "0" as woman and any other integer as man.
     */
    public static final String GENDER_FEMALE = "0";
    public static final String GENDER_MALE = "1";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView finds the list and title that initUI fills, setup creates
        // the APIs that later clicks use, and initUI creates _arrayBundle, which onResume writes
        // right after onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        initView();
        setup();
        initUI();
    }

    private void initView() {
        listViewMyInFo = (ListView) this.findViewById(R.id.listViewMyInFo);
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so every click here closes the
        // screen.
        TPUtil.closeActivity(this);
        }
    /**
     * 更新 MyInfoActivity 的昵称和签名, 因为EditInfoActivity 修改之后要用于更新MyInfoActivity 的数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        CreateUtils.trace(this, "onResume" );
        // Indices 1 and 2 are the nickname and intro rows; only the array is refreshed, and the
        // existing adapter is told to redraw.
        _arrayBundle[1] = Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME);
        _arrayBundle[2] = Settings.getVal(Constants.KEY_USERFRAGMENT_INTRO);
        _adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        CreateUtils.trace(this, "onNewIntent" );
        super.onNewIntent(intent);

        // An intent without the extra reads as 0, which differs from REQUEST_AVATAR (10), so such
        // intents are ignored.
        if (intent.getIntExtra(KEY_REQUEST, 0) == REQUEST_AVATAR) {
            CreateUtils.trace(this, "onNewIntent  intent.getIntExtra(KEY_REQUEST, 0) == REQUEST_AVATAR" );
            
            String localPath = intent.getStringExtra(KEY_RESULT);
            // The returned path is scaled, saved to the temp file and uploaded by getCutPath.
            getCutPath(localPath);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        _popupWindow = null;
        _adapter = null;
        _arrayBundle = null;
        _gson = null;
        _layoutParams = null;
        _arrayListItemName = null;
        
        // Each API object is destroyed and dropped; the null checks allow for setup not having
        // run.
        if (_userProfileApi != null) {
            _userProfileApi.destroy();
            _userProfileApi = null;
        }
        
        if (_updateUserApi != null) {
            _updateUserApi.destroy();
            _updateUserApi = null;
        }
        
        if (_updateAvatarApi != null) {
            _updateAvatarApi.destroy();
            _updateAvatarApi = null;
        }
        
        // delete temporary avatar path
        if (!TPUtil.isStrEmpty(_avatarTempPath)) {
            TPUtil.deleteFile(_avatarTempPath);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CreateUtils.trace(this, "requestCode = " + requestCode + " , resultCode = " + resultCode);
        // Any result code except MYINFOACTIVITY_NONE goes on to the camera and album branches
        // below.
        if (resultCode != Constants.MYINFOACTIVITY_NONE) {
            // 从照相机中回来以后，进入切图
            if (requestCode == Constants.MYINFOACTIVITY_PHOTOHRAPH) {
                CreateUtils.trace(this, "requestCode == Constants.MYINFOACTIVITY_PHOTOHRAPH==");

                // requestCode is already known here, so this effectively requires RESULT_OK before
                // the captured file is handed to the cropper with a 70 dp by 70 dp target.
                if (requestCode == Constants.MYINFOACTIVITY_PHOTOHRAPH && resultCode == RESULT_OK) {
                    CutImageActivity.open(this, CutImageActivity.CAPTURE_TEMPLE_FILE, ScreenUtil.dpToPx(70.0f), ScreenUtil.dpToPx(70.0f),
                            "user");
                }
            }
            
            // The album path needs the returned Intent for its image URI; the camera branch above
            // does not use data.
            if (data != null) {
                // 从相册返回时先处理图片，再换一下请求码以进入下面的操作
                if (requestCode == Constants.MYINFOACTIVITY_PHOTOZOOM) {
                    CreateUtils.trace(this, "requestCode == Constants.MYINFOACTIVITY_PHOTOZOOM");
                    
                    getPath(data);
                    // Changing the request code lets an album result fall through into the
                    // popup-closing branch below within this same call.
                    requestCode = Constants.MYINFOACTIVITY_PHOTORESULT;
                }


                // 从相册或者照相机返回来的时候，关闭弹窗
                if (requestCode == Constants.MYINFOACTIVITY_PHOTORESULT) {
                    CreateUtils.trace(this, "onActivityResult() " + requestCode + ", result " + resultCode);

                    if (_popupWindow != null) {
                        _popupWindow.dismiss();
                    }

                    setbackgroundNormal();
                }
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Positions follow the order of _arrayListItemName; rows 4, 6 and 8 only display values,
        // and rows 1 to 3 pass their position to EditInfoActivity under
        // KEY_MYINFOACTIVITY_POSITION.
        switch (position) {
            case 0:
                // 设置头像操作
                showPopUpPhoto();
                break;

            case 1:
                // 修改用户名操作
                bundle.putInt(Constants.KEY_MYINFOACTIVITY_POSITION, 1);
                TPUtil.startActivity(this, EditInfoActivity.class, bundle);
                break;

            case 2:
                // 修改个人签名操作
                bundle.putInt(Constants.KEY_MYINFOACTIVITY_POSITION, 2);
                TPUtil.startActivity(this, EditInfoActivity.class, bundle);
                break;

            case 3:
                // 二维码显示
                bundle.putInt(Constants.KEY_MYINFOACTIVITY_POSITION, 3);
                TPUtil.startActivity(this, EditInfoActivity.class, bundle);
                break;

            case 4:
                // UID显示
                break;

            case 5:
                // 性别设置操作
                showPopUpSex();
                break;

            case 6:
                // 地区设置操作
                break;

            case 7:
                // 生日设置操作
                showBirthdayDialog();
                break;

            case 8:
                // 星座显示
                break;
        }
    }

    private void showBirthdayDialog() {
        final ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(this);

        // Only the year key is tested for emptiness; when it is set, month and day are parsed as
        // stored, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (TPUtil.isStrEmpty(Settings.getVal(Constants.KEY_BIRTHDAY_YEAR))) {
            // 设置初始时间
            Calendar c = Calendar.getInstance();
            //如果生日没存储
            mChangeBirthDialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        } else {
            int year = Integer.valueOf(Settings.getVal(Constants.KEY_BIRTHDAY_YEAR));
            int month = Integer.valueOf(Settings.getVal(Constants.KEY_BIRTHDAY_MONTH));
            int day = Integer.valueOf(Settings.getVal(Constants.KEY_BIRTHDAY_DAY));
            mChangeBirthDialog.setDate(year, month, day);
        }

        mChangeBirthDialog.show();
        // The listener is attached after show(); it runs only when the user confirms a date.
        mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                CreateUtils.trace(MyInfoActivity.this, "showBirthdayDialog() ：修改生日" + year + "-" + month + "-" + day);
                
                BirthdayData data = new BirthdayData();
                data.setYear(year);
                data.setMonth(month);
                data.setDay(day);
                // The date is stored locally twice, as BirthdayData and inside the cached profile,
                // before the server is asked to update it.
                Settings.setUserBOD(data);
                
                user u = Settings.getUserProfile();
                u.setYear_id(year);
                u.setMonth_id(month);
                u.setDay_id(day);
                
                Settings.setUserProfile(u);
                CreateUtils.trace(MyInfoActivity.this, "showBirthdayDialog() ：u生日" + u.getYear_id() + "-" +u.getMonth_id() + "-" + u.getDay_id());
                
                // A fresh user object carries only the three date fields, so no other cached
                // profile values go out with this update; no progress dialog is started, unlike
                // updateData.
                user u1 = new user();
                u1.setYear_id(year);
                u1.setMonth_id(month);
                u1.setDay_id(day);
                _updateUserApi.update(u1, null);

            }
        });
    }
    
    /**
     * 从服务器返回来的用户数据中, 更新 Settings 中的项目
     * 
     * @param userInfo
     *            服务器返回的用户信息
     */
    public void updateFragmentSettings(user userInfo) {
        // Country and barrage settings are overwritten with fixed values on every profile refresh,
        // whatever the server sent.
        Settings.setVal(Constants.KEY_SET_COUNTRY, getResources().getString(R.string.sga_country_china));
        Settings.setVal(Constants.KEY_SET_BARRAGE, Constants.TRUE);

        Settings.setVal(Constants.KEY_USERFRAGMENT_AVATAR, userInfo.getAvatar());
        Settings.setVal(Constants.KEY_USERFRAGMENT_INTRO, userInfo.getIntro());
        Settings.setVal(Constants.KEY_USERFRAGMENT_LOCATION, userInfo.getLocation());
        Settings.setVal(Constants.KEY_USERFRAGMENT_NICKNAME, userInfo.getNickname());
        Settings.setVal(Constants.KEY_USERFRAGMENT_SEX, userInfo.getSex());
        Settings.setVal(Constants.KEY_USERFRAGMENT_USER_ID, userInfo.getUser_id());

        CreateUtils.trace(this, "KEY_SET_COUNTRY = " + Settings.getVal(Constants.KEY_SET_COUNTRY));
        CreateUtils.trace(this, "KEY_SET_BARRAGE = " + Settings.getVal(Constants.KEY_SET_BARRAGE));
        CreateUtils.trace(this, "KEY_USERFRAGMENT_AVATAR = " + Settings.getVal(Constants.KEY_USERFRAGMENT_AVATAR));
        CreateUtils.trace(this, "KEY_USERFRAGMENT_INTRO = " + Settings.getVal(Constants.KEY_USERFRAGMENT_INTRO));
        CreateUtils.trace(this, "KEY_USERFRAGMENT_LOCATION = " + Settings.getVal(Constants.KEY_USERFRAGMENT_LOCATION));
        CreateUtils.trace(this, "KEY_USERFRAGMENT_NICKNAME = " + Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME));
        CreateUtils.trace(this, "KEY_USERFRAGMENT_SEX = " + Settings.getVal(Constants.KEY_USERFRAGMENT_SEX));
        CreateUtils.trace(this, "KEY_USERFRAGMENT_USER_ID = " + Settings.getVal(Constants.KEY_USERFRAGMENT_USER_ID));

        // The birthday string is split directly, so the profile is expected to contain one.
        String birthday = userInfo.getBirthday();
        CreateUtils.trace(this, "birthday = " + birthday);

        // Accepts "year-month-day" (3 parts) or "month-day" (2 parts). In the 2-part case the
        // stored KEY_BIRTHDAY_YEAR is kept. A birthday with no "-" leaves one part, and the
        // day is then stored as "".
        String[] birthdays = birthday.split("-");
        BirthdayData birthdayData = new BirthdayData();

        // For example "1990-5-20" gives year 1990, month 5, day 20, while "5-20" keeps the stored
        // year and takes month 5 and day 20.
        if (birthdays.length > 2) {
            birthdayData.setYear(birthdays[0]);
            birthdayData.setMonth(birthdays[1]);
            birthdayData.setDay(birthdays[2]);
        } else {
            birthdayData.setYear(Settings.getVal(Constants.KEY_BIRTHDAY_YEAR));
            birthdayData.setMonth(birthdays[0]);
            birthdayData.setDay(birthdays.length > 1 ? birthdays[1] : "");
        }

        Settings.setUserBOD(birthdayData);
        // getName() is called on the constellation object directly, so the profile must include
        // one.
        String constellation = userInfo.getConstellation().getName();
        Settings.setVal(Constants.KEY_CONSTELLATION, constellation);
    }

    @Override
    public void onUserProfileSuccess(JsonElement dataElement) {
        CreateUtils.trace(this, "onUserProfileSuccess() ");

        // getAsJsonObject throws IllegalStateException if the data is not a JSON object, so the
        // null check does not cover that case.
        JsonObject dataObject = dataElement.getAsJsonObject();
        if (dataObject != null) {
            CreateUtils.trace(this, "onUserProfileSuccess()");

            // Gson maps the object onto the user model by field name, and the Settings update must
            // finish before initUI reads those keys.
            user userInfo = new Gson().fromJson(dataObject, user.class);
            updateFragmentSettings(userInfo);

            // 刷新一下 ui
            initUI();
        }
    }

    @Override
    public void onUserProfileNetworkError(HttpException exception, String msg) {
        // The progress dialog is closed first, then the network-error string resource is passed to
        // the trace call together with the exception.
        TPUtil.stopProgressDialog(this);
        CreateUtils.trace(this, "onUserProfileNetworkError() " + exception, this, R.string.common_network_error);

    }

    @Override
    public void onUserProfileServiceError() {
        TPUtil.stopProgressDialog(this);
        CreateUtils.trace(this, "onUserProfileNetworkError() ", this, R.string.common_api_failure);
    }

    @Override
    public void onUpdateAvatarSuccess(JsonElement element) {
        // The flag under KEY_MYINFOACTIVITY_AVATAR records that an avatar was uploaded in this
        // session.
        TPUtil.stopProgressDialog();
        Settings.setVal(Constants.KEY_MYINFOACTIVITY_AVATAR, Constants.TRUE);

        // 更新 myinfo 里面的 avatar
        Settings.setVal(Constants.KEY_USERFRAGMENT_AVATAR, "app/users/avatars" + File.separator + TPUtil.stripFilename(_avatarCachePath));
        _arrayBundle[0] = Settings.getVal(Constants.KEY_USERFRAGMENT_AVATAR);
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateAvatarNetworkError(HttpException exception, String msg) {
        TPUtil.stopProgressDialog(this);
        CreateUtils.trace(this, "onUserProfileNetworkError() " + exception, this, R.string.common_network_error);
    }

    @Override
    public void onUpdateAvatarServiceError() {
        TPUtil.stopProgressDialog(this);
        CreateUtils.trace(this, "onUpdateAvatarServiceError() ", this, R.string.common_api_failure);
    }

    @Override
    public void onUpdateUserSuccess(JsonElement element) {
        // The success message is shown, then the profile is fetched again; its callback rewrites
        // Settings and rebuilds the list, so the UI reflects what the server stored.
        CreateUtils.trace(this, "onUpdateUserSuccess() ", this, R.string.update_success);
        TPUtil.stopProgressDialog(this);
        _userProfileApi.getUserProfile(null);
    }

    @Override
    public void onUpdateUserNetworkError(HttpException exception, String msg) {
        TPUtil.stopProgressDialog(this);
        CreateUtils.trace(this, "onUserProfileNetworkError() " + exception, this, R.string.common_network_error);
    }

    @Override
    public void onUpdateUserServiceError(JMErrorData errorData) {
        TPUtil.stopProgressDialog(this);
        // The text shown is the message nested inside the error payload's message object.
        CreateUtils.trace(this, "onUpdateUserServiceError() ", this, errorData.getMessage()
                .getMessage());
    }
    
    private void setup() {
        CreateUtils.trace(this, "setup()");
        // _gson is used by updateData for its copy of the profile, and each API reports back to
        // this activity through its callback interface.
        _gson = new Gson();
        _userProfileApi = new UserprofileApi(this, this);
        _updateAvatarApi = new UpdateAvatarApi(this, this);
        _updateUserApi = new UpdateUserApi(this, this);
    }

    private void initUI() {
        CreateUtils.trace(this, "initUI()");

        ct_rl_tvTitle.setText(R.string.mia_title);
        _arrayListItemName = new int[] { 
                R.string.mia_icon, 
                R.string.mia_username,
                R.string.mia_intro, 
                R.string.mia_qr_code, 
                R.string.mia_uid,
                R.string.mia_sex, 
                R.string.mia_location, 
                R.string.mia_birthday, 
                R.string.mia_constellation };

        Settings.getUserProfile();
        CreateUtils.trace(this, "initUI() " + _strSex + "_strUserId" + _strUserId);
        // initBirthday and the constellation read must come before initBundle, which copies
        // _strBirthday and _strConstellation into the row array.
        initBirthday();
        _strConstellation = Settings.getVal(Constants.KEY_CONSTELLATION);
        
        initBundle();

        _adapter = new MyInfoAdapter(this, _arrayListItemName, _arrayBundle);
        listViewMyInFo.setAdapter(_adapter);
        listViewMyInFo.setOnItemClickListener(this);
        // 获得旧的文件名, 以便更新头像时删除旧的头像
        _oldFilename = Settings.getVal(Constants.KEY_USERFRAGMENT_AVATAR);
        if (_oldFilename != null && _oldFilename.length() > 0) {
            _oldFilename = TPUtil.stripFilename(_oldFilename);
        }
    }

    private void initBirthday() {
        _strBirthday = Settings.getVal(Constants.KEY_BIRTHDAY);
        // The stored value is dereferenced directly, so it must not be null; an empty value shows
        // the set-birthday prompt instead of a date.
        if (_strBirthday.equals("")) {
            _strBirthday = getString(R.string.gugu_set_birthday);
        }
        else{
            StringBuilder sb=new StringBuilder();
            // The three separate keys are joined with Chinese date markers, so year 1990, month 5,
            // day 20 shows as 1990年5月20日.
            sb.append(Settings.getVal(Constants.KEY_BIRTHDAY_YEAR))
            .append("年").append(Settings.getVal(Constants.KEY_BIRTHDAY_MONTH))
            .append("月").append(Settings.getVal(Constants.KEY_BIRTHDAY_DAY)).append("日");
            _strBirthday = sb.toString();
        }
    }

    private void initBundle() {
        _strAvatar = Settings.getVal(Constants.KEY_USERFRAGMENT_AVATAR);
        _strInro = Settings.getVal(Constants.KEY_USERFRAGMENT_INTRO);
        _strLocation = Settings.getVal(Constants.KEY_USERFRAGMENT_LOCATION);
        _strNickname = Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME);
        _strSex = Settings.getVal(Constants.KEY_USERFRAGMENT_SEX);
        _strUserId = Settings.getVal(Constants.KEY_USERFRAGMENT_USER_ID);

        // An unset sex defaults to "0", which is then shown as woman.
        if (TPUtil.isStrEmpty(_strSex)) {
            _strSex = "0";
        }

        // The entries must stay in the same order as _arrayListItemName, because the adapter pairs
        // them by index.
        _arrayBundle = new String[] { 
                _strAvatar,
                _strNickname, 
                _strInro, 
                "", //选择二维码进入二维码显示页面 
                _strUserId,
                Integer.parseInt(_strSex) == 0 ? getResources().getString(R.string.woman)
                        : getResources().getString(R.string.man),
                _strLocation, 
                _strBirthday, 
                _strConstellation 
         };
    }

    private void showPopUpPhoto() {
        CreateUtils.trace(this, "showPopUpPhoto()");

        // 引入窗口配置文件
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);

        // 创建PopupWindow对象，指定宽度和高度
        _popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView album = (TextView) view.findViewById(R.id.dcLLTVAmerica);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.pop_layout);
        // The album choice opens PhotosActivity; both choices leave the popup, and their results
        // return through onActivityResult.
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotosActivity.open(MyInfoActivity.this, "user");
                setbackgroundNormal();
                _popupWindow.dismiss();
            }
        });

        TextView photo = (TextView) view.findViewById(R.id.dcLLTVChina);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera result returns with MYINFOACTIVITY_PHOTOHRAPH handled in
                // onActivityResult, which opens the cropper.
                CaptureUtil.openCapture(MyInfoActivity.this);
                setbackgroundNormal();
                _popupWindow.dismiss();
            }
        });

        commonConfig(view, _popupWindow);
    }

    private void showPopUpSex() {
        CreateUtils.trace(this, "showPopUpSex()");

        // 引入窗口配置文件
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
        // 创建PopupWindow对象，指定宽度和高度
        _popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.pop_layout);
        TextView man = (TextView) view.findViewById(R.id.man);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 5 changes at once, before the server confirms; the next profile refresh
                // replaces it with the stored value.
                _arrayBundle[5] = getString(R.string.man);
                // Both sex buttons pass a null location, so only the gender changes in this
                // request.
                updateData(GENDER_MALE, null);
                _popupWindow.dismiss();
                setbackgroundNormal();

            }
        });

        TextView woman = (TextView) view.findViewById(R.id.woman);
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _arrayBundle[5] = getString(R.string.woman);
                updateData(GENDER_FEMALE, null);
                _popupWindow.dismiss();
                setbackgroundNormal();
            }
        });

        commonConfig(view, _popupWindow);
    }

    private void updateData(String gender, String location) {
        user original = Settings.getUserProfile();
        // The round trip through a JSON tree gives a separate user object, so edits to it do not
        // touch the cached profile; if no profile is cached, Gson returns null and only a trace is
        // written.
        JsonElement userElement = _gson.toJsonTree(original, user.class);
        user u = _gson.fromJson(userElement, user.class);
        
        // update user profile
        if (u != null) {
            u.setNickname(null);

            // update user's gender
            if (!TPUtil.isStrEmpty(gender)) {
                // An empty gender or location leaves the copied value unchanged.
                u.setSex(gender);
            }

            // update user's location
            if (!TPUtil.isStrEmpty(location)) {
                u.setLocation(location);
            }

            // The dialog is closed by whichever onUpdateUser callback runs.
            TPUtil.startProgressDialog(getString(R.string.common_please_wait), this, false);
            _updateUserApi.update(u, null);

        } else {
            CreateUtils.trace(this, "updateData() user model not found in preference.");
        }
    }
    
    /**
     * Shared popup setup: it dims the background, wires the cancel button that each popup layout
     * must contain, and shows the popup at the bottom of the list's window.
     */
    private void commonConfig(View v, final PopupWindow pw) {
        // 设置背景遮罩
        setbackgroundDark();

        ImageView close = (ImageView) v.findViewById(R.id.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                setbackgroundNormal();
            }
        });
        // Focus plus outside touchability lets the popup take key events and react to touches
        // outside its area.
        pw.setFocusable(true); // 获取焦点 
        pw.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸

        // 添加弹出、弹入的动画
        pw.setAnimationStyle(R.style.popwin_anim_style);

        pw.showAtLocation(listViewMyInFo, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    private void setbackgroundDark() {
    }

    private void setbackgroundNormal() {
    }
    
    /**
     * 拍照后获取图片
     * 
     * @param data
     */
    private void getExtrasPath(Intent data) {
        // Reads a bitmap under KEY_TP_DATA and writes it as the temp JPEG; the quality is the
        // compression factor times 100, so a factor of 0.8 gives 80.
        Bitmap bitmap = (Bitmap) data.getExtras().get(Constants.KEY_TP_DATA);
        String path = null;

        FileOutputStream fos = null;
        try {
            path = Settings.getTempDirectory() + File.separator + Constants.TEMP_AVATAR_FILE;
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    Math.round(Constants.TP_DRAW_JPG_COMPRESSION * 100.0f), fos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The local avatar setting points at the temp file before the upload starts.
        _avatarTempPath = path;
        if (_avatarTempPath != null) {
            // 本地设置头像
            Settings.setVal(Constants.KEY_USERFRAGMENT_AVATAR, _avatarTempPath);
            // 上传操作
            saveAndUpdateAvatar();
        }
    }
    
    private void saveAndUpdateAvatar() {
        // The dialog is closed by the onUpdateAvatar callbacks, not by the anonymous callback
        // below.
        TPUtil.startProgressDialog(getString(R.string.common_please_wait), this, false);

        // 格式化当前的时间格式（uid + 时间 + .jpg）
        String filename = new SimpleDateFormat(Constants.DATE_FILE_FORMAT, Locale.US)
                .format(new Date());
        // A new timestamp is taken here, so the name differs from the one saveImg computed, e.g.
        // avatar_<user id>_<formatted time>.jpg in the avatars directory.
        _avatarCachePath = Settings.getAvatarsDirectory() + File.separator + "avatar_"
                + Settings.getUserId() + "_" + filename + ".jpg";
        TPUtil.copy(_avatarTempPath, _avatarCachePath);
        // The previous avatar is looked up under AVATAR_CACHE_PATH by the name captured in initUI.
        if (_oldFilename != null && _oldFilename.length() > 0) {
            File file = new File(Constants.AVATAR_CACHE_PATH + File.separator + _oldFilename);
            TPUtil.deleteFile(file.getAbsolutePath());
        }
        _updateAvatarApi.uploadAvatar(_avatarCachePath, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JMPhotoData data = JSONHelper.getObject(responseInfo.result, JMPhotoData.class);
                if (data != null) {
                    String img_url = data.getData().getAvatar();
                    // Only _strAvatar is updated here; the list is not redrawn by this callback.
                    _strAvatar = TPUtil.spliting(img_url);
                }
            }
            @Override
            public void onFailure(HttpException exception, String message) {
                
            }

        });
    }
    
    /**
     * 从相册获取图片并上传
     * 
     * @param data
     *            Intent 参数
     */
    private void getPath(Intent data) {
        // The content URI is resolved to a file path, and the image is then scaled with
        // MYINFOACTIVITY_MAX_AVATAR_WIDTH as both bounds.
        String path = TPUtil.getPath(this, data.getData());
        try {
            _avatarTempPath = Settings.getTempDirectory() + File.separator
                    + Constants.TEMP_AVATAR_FILE;
            // saveImg returns the written path or null, and that result replaces the preset temp
            // path.
            _avatarTempPath = saveImg(RoundViewUtils.convertToBitmap(path,
                    Constants.MYINFOACTIVITY_MAX_AVATAR_WIDTH, Constants.MYINFOACTIVITY_MAX_AVATAR_WIDTH));
        } catch (Exception e) {
            e.printStackTrace();
            _avatarTempPath = null;
        }

        // A null path means decoding or saveImg failed, so nothing is uploaded.
        if (_avatarTempPath != null) {
            // 调用上传操作
            saveAndUpdateAvatar();
        }
    }
    
    
    private void getCutPath(String path) {
        try {
            _avatarTempPath = Settings.getTempDirectory() + File.separator
                    + Constants.TEMP_AVATAR_FILE;
            // Same steps as getPath, but the path is already a file path from the cropped image.
            _avatarTempPath = saveImg(RoundViewUtils.convertToBitmap(path,
                    Constants.MYINFOACTIVITY_MAX_AVATAR_WIDTH, Constants.MYINFOACTIVITY_MAX_AVATAR_WIDTH));
        } catch (Exception e) {
            e.printStackTrace();
            _avatarTempPath = null;
        }

        if (_avatarTempPath != null) {
            // 调用上传操作
            saveAndUpdateAvatar();
        }
    }
    
    
    /**
     * 获得返回给服务器上传整理的图片
     * 
     * @return Path.
     */
    private String getThumbUploadPath(String file, int val) throws Exception {
        // The first decode reads only the dimensions; the shorter side is then scaled to val and
        // the other side keeps the aspect ratio.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opts);

        int h = opts.outHeight;
        int w = opts.outWidth;
        
        int targetH = val;
        int targetW = val;
        if (h > w) {// 图片高度大于宽度
            // For example a 2000 by 3000 (w by h) image with val 200 gives a 200 by 300 target,
            // and a 3000 by 2000 image gives 300 by 200.
            targetH = targetW * h / w;
        } else if (w > h) {// 图片宽度大于高度
            targetW = targetH * w / h;
        }
        // Subsampling during the second decode keeps memory low before the exact resize to the
        // target size.
        opts.inSampleSize = calculateInSampleSize(opts, targetW, targetH);
        opts.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(file, opts);

        Bitmap bmpDefaultAspectRatio = Bitmap.createScaledBitmap(bm, targetW, targetH, false);
        // EXIF rotation is applied after scaling, so a 90 or 270 degree turn swaps the output
        // width and height.
        int rotate = readPictureDegree(file);
        bmpDefaultAspectRatio = picChange90Ratate(bmpDefaultAspectRatio, rotate);
        Bitmap bitmap = bmpDefaultAspectRatio;
        CreateUtils.trace(this, "getThumbUploadPath() precrop " + bitmap.getWidth() + ", " + bitmap.getHeight());

        CreateUtils.trace(this, "getThumbUploadPath() crop " + bitmap.getWidth() + ", " + bitmap.getHeight());
        return saveImg(bitmap);
    }

    /**
     * 根据目标宽高计算图片的采样率
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The sample size follows the shorter side: for a 3000 by 2000 image and a 300 by 200
        // target, round(2000 / 200) gives 10.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                // Math.round can give 0 when one side only slightly exceeds its target;
                // BitmapFactory treats any value of 1 or less as 1.
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }

    private int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag reads as -1, and that or any orientation other than the three
            // rotations (such as flips) leaves 0 degrees.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file also yields 0, so no rotation is applied.
            e.printStackTrace();
        }
        return degree;
    }

    private Bitmap picChange90Ratate(Bitmap bitmap, int degree) {
        Matrix m = new Matrix(); // 旋转图片动作
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rotation is about the origin; Bitmap.createBitmap places the result in its bounding box
        // and filters it because the last argument is true.
        m.setRotate(degree);

        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        return resizedBitmap;
    }

    // 保存到手机SD卡中
    public String saveImg(Bitmap b) throws Exception {
        // Besides writing the file, this resets both path fields; every call writes the same temp
        // file name, and the cache path computed here is replaced in saveAndUpdateAvatar.
        String filename = new SimpleDateFormat(Constants.DATE_FILE_FORMAT, Locale.US)
                .format(new Date());
        _avatarTempPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_AVATAR_FILE;
        _avatarCachePath = Settings.getAvatarsDirectory() + File.separator + "avatar_"
                + Settings.getUserId() + "_" + filename + ".jpg";

        FileOutputStream fos = null;
        String savedPath = null;
        try {
            File f = new File(_avatarTempPath);
            // Any earlier temp avatar is removed so the new JPEG is not mixed with old data.
            if (f.exists()) {
                f.delete();
            }

            f.createNewFile();
            fos = new FileOutputStream(f);
            try {
                // The JPEG is written at quality 75, and closing in the finally block releases the
                // stream even if compression throws.
                b.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The input bitmap is recycled, so callers must not use it after this call.
            b.recycle();
            System.gc();
            savedPath = f.getPath();
        } catch (Exception e) {
            // Any failure, including a missing directory, yields null, which getPath and
            // getCutPath treat as "do not upload".
            savedPath = null;
        }

        return savedPath;
    }

}
