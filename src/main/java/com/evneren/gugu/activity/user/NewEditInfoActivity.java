/*
 * Lets the user edit their nickname or personal intro, or view a QR code of their user id. The
 * mode is an int read from the launching intent's extras. onCreate binds the views, then builds
 * the APIs and reads the extras, then shapes the screen for the mode; initUI needs both the views
 * and _bundle, so this order matters. Pressing the right button copies the stored profile, changes
 * one field and sends it through UpdateUserApi. On success the new value is written to Settings, a
 * profile fetch is started and the screen closes; the profile callback then patches the stored
 * profile with the remembered values.
 */
package com.evneren.gugu.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.activity.MyInfoActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.users.UpdateUserApi;
import com.evneren.gugu.api.users.UserprofileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMErrorData;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.Hashtable;
import java.util.List;

/**
 * 修改用户信息（用户名，签名）
 * 
 */
public class NewEditInfoActivity extends BaseActivity implements UserprofileApi.IUserProfileCallback, UpdateUserApi.IUpdateUserCallback, View.OnClickListener {
	private TextView ct_rl_tvTitle, ct_rl_tvRightBtn;
	private EditText aeLLEditCommon;
	private RelativeLayout aeRLEdit;
	private ImageView aeIVQRCore, dca_rl_iv_flashlight;

