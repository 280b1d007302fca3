/*
 * Edits one field of the signed-in user's profile, or shows the user's QR code, depending on a
 * position number in the launching intent: 1 for nickname, 2 for intro, 3 for QR code. onCreate
 * binds the views, then builds the Gson, the handler and both API clients, then reads the position
 * to shape the screen, so these three steps must run in that order. On confirm, update() sends a
 * copy of the stored profile carrying the edited field to UpdateUserApi and records the new value.
 * The success callback saves that value to Settings, requests a profile refresh and closes the
 * screen, and the profile callback writes the recorded values into the stored profile.
 */
package com.evneren.gugu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.api.users.UpdateUserApi;
import com.evneren.gugu.api.users.UserprofileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMErrorData;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;

public class EditInfoActivity extends BaseActivity implements UserprofileApi.IUserProfileCallback, UpdateUserApi.IUpdateUserCallback, View.OnClickListener, TextWatcher {
    private Gson _gson;
    private Handler _handler;

    private TextView ct_rl_tvTitle, ct_rl_tvRightBtn;
    private EditText aeLLEditCommon;
    private RelativeLayout aeRLEdit;
    private ImageView aeIVQRCore,dca_rl_iv_flashlight;
    private UpdateUserApi _updateUserApi;
    private PopupWindow _popupWindow;
    /**
     * Screen mode read from the intent extras: 1 edits the nickname, 2 edits the intro, and 3
     * shows the QR code. Any other value leaves the layout as inflated, and confirm then sends
     * nothing.
     */
    private int _position;
    private Bundle _bundle;
    /**
     * Coin reward parsed from the first alert in showAlerts and handed to the coin animation.
     */
    private int _coins;
    private UserprofileApi _userProfileApi;
    private int editStart;
    private int editEnd;