	private Bundle _bundle;
	/**
	 * Screen mode from the extras: 1 nickname, 2 intro, 3 QR code. Any other value leaves the
	 * layout as inflated, and update() then sends nothing.
	 */
	private int _position;
	private int _coins;
	private PopupWindow _popupWindow;
	private Gson _gson;
	private Handler _handler;
	/**
	 * Set by update() before the request and read by the success callbacks; it stays null for the
	 * field that was not edited, so only the edited value is written back.
	 */
	private String _updatedNickname;
	private String _updatedIntro;
	private UpdateUserApi _updateUserApi;
	private UserprofileApi _userProfileApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editinfo);

		initView();
		setup();
		initUI();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
		aeLLEditCommon = (EditText) findViewById(R.id.aeLLEditCommon);
		aeRLEdit = (RelativeLayout) findViewById(R.id.aeRLEdit);
		aeIVQRCore = (ImageView) findViewById(R.id.aeIVQRCore);
		ct_rl_tvRightBtn = (TextView) findViewById(R.id.ct_rl_tvRightBtn);
		dca_rl_iv_flashlight = (ImageView)findViewById(R.id.dca_rl_iv_flashlight);

		findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);

		ct_rl_tvRightBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_popupWindow = null;
		_gson = null;
		_handler = null;

		if (_updateUserApi != null) {
			_updateUserApi.destroy();
			_updateUserApi = null;
		}

	}

	/**
	 * Runs after the profile fetch started in onUpdateUserSuccess. Empty remembered values are
	 * skipped, so they don't blank out the stored nickname or intro.
	 */
	@Override
	public void onUserProfileSuccess(JsonElement data) {
		JsonObject data_json = data.getAsJsonObject();
		if (data_json != null) {
			CreateUtils.trace(this, "onUserProfileSuccess()");

			user u = Settings.getUserProfile();

			if (!TPUtil.isStrEmpty(_updatedNickname))
				u.setNickname(_updatedNickname);
			if (!TPUtil.isStrEmpty(_updatedIntro))
				u.setIntro(_updatedIntro);

			Settings.setUserProfile(u);
		}
	}

	@Override
	public void onUserProfileNetworkError(HttpException error, String msg) {
		TPUtil.stopProgressDialog(this);
		CreateUtils.trace(this, "onUserProfileNetworkError() " + error, this, R.string.common_network_error);
	}

	@Override
	public void onUserProfileServiceError() {
		TPUtil.stopProgressDialog(this);
		CreateUtils.trace(this, "onUserProfileNetworkError() ", this, R.string.common_api_failure);
	}

	@Override
	public void onUpdateUserSuccess(JsonElement data) {
		TPUtil.stopProgressDialog(this);

		// Picks the analytics event by which field was edited; mode 3 never sends an update, so it
		// has no event.
		if (_position == 1) {
			// 修改昵称产品数据统计
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A348);
		} else if (_position == 2) {
			// 用户签名产品数据统计
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A350);
		}

		CreateUtils.trace(this, "onUpdateUserSuccess() ", this, R.string.update_success);
		// These keys are what initUI reads to prefill the field the next time the screen opens.
		if (_updatedNickname != null) {
			Settings.setVal(Constants.KEY_USERFRAGMENT_NICKNAME, _updatedNickname);
		}
		if (_updatedIntro != null) {
			Settings.setVal(Constants.KEY_USERFRAGMENT_INTRO, _updatedIntro);
		}

		// Fetches the profile while the screen closes; onUserProfileSuccess then updates the
		// cached profile.
		_userProfileApi.getUserProfile(null);
		TPUtil.closeActivity(this);
	}

	@Override
	public void onUpdateUserNetworkError(HttpException error, String msg) {
		TPUtil.stopProgressDialog(this);
		CreateUtils.trace(this, "onUserProfileNetworkError() " + error, this, R.string.common_network_error);
	}

	@Override
	public void onUpdateUserServiceError(JMErrorData error) {
		TPUtil.stopProgressDialog(this);
		// Shows the server-supplied message text rather than a fixed string resource.
		CreateUtils.trace(this, "onUpdateUserServiceError() ", this, error.getMessage().getMessage());
	}

	private void setup() {
		CreateUtils.trace(this, "setup()");

		_gson = new Gson();
		_handler = new Handler();

		// initUI reads the mode from these extras, so the launching intent must carry them.
		_bundle = getIntent().getExtras();
		
		_updateUserApi = new UpdateUserApi(this, this);
		_userProfileApi =new UserprofileApi(this, this);
	}

	private void initUI() {
		// 获取位置(1:用户名，2:签名，3:二维码)
		_position = _bundle.getInt(Constants.KEY_MYINFOACTIVITY_POSITION);
		switch (_position) {
		// 昵称
		case 1:
			ct_rl_tvTitle.setText(R.string.eia_edit_nickname);
			aeLLEditCommon.setHint(R.string.eia_hint_username);

			// The save button is shown only in the two text modes.
			ct_rl_tvRightBtn.setVisibility(View.VISIBLE);
			// 默认的值
			aeLLEditCommon.setText(Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME));

			break;
		// 签名
		case 2:

			ct_rl_tvTitle.setText(R.string.eia_edit_intro);
			aeLLEditCommon.setHint(R.string.eia_hint_intro);

			ct_rl_tvRightBtn.setVisibility(View.VISIBLE);
			aeLLEditCommon.setText(Settings.getVal(Constants.KEY_USERFRAGMENT_INTRO));

			break;
		// 二维码
		case 3:

			ct_rl_tvTitle.setText(R.string.eia_qr_code);
			// QR mode hides the text editor and its save button, so no save is offered.
			aeRLEdit.setVisibility(View.GONE);
			aeIVQRCore.setVisibility(View.VISIBLE);

			ct_rl_tvRightBtn.setVisibility(View.GONE);
			showQRCore();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.ct_rl_ivBack:
			finish();
			break;
		case R.id.ct_rl_tvRightBtn:
			// Trimmed only for this emptiness check; update() sends the untrimmed text. For
			// example, "  " is rejected, while " a " is sent with its spaces.
			String _editInfo = aeLLEditCommon.getText().toString().trim();
			if (_editInfo.length() > 0) {
				update();
			} else {
				CreateUtils.trace(this, "点击确定", this, R.string.gugu_error401);
			}
			break;

		default:
			break;
		}
	}

	public void update() {
		// Serialising to a JSON tree and back gives a new user object built from the stored one's
		// fields. The changes below are made on that copy rather than on the instance returned by
		// Settings.
		user original = Settings.getUserProfile();
		JsonElement json = _gson.toJsonTree(original, user.class);
		user u = _gson.fromJson(json, user.class);

		switch (_position) {
		// 昵称
		case 1:
			closeKeyboard(aeLLEditCommon);

			// 更新user对象，并提交UserAPI类
			u.setNickname(aeLLEditCommon.getText() + "");
			_updatedNickname = aeLLEditCommon.getText() + "";
			// The intro comes from the Settings key rather than the profile object, so the request
			// carries the intro last saved under that key.
			u.setIntro(Settings.getVal(Constants.KEY_USERFRAGMENT_INTRO));

			_updateUserApi.update(u, null);


			break;
		// 签名
		case 2:
			// Only the intro is filled in for this request; the nickname is set to null.
			u.setNickname(null);
			u.setIntro(aeLLEditCommon.getText() + "");

			_updatedIntro = aeLLEditCommon.getText() + "";

			_updateUserApi.update(u, null);
			break;
		}
	}

	/**
	 * 显示二维码
	 */
	private void showQRCore() {
		// Encodes the current user id; createQRImage sets the content and the size.
		Drawable draw = new BitmapDrawable(createQRImage(Settings.getUserId()));
		aeIVQRCore.setImageDrawable(draw);
	}

	/**
	 * 生成二维码图片
	 * 
	 * @param url
	 */
	public Bitmap createQRImage(String url) {
		try {
			// 判断参数合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			int QR_WIDTH = TPUtil.getWindowWidth(this);
			int QR_HEIGHT = QR_WIDTH;

			// The payload is the id prefixed with "user::"; for example, id 42 encodes "user::42".
			BitMatrix bitMatrix = new QRCodeWriter().encode("user::" + url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Row-major index: pixel (x, y) is stored at y * width + x. Set modules
						// become opaque black and the rest opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff; // white
					}
				}
			}

			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Reached only when encoding throws WriterException.
		return null;
	}

	/**
	 * Only the first alert is read. Its type sets a matching flag in Settings, and its coins
	 * string is parsed as an int and animated over the edit field; Integer.parseInt throws
	 * NumberFormatException on a non-numeric value. A null or empty list instead opens
	 * MyInfoActivity.
	 */
	public void showAlerts(List<Alerts> alerts) {
		if (alerts != null && alerts.size() > 0) {
			Alerts alert = alerts.get(0);
			if ("edit_nickname".equals(alert.getType())) {
				Settings.setVal(Constants.KEY_MYINFOACTIVITY_NICKNAME, Constants.TRUE);
			} else if ("edit_avatar".equals(alert.getType())) {
				Settings.setVal(Constants.KEY_MYINFOACTIVITY_AVATAR, Constants.TRUE);
			} else if ("edit_intro".equals(alert.getType())) {
				Settings.setVal(Constants.KEY_MYINFOACTIVITY_INTRO, Constants.TRUE);
			}

			_coins = Integer.parseInt(alert.getCoins());
			animationUtil.coinsShow(_coins, aeLLEditCommon);
		} else {
			callBackMyInfoActivity();
		}
	}

	/**
	 * Starts a new MyInfoActivity with a slide transition; this activity is not finished here.
	 */
	private void callBackMyInfoActivity() {
		// 转向MyInfoActivity
		Intent intent = new Intent(this, MyInfoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

}