	// 记录更新的值
	private String _updatedNickname;
	/**
	 * Both are set by update() just before the request and read by the update and profile
	 * callbacks; nothing here clears them afterwards.
	 */
	private String _updatedIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editinfo);
        initView();
        setup();
        initUI();
    }

    private void initView() {
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        aeLLEditCommon = (EditText) findViewById(R.id.aeLLEditCommon);
        aeRLEdit = (RelativeLayout) findViewById(R.id.aeRLEdit);
        aeIVQRCore = (ImageView) findViewById(R.id.aeIVQRCore);
        ct_rl_tvRightBtn = (TextView) findViewById(R.id.ct_rl_tvRightBtn);
        dca_rl_iv_flashlight = (ImageView) findViewById(R.id.dca_rl_iv_flashlight);

        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
        ct_rl_tvRightBtn.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references and releases the update client through its destroy().
        _popupWindow = null;
        _gson = null;
        _handler = null;
        if (_updateUserApi!=null){
            _updateUserApi.destroy();
            _updateUserApi = null;
        }
    }

    @Override
	public void onUserProfileSuccess(JsonElement dataElement) {
		// The response is only checked for being an object; its fields are not read. The stored
		// profile instead gets the values recorded by update(), and a value that TPUtil.isStrEmpty
		// judges empty leaves that field as it was.
		JsonObject dataObject = dataElement.getAsJsonObject();

		if (dataObject != null) {
			CreateUtils.trace(this, "onUserProfileSuccess()");

			user u = Settings.getUserProfile();

			if (!TPUtil.isStrEmpty(_updatedNickname)) {
				u.setNickname(_updatedNickname);
			}

			if (!TPUtil.isStrEmpty(_updatedIntro)) {
				u.setIntro(_updatedIntro);
			}
			Settings.setUserProfile(u);

		}

	}

	@Override
	public void onUserProfileNetworkError(HttpException exception, String msg) {
		TPUtil.stopProgressDialog(this);
		CreateUtils.trace(this, "onUserProfileNetworkError() " + exception, this, R.string.common_network_error);
	}

	@Override
	public void onUserProfileServiceError() {
		TPUtil.stopProgressDialog(this);
		CreateUtils.trace(this, "onUserProfileNetworkError() ", this, R.string.common_api_failure);
	}

    @Override
    public void onUpdateUserSuccess(JsonElement element) {
        TPUtil.stopProgressDialog(this);
        CreateUtils.trace(this, "onUpdateUserSuccess() ", this, R.string.update_success);
        // Each screen edits one field, so the other recorded value stays null and only the edited
        // field's setting is overwritten.
        if (_updatedNickname != null) {
            Settings.setVal(Constants.KEY_USERFRAGMENT_NICKNAME, _updatedNickname);
        }
        if (_updatedIntro != null) {
            Settings.setVal(Constants.KEY_USERFRAGMENT_INTRO, _updatedIntro);
        }
        // The refresh is requested before the screen closes; its result arrives in
        // onUserProfileSuccess.
        _userProfileApi.getUserProfile(null);// 更新后刷新用户资料
        TPUtil.closeActivity(this);
    }

    @Override
    public void onUpdateUserNetworkError(HttpException exception, String msg) {
        TPUtil.stopProgressDialog(this);
        CreateUtils.trace(this, "onUserProfileNetworkError() " + exception, this, R.string.common_network_error);
    }

    @Override
    public void onUpdateUserServiceError(JMErrorData errorData) {
        TPUtil.stopProgressDialog(this);
        // Shows the message carried in the server's error data rather than a fixed string
        // resource.
        CreateUtils.trace(this, "onUpdateUserServiceError() ", this, errorData.getMessage().getMessage());

    }



    private void setup() {
        CreateUtils.trace(this, "setup()");
        _gson = new Gson();
        _handler = new Handler();

        // initUI reads the position from this bundle, so the activity must be started with extras.
        _bundle = getIntent().getExtras();
        _updateUserApi = new UpdateUserApi(this, this);
		_userProfileApi = new UserprofileApi(this, this);
    }

    private void initUI() {

        _position = _bundle.getInt(Constants.KEY_MYINFOACTIVITY_POSITION);

        switch (_position) {
            case 1:// 昵称
                ct_rl_tvTitle.setText(R.string.eia_edit_nickname);
                aeLLEditCommon.setHint(R.string.eia_hint_username);
                ct_rl_tvRightBtn.setVisibility(View.VISIBLE);
                // setText runs the new text through the filters set at that moment, so the loaded
                // nickname is held to 30 characters. The next line then replaces that filter with
                // the byte filter, which governs every later edit.
                aeLLEditCommon.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                aeLLEditCommon.setText(Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME));
                aeLLEditCommon.setFilters(new InputFilter[]{inputFilter});
                break;
            case 2:// 介绍
                ct_rl_tvTitle.setText(R.string.eia_edit_intro);
                aeLLEditCommon.setHint(R.string.eia_hint_intro);
                ct_rl_tvRightBtn.setVisibility(View.VISIBLE);
                aeLLEditCommon.setText(Settings.getVal(Constants.KEY_USERFRAGMENT_INTRO));
                break;
            case 3:// 二维码
                ct_rl_tvTitle.setText(R.string.eia_qr_code);
                aeRLEdit.setVisibility(View.GONE);
                aeIVQRCore.setVisibility(View.VISIBLE);
                ct_rl_tvRightBtn.setVisibility(View.GONE);
                showQRCore();
                break;
            default:
                break;
        }
    }
    /**
     * Byte-length filter for the nickname. It adds the GB18030 byte count of the current text
     * (dest), less the replaced range, to that of the incoming text. It rejects the input once the
     * sum exceeds 30. ASCII counts 1 byte and common CJK 2, so 14 CJK characters (28 bytes) accept
     * one more, but a 16th is refused.
     */
    InputFilter inputFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            try {
                // Bytes the field keeps: the whole field minus the range being replaced. Example:
                // a field of 10 ASCII characters with 2 selected keeps 8 bytes; pasting 3 CJK
                // characters adds 6, for 14, which passes.
                int length_dest = dest.toString().getBytes("GB18030").length - dest.subSequence(dstart, dend).toString().getBytes("GB18030").length;
                int length_source = source.toString().getBytes("GB18030").length;

                int total = length_dest + length_source;
                if (total > 30) {
                    CreateUtils.trace(EditInfoActivity.this, getString(R.string.nick_limit), getString(R.string.nick_limit));
                    source = "";
                } else {
                    if (source.length() < 1 && (dend - dstart) >= 1) {
                        // 删除时移除整个被删区间
                        source = "";
                    }
                }

            } catch (UnsupportedEncodingException e) {
                // If GB18030 cannot be used, every insertion is rejected.
                e.printStackTrace();
                source = "";
            }

            return source;
        }
    };


    /**
     * Counts 2 for every char at or above 0x80, because that last test already covers both CJK
     * ranges, and 1 for the rest; "ab中" gives 1 + 1 + 2 = 4.
     */
    private int calculateLength(String etstring) {
        char[] ch = etstring.toCharArray();
        int varlength = 0;
        for (int i = 0; i < ch.length; i++) {
            if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F) || (ch[i] >= 0xA13F && ch[i] <= 0xAA40) || ch[i] >= 0x80) {
                varlength = varlength + 2;
            } else {
                varlength++;
            }
        }
        return varlength;
    }


    // 字符数
    private int cou = 0;
    private int selectionEnd = 0;
    private int maxLen = 10;// 最多允许字符数
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ct_rl_ivBack:
                callBackMyInfoActivity();
                break;
            case R.id.ct_rl_tvRightBtn:// 确定监听
                CreateUtils.trace(this, "Onclick 确定");
                // Whitespace-only input counts as empty and shows an error. Otherwise update()
                // reads the field again, so the untrimmed text is what gets sent.
                String _editInfo = aeLLEditCommon.getText().toString().trim();
                if (_editInfo.length()>0){
                    update();
                }else{
                    CreateUtils.trace(this, "点击确定", this, R.string.gugu_error401);
                }
                break;
            default:
                break;
        }
    }

	public void update() {

		user original = Settings.getUserProfile();
		// The round trip through a JSON tree builds a separate user object, so the fields set
		// below do not touch the profile returned by Settings.
		JsonElement userElement = _gson.toJsonTree(original, user.class);
		user u = _gson.fromJson(userElement, user.class);

		switch (_position) {
		case 1:// 昵称
			closeKeyboard(aeLLEditCommon);
			u.setNickname(aeLLEditCommon.getText() + "");
			_updatedNickname = aeLLEditCommon.getText() + "";
			// The stored intro is sent along with the new nickname.
			u.setIntro(Settings.getVal(Constants.KEY_USERFRAGMENT_INTRO));
			_updateUserApi.update(u, null);
			break;
		case 2:// 介绍
			// An intro edit sends a null nickname together with the copied profile's other fields.
			u.setNickname(null);
			u.setIntro(aeLLEditCommon.getText() + "");
			_updatedIntro = aeLLEditCommon.getText() + "";
			_updateUserApi.update(u, null);
			break;
		default:
			break;
		}

	}

    private void showQRCore() {// 显示二维码
        Drawable drawable = new BitmapDrawable(
                createQRImage(Settings.getUserId()));
        aeIVQRCore.setImageDrawable(drawable);
    }

    public Bitmap createQRImage(String uid) {
        try {
            Bitmap bitmap = null;
            // A null or empty id yields no bitmap, and showQRCore then wraps null in the drawable.
            if (uid == null || "".equals(uid) || uid.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The code is drawn as a square exactly as wide as the window.
            int QR_WIDTH = TPUtil.getWindowWidth(this);
            int QR_HEIGHT = QR_WIDTH;
            // The encoded text is "user::" followed by the id, with UTF-8 as the character set
            // hint.
            BitMatrix bitMatrix = new QRCodeWriter().encode("user" + "::" + uid, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Row-major index: on a 1080-wide bitmap, module (x 5, y 2) lands at 2 *
                        // 1080 + 5 = 2165.
                        pixels[y * QR_WIDTH + x] = 0xff000000;// 黑色块像素设置
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;// 白色块像素设置
                    }
                }
            }
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 显示奖励信息
     *
     * @param alerts
     */
    public void showAlerts(List<Alerts> alerts) {
        // Only the first alert counts. Its type raises one of three flags in Settings, and its
        // coins string, parsed with Integer.parseInt, which throws on non-numeric text, drives the
        // coin animation. A null or empty list sends the user back to MyInfoActivity instead.
        if (alerts != null && alerts.size() > 0) {
            Alerts alert = alerts.get(0);
            if ("edit_nickname".equals(alert.getType())) {// 修改昵称
                Settings.setVal(Constants.KEY_MYINFOACTIVITY_NICKNAME, Constants.TRUE);
            } else if ("edit_avatar".equals(alert.getType())) {// 修改头像
                Settings.setVal(Constants.KEY_MYINFOACTIVITY_AVATAR, Constants.TRUE);
            } else if ("edit_intro".equals(alert.getType())) {// 修改介绍
                Settings.setVal(Constants.KEY_MYINFOACTIVITY_INTRO, Constants.TRUE);
            }
            _coins =Integer.parseInt(alert.getCoins());
            animationUtil.coinsShow(_coins, aeLLEditCommon);
        }else{
            callBackMyInfoActivity();
        }
    }

    private void callBackMyInfoActivity() {
        // Starts a new MyInfoActivity with a slide transition; this screen is not finished here.
        Intent intent = new Intent(EditInfoActivity.this, MyInfoActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Characters removed plus characters added by the latest change; replacing 2 characters
        // with 3 gives 5.
        cou = before + count;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
