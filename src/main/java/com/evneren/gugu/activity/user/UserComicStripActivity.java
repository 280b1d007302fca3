/*
 * Shows one comic group owned by the user: a header with the group's title image, name and
 * counters, and below it a list of the group's comics fetched from the server. The Group arrives
 * serialized in an intent bundle through open(). onCreate builds the views and API clients, and
 * every onResume reloads the first page, whose callback rebuilds the adapter. Two state fields
 * drive the header buttons: toggleState moves the delete button through select, cancel and delete,
 * and dragToggleState switches the list into reordering and then sends the new order to
 * GroupComicSortApi. A new title image comes back through onActivityResult or onNewIntent. It is
 * scaled, written to a temp JPEG, copied into the users directory and uploaded, and the returned
 * URL is saved with the group name through GroupEditApi.
 */
package com.evneren.gugu.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.adapter.user.UserComicStripDetailAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.comicgroup.GroupEditApi;
import com.evneren.gugu.api.comicgroup.GroupSubmitApi;
import com.evneren.gugu.api.comics.ComicGetUserComicsApi;
import com.evneren.gugu.api.production.GroupComicSortApi;
import com.evneren.gugu.api.users.UpdateAvatarApi;
import com.evneren.gugu.create.activity.CutImageActivity;
import com.evneren.gugu.create.activity.PhotosActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.interfaces.IEditDialog;
import com.evneren.gugu.model.Comic;
import com.evneren.gugu.model.GroupEditData;
import com.evneren.gugu.model.UserComicData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.production.Group;
import com.evneren.gugu.utils.CaptureUtil;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.RoundViewUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.home.ComicLoadingWidget;
import com.evneren.gugu.widget.user.AddComicStripComicDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the adapter, dialog and API callback interfaces itself, so every list event, dialog
 * button and server response is handled by this one instance and reads the same fields.
 */
public class UserComicStripActivity extends BaseActivity implements View.OnClickListener, BucketListAdapter.LoadMoreListener, UserComicStripDetailAdapter.OnSelectClickListener, ICustomDialog, IEditDialog, GroupEditApi.IGroupEditApiCallback, GroupComicSortApi.GroupComicSortCallback, ComicGetUserComicsApi.IUserGroupComicsCallback {

	/**
	 * Created in setView and used by both comic-list callbacks to turn the API's JsonElement into
	 * UserComicData.
	 */
	private Gson gson;
	private TextView mComicAdd;
	private SimpleDraweeView mGroupIcon;
	private TextView mGroupTitle;
	private TextView mGroupFollowCount;
	private TextView mGroupSeeCount;
	private TextView mGroupSelect;
	private ListView mListView;
	private ImageView mBack;
	private TextView mTitle;
	private ImageView mHome;
	private TextView mGroupDrag;

	/**
	 * Buffer that initAdapterData appends into; the first-page callback clears it and hands it to
	 * a new adapter, while the load-more callback replaces it with a fresh list holding only the
	 * new page.
	 */
	private List<Comic> mAdapterDatas;
	private UserComicStripDetailAdapter mAdapter;
	
	private WindowManager.LayoutParams mLayoutParams;
	private PopupWindow mPopupWindow;

	private Group mGroup;
	private String groupId;
	private String groupTitle;
	private String groupIconState;
	/**
	 * Refilled by setOverlayImg with the icon's current drawable plus the overlay, and read only
	 * when that method has to build a new hierarchy.
	 */
	private List<Drawable> mListDrawable;

	/**
	 * Used twice: as the intent extra key for the bundle and as the key of the Group inside that
	 * bundle.
	 */
	private static String USER_COMIC_STRIP = "user_comicStrip";
	private AddComicStripComicDialog mAddComicStripComicDialog;

	private ComicLoadingWidget comicLoadingWidget;
	/**
	 * Decides what the delete button does on its next tap; select() switches on it, and onSelect
	 * moves it between CANCLE_STATE and DELECT_STATE.
	 */
	private int toggleState = SELECT_STATE;
	private static final int SELECT_STATE = 0;// 选择状态
	private static final int CANCLE_STATE = 1;// 取消状态
	private static final int DELECT_STATE = 2;// 删除状态

	/**
	 * DRAG_STATE means the next tap enters reordering, NODRAG_STATE means it submits the order;
	 * only onGroupComicSortSuccess moves it back to DRAG_STATE.
	 */
	private int dragToggleState = DRAG_STATE;
	private static final int DRAG_STATE = 3;// 开始拖动
	private static final int NODRAG_STATE = 4;// 完成拖动
	private StringBuilder mStringBuilderIds;
	private GroupEditApi mGroupEditApi;
	private String newGroupName;
	/**
	 * Title image URL sent with every group edit, so a rename keeps the current image; it starts
	 * as the group's image and is replaced by each uploaded URL.
	 */
	private String newTitleImgUrl;
	private GenericDraweeHierarchyBuilder mBuilder;
	/**
	 * Assigned from the icon's existing hierarchy in initHeadView before setHeadState runs, so
	 * setOverlayImg takes its else branch on that path.
	 */
	private GenericDraweeHierarchy mHierarchy;

	/**
	 * Wraps the group in a Bundle and puts that bundle into the intent under the same key;
	 * getBundle unwraps both levels in the same order.
	 */
	public static void open(Context context, Group group) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(USER_COMIC_STRIP, group);
		intent.putExtra(USER_COMIC_STRIP, bundle);
		intent.setClass(context, UserComicStripActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comicstrip_detail);
		initView();
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMAnalyticsManager.getInstance().resumeActivity(this);
		// Requests the first page on every resume, so coming back from the add dialog or another
		// screen refreshes the list.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMAnalyticsManager.getInstance().pauseActivity(this);
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.actionBar_back);
		mTitle = (TextView) findViewById(R.id.actionBar_title);
		mHome = (ImageView) findViewById(R.id.actionBar_home);
		mGroupIcon = (SimpleDraweeView) findViewById(R.id.group_icon);
		if (TPUtil.bSpeicalPhone())
			TPUtil.setSpecialSimpleDraweeView(mGroupIcon);
		mGroupTitle = (TextView) findViewById(R.id.group_title);
		mGroupFollowCount = (TextView) findViewById(R.id.group_follow);
		mGroupSeeCount = (TextView) findViewById(R.id.group_see);
		mGroupSelect = (TextView) findViewById(R.id.delete);
		mComicAdd = (TextView) findViewById(R.id.comic_add);
		mListView = (ListView) findViewById(R.id.listview);
		mGroupContribute = (TextView) findViewById(R.id.group_contribute);
		mGroupDrag = (TextView) findViewById(R.id.drag);
		comicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.comicLoadingWidget);
		mGroupSelect.setVisibility(View.VISIBLE);
		// Must run before setView, which shows groupTitle and builds the header from mGroup.
		getBundle();
		mAdapterDatas = new ArrayList<Comic>();
		mListDrawable = new ArrayList<Drawable>();
		// Sets up the placeholder that onUserComicSuccess shows in place of the list when the
		// group has no comics.
		comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.empty_comicstrip);
	}

	private void getBundle() {
		Intent intent = getIntent();
		// Assumes the intent came from open(); without that bundle extra getBundleExtra returns
		// null and this line throws.
		mGroup = (Group) intent.getBundleExtra(USER_COMIC_STRIP).getSerializable(USER_COMIC_STRIP);
		groupId = mGroup.getId();
		groupTitle = mGroup.getName();
	}

	private void setView() {
		mBack.setOnClickListener(this);
		mComicAdd.setOnClickListener(this);
		mGroupSelect.setOnClickListener(this);
		mGroupDrag.setOnClickListener(this);
		mGroupTitle.setOnClickListener(this);
		// Setting a click listener makes a view clickable, so setHeadContribute must run after
		// this to leave the contribute button disabled; initHeadView below keeps that order.
		mGroupContribute.setOnClickListener(this);
		mGroupIcon.setOnClickListener(this);
		mTitle.setText(groupTitle);
		mHome.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGroupIcon.getLayoutParams();
		// Width is half the screen, and the aspect ratio set below fixes the height: on a 1080 px
		// wide screen the width is 540 px and the height about 335 px.
		layoutParams.width = ScreenUtil.getWidthPixels()/2;
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		mGroupIcon.setLayoutParams(layoutParams);
		mGroupIcon.setAspectRatio(1.6129032F);
		initHeadView();
		// API clients are created here; onResume runs after onCreate, so initData always finds
		// comicGetUserComicsApi set.
		comicGetUserComicsApi = new ComicGetUserComicsApi(this);
		mGroupEditApi = new GroupEditApi(this);
		_updateAvatarApi = new UpdateAvatarApi(this, null);
		mGroupSubmitApi = new GroupSubmitApi(this);
		mGroupComicSortApi = new GroupComicSortApi(this, this);
		mBuilder = new GenericDraweeHierarchyBuilder(getResources());
		gson = new Gson();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch whose KEY_REQUEST equals REQUEST_AVATAR carries an image path in KEY_RESULT,
		// which goes to getCutPath; any other new intent is only traced.
		if (intent.getIntExtra(KEY_REQUEST, 0) == REQUEST_AVATAR) {
			String localPath = intent.getStringExtra(KEY_RESULT);
			CreateUtils.trace(this, "localPath = "+localPath);
			getCutPath(localPath);
		}
		CreateUtils.trace(this, "onNewIntent");
	}

	private void initHeadView() {
		String groupIconImg = mGroup.getTitle_image();
		newTitleImgUrl = groupIconImg;
		CreateUtils.trace(this, "groupIconImg = "+mGroup.getTitle_image());
		// An empty URL shows the default placeholder; otherwise the URL is passed through
		// TPUtil.spliting before it is loaded.
		if (TPUtil.isStrEmpty(groupIconImg))
			mGroupIcon.getHierarchy().setPlaceholderImage(R.drawable.group_defult);
		else {
			groupIconImg = TPUtil.spliting(groupIconImg);
			CreateUtils.trace(this, "groupIconImg = "+groupIconImg);
			mGroupIcon.setImageURI(Uri.parse(groupIconImg));
		}
		groupIconState = mGroup.getStatus();
		mHierarchy = mGroupIcon.getHierarchy();
		setHeadState(groupIconState);
		mGroupTitle.setText(groupTitle);
		mGroupFollowCount.setText(mGroup.getFans());
		mGroupSeeCount.setText(mGroup.getViews());
	}

	private void setHeadState(String groupIconState) {
		// Any status other than these three values leaves the header views as the layout set them.
		if ("1".equals(groupIconState))// 普通头部
			setHeadNormal();
		else if ("2".equals(groupIconState))// 投稿头部
			setHeadContribute();
		else if ("3".equals(groupIconState))// 推荐头部
			setHeadRecommemded();
	}

	private void setHeadRecommemded() {
		mGroupFollowCount.setVisibility(View.VISIBLE);
		mGroupSeeCount.setVisibility(View.VISIBLE);
		// The recommended header shows both counters and hides the contribute button.
		mGroupContribute.setVisibility(View.GONE);
		setOverlayImg(R.drawable.gugu_recommend);

	}

	private void setHeadContribute() {
		mGroupFollowCount.setVisibility(View.GONE);
		mGroupSeeCount.setVisibility(View.GONE);
		mGroupContribute.setText("已投稿");
		// Keeps an already contributed group from being submitted again; submitGroup's success
		// callback reaches this same state.
		mGroupContribute.setClickable(false);
		setOverlayImg(R.drawable.gugu_contribute);
	}

	private void setHeadNormal() {
		mGroupFollowCount.setVisibility(View.GONE);
		mGroupSeeCount.setVisibility(View.GONE);
	}

	/**
	 * With no hierarchy it builds one whose overlays are the current drawable plus the badge; with
	 * an existing one it only sets the badge as controller overlay, and mListDrawable goes unused.
	 */
	private void setOverlayImg(int resId) {
		mListDrawable.clear();
		Drawable drawable = mGroupIcon.getDrawable();
		mListDrawable.add(drawable);
		mListDrawable.add(getResources().getDrawable(resId));
		if (mHierarchy == null) {
			mHierarchy = mBuilder.setOverlays(mListDrawable).setActualImageScaleType(ScalingUtils.ScaleType.FIT_START).build();
			mGroupIcon.setHierarchy(mHierarchy);
		} else {
			mGroupIcon.getHierarchy().setControllerOverlay(getResources().getDrawable(resId));
		}
	}

	private void initData() {
		// The reply arrives in onUserComicSuccess or onUserComicFailure.
		comicGetUserComicsApi.getUserComics(groupId, this);
	}

	private void showAddDialog() {
		// Unregistered users are sent on through TPUtil.open; for others the dialog is built once
		// per activity and shown again on later taps.
		if (!Settings.isRegistered())
			TPUtil.open(this, true);
		else {
			if (mAddComicStripComicDialog == null)
				mAddComicStripComicDialog = new AddComicStripComicDialog(this, groupId);
			mAddComicStripComicDialog.show();
		}
	}

	public void initAdapterData(List<comics> comic_list) {
		// Wraps each server comics item in a Comic and appends it; it does not clear
		// mAdapterDatas, so callers clear or replace the list first.
		for (comics comics : comic_list) {
			Comic comic = new Comic();
			comic.setComics(comics);
			mAdapterDatas.add(comic);
		}
	}

	/*
	 * select-ok状态
	 */
	private void select() {
		if (mAdapter == null)
			return;
		// Taps that TPUtil.isFastClick reports as too quick are ignored, so one double tap cannot
		// advance the state twice.
		if (!TPUtil.isFastClick()) {
			switch (toggleState) {
			case SELECT_STATE:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A324);
				selectProduction();
				break;
			case CANCLE_STATE:
				cancleProduction();
				break;
			case DELECT_STATE:// 漫画删除
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A325);
				delectProduction();
			}
		}
	}

	/**
	 * 拖动漫画
	 */
	private void drag() {
		if (mAdapter == null)
			return;
		// Reordering needs at least two comics; with one the tap is only traced.
		if (mAdapter.getList().size() == 1) {
			CreateUtils.trace(this, "当前漫画只有一篇", "当前漫画只有一篇");
		} else {
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A322);
			switch (dragToggleState) {
			case DRAG_STATE:
				dragComic();
				break;
			case NODRAG_STATE:
				noDragComic();
				break;
			}
		}
	}

	private void noDragComic() {
		mGroupDrag.setText("排序");
		mAdapter.isShowDragView(false);
		mStringBuilderIds = new StringBuilder();
		// Joins the adapter's current order into ids with no trailing comma: comics 7, 3 and 9
		// give "7,3,9", sent with count "3" and order "DESC".
		for (int i = 0; i < mAdapter.getList().size(); i++) {
			if (i == mAdapter.getList().size() - 1) {
				mStringBuilderIds.append("" + mAdapter.getList().get(i).getComics().getComic_id());
				break;
			}
			mStringBuilderIds.append(mAdapter.getList().get(i).getComics().getComic_id() + ",");
		}
		CreateUtils.trace(this, "mStringBuilderIds==" + mStringBuilderIds.toString());
		// dragToggleState stays NODRAG_STATE here and is reset only when the sort call succeeds.
		mGroupComicSortApi.initData(mStringBuilderIds.toString(), mAdapter.getList().size() + "", groupId, "DESC");
	}

	private void dragComic() {
		// Leaves selection mode first, so the checkboxes are hidden and the delete button reset
		// before the drag handles appear.
		cancleProduction();
		mGroupDrag.setText(getString(R.string.gugu_customdialog_confirm));
		mAdapter.isShowDragView(true);
		dragToggleState = NODRAG_STATE;
	}

	private void selectProduction() {
		mGroupDrag.setText("排序");
		mAdapter.isShowDragView(false);
		setCancleState();
		// Drag handles are hidden before checkboxes show, so selection and reordering are never
		// shown together.
		mAdapter.isShowCheckBox(true);
	}

	/*
	 * 取消漫画
	 */
	private void cancleProduction() {
		setSelectState();
		mAdapter.isShowCheckBox(false);
	}

	private List<Comic> delectComicses;

	/*
	 * 删除漫画
	 */
	private void delectProduction() {
		// Keeps the adapter's selected comics for onPositiveButton, which runs after the
		// confirmation dialog closes.
		delectComicses = mAdapter.getmDelectDatas();
		delect();
		setCancleState();
	}

	/**
	 * 删除
	 */
	private void delect() {
		String _message = TPUtil.parseResString(this, R.string.gugu_customdialog_message_comicsoutgroup);
		// Puts groupTitle between the 《 and 》 of the resource text, keeping both brackets: a
		// template a《b》c becomes a《title》c. The resource must contain both brackets for these
		// substrings to work.
		String _messageNew = _message.substring(0, _message.indexOf("《") + 1) + groupTitle + _message.substring(_message.indexOf("》"));
		// The dialog's buttons call back into onPositiveButton() and onNegativeButton() on this
		// activity.
		DialogUtil.createCustomDialog(this, TPUtil.parseResString(this, R.string.gugu_customdialog_deletetitle), _messageNew, 2, this);
	}

	private void setCancleState() {
		mGroupSelect.setText(R.string.dialogcancel);
		toggleState = CANCLE_STATE;
	}

	private void setDelectState() {
		mGroupSelect.setText(R.string.gugu_customdialog_confirm);
		toggleState = DELECT_STATE;
	}

	private void setSelectState() {
		mGroupSelect.setText(R.string.btndel);
		toggleState = SELECT_STATE;
	}

	private void showPopUpPhoto() {
		CreateUtils.trace(this, "showPopUpPhoto()");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);
		// Offers two sources: the album choice opens PhotosActivity tagged "user_group", the
		// camera choice opens CaptureUtil.openCapture; both dismiss the popup.
		mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		TextView album = (TextView) view.findViewById(R.id.dcLLTVAmerica);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.pop_layout);
		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotosActivity.open(UserComicStripActivity.this, "user_group");
				setbackgroundNormal();
				mPopupWindow.dismiss();
			}
		});
		TextView photo = (TextView) view.findViewById(R.id.dcLLTVChina);
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CaptureUtil.openCapture(UserComicStripActivity.this);
				setbackgroundNormal();
				mPopupWindow.dismiss();
			}
		});
		commonConfig(view, mPopupWindow);
	}

	private void setbackgroundDark() {
	}

	private void setbackgroundNormal() {
	}

	/**
	 * Adds the close button, makes the popup focusable and dismissible by touching outside, and
	 * shows it at the bottom of the window that mComicAdd belongs to.
	 */
	private void commonConfig(View v, final PopupWindow pw) {
		setbackgroundDark();
		ImageView close = (ImageView) v.findViewById(R.id.cancel);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
				setbackgroundNormal();
			}
		});
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.popwin_anim_style);
		pw.showAtLocation(mComicAdd, Gravity.BOTTOM, 0, 0);
	}

	private String _avatarTempPath;
	private String _avatarCachePath;
	private GroupSubmitApi mGroupSubmitApi;
	private UpdateAvatarApi _updateAvatarApi;
	private TextView mGroupContribute;
	private ComicGetUserComicsApi comicGetUserComicsApi;
	/**
	 * Intent keys that onNewIntent reads when an image path is delivered back to this activity.
	 */
	public static final String KEY_REQUEST = "request";
	public static final String KEY_RESULT = "result";
	private GroupComicSortApi mGroupComicSortApi;
	public static final int REQUEST_AVATAR = 10;

	private void getCutPath(String path) {
		Bitmap bitmap;
		try {
			// Height follows the drawing block's proportions, multiplying before dividing: with a
			// width of 600 and a block of 300 by 200, h is 600 × 200 / 300 = 400.
			_avatarTempPath = Settings.getTempDirectory() + File.separator + "_groupTitleImage.jpg";
			int w = Constants.MYINFOACTIVITY_MAX_AVATAR_WIDTH;
			int h = (int) (w * Constants.TP_DRAW_BLOCK_HEIGHT/Constants.TP_DRAW_BLOCK_WIDTH);
			bitmap = RoundViewUtils.convertToBitmap(path, w, h);
			_avatarTempPath = saveImg(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			_avatarTempPath = null;
		}
		if (_avatarTempPath != null) {
			saveAndUpdateAvatar();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.actionBar_back:// 返回
			ReceiverUtils.sendReceiver(1, null);
			onBackPressed();
			break;
		case R.id.group_icon:// 本地上传头像
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A323);
			showPopUpPhoto();
			break;
		case R.id.group_title:// 修改group名字
			// The dialog is filled with the current groupTitle; the entered name comes back in
			// onPositiveButton(EditText).
			DialogUtil.createEditDialog(this, getString(R.string.gugu_group_title_revise), groupTitle, this);

			break;
		case R.id.group_contribute:// 投稿
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A330);
			// On success the header switches to the contributed state without reloading the group.
			submitGroup();

			break;
		case R.id.drag:// 拖动
			drag();
			break;
		case R.id.comic_add:// 添加漫画
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A327);
			showAddDialog();
			break;
		case R.id.delete:// 删除漫画
			select();
			break;
		}
	}

	private void submitGroup() {
		mGroupSubmitApi.submitGroup(groupId, new GroupSubmitApi.IGroupSubmitApiCallback() {

			@Override
			public void onSubmitSuccess() {
				setHeadContribute();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CreateUtils.trace(this, "requestCode = "+requestCode+" , resultCode = "+resultCode);
		// Results equal to MYINFOACTIVITY_NONE are dropped before any other check.
		if (resultCode == Constants.MYINFOACTIVITY_NONE) {
			return;
		}
		// A camera result opens the crop screen with a 70 dp square and runs before the null-data
		// check, so it goes ahead even when no Intent comes back.
		if (requestCode == Constants.MYINFOACTIVITY_PHOTOHRAPH && requestCode == Constants.MYINFOACTIVITY_PHOTOHRAPH&& resultCode == RESULT_OK) {// 拍照
			CutImageActivity.open(this, CutImageActivity.CAPTURE_TEMPLE_FILE, ScreenUtil.dpToPx(70), ScreenUtil.dpToPx(70), "user_group");
		}
		if (data == null) {
			CreateUtils.trace(this, "data = null");
			return;
		}
		// An album result is processed and then requestCode is rewritten, so the block below also
		// closes the popup for it.
		if (requestCode == Constants.MYINFOACTIVITY_PHOTOZOOM) {// 读取相册图片
			getPath(data);
			requestCode = Constants.MYINFOACTIVITY_PHOTORESULT;
		}
		if (requestCode == Constants.MYINFOACTIVITY_PHOTORESULT) {// 裁剪图片后返回再载入头像
			CreateUtils.trace(this, "onActivityResult() " + requestCode + ", result " + resultCode);
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			setbackgroundNormal();
		}
	}

	/*
	 * 获取图片路径
	 */
	private void getPath(Intent data) {
		Bitmap bitmap;
		// Album images are scaled to a square of the maximum avatar width, unlike getCutPath,
		// which uses the drawing block's proportions.
		String path = TPUtil.getPath(this, data.getData());
		try {
			_avatarTempPath = Settings.getTempDirectory() + File.separator + "_groupTitleImage.jpg";
			bitmap = RoundViewUtils.convertToBitmap(path, Constants.MYINFOACTIVITY_MAX_AVATAR_WIDTH, Constants.MYINFOACTIVITY_MAX_AVATAR_WIDTH);
			_avatarTempPath = saveImg(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (_avatarTempPath != null) {
			saveAndUpdateAvatar();
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 75 to a fixed temp file, deleting and recreating it
	 * each time, and returns its path, or null if writing fails. The bitmap is recycled, so
	 * callers must not use it afterwards.
	 */
	public String saveImg(Bitmap b) throws Exception {
		String file = new SimpleDateFormat(Constants.DATE_FILE_FORMAT, Locale.US).format(new Date());
		_avatarTempPath = Settings.getTempDirectory() + File.separator + "_groupTitleImage.jpg";
		// This cache path is overwritten by saveAndUpdateAvatar before it is used.
		_avatarCachePath = Settings.getUsersDirectory() + File.separator + "groupTitleImage/groupTitleImage_" + file + ".jpg";
		String s = null;
		try {
			File tempFile = new File(_avatarTempPath);
			if (tempFile.exists())
				tempFile.delete();
			tempFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(tempFile);
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			b.recycle();
			System.gc();
			s = tempFile.getPath();
		} catch (Exception e) {

		}

		return s;
	}

	private void saveAndUpdateAvatar() {
		// In this file onEditSuccess and onEditFailure stop this dialog.
		TPUtil.startProgressDialog(getString(R.string.common_please_wait), this, false);

		// The file name comes from the current time in DATE_FILE_FORMAT, so uploads at different
		// times go to different cache files.
		String filename = new SimpleDateFormat(Constants.DATE_FILE_FORMAT, Locale.US).format(new Date());
		_avatarCachePath = Settings.getUsersDirectory() + File.separator + "groupTitleImage_" + filename + ".jpg";
		File _avatarCachePathFile = new File(_avatarCachePath);
		// create the parent folder, not a folder at the image path itself
		File _avatarCacheDir = _avatarCachePathFile.getParentFile();
		if (_avatarCacheDir != null && !_avatarCacheDir.exists()) {
			_avatarCacheDir.mkdirs();
		}
		// The upload reads the copy in the users directory, not the temp file that the next
		// saveImg call deletes.
		TPUtil.copy(_avatarTempPath, _avatarCachePathFile.getAbsolutePath());
		CreateUtils.trace(this, "_avatarTempPath = "+_avatarTempPath+", _avatarCachePath = "+_avatarCachePath);
		// Upload and edit are chained: the image URL from the server is sent together with the
		// title currently shown in the header.
		_updateAvatarApi.uploadGroupTitleImg(_avatarCachePath, new UpdateAvatarApi.OnGetImgUrlListener() {

			@Override
			public void onGetImgUrl(String imgUrl) {
				CreateUtils.trace(UserComicStripActivity.this, "cutimgUrl = " + imgUrl);
				// Stored so that a later rename sends this image and does not fall back to the old
				// one.
				newTitleImgUrl = imgUrl;
				mGroupEditApi.editGroup(groupId, mGroupTitle.getText().toString(), imgUrl, UserComicStripActivity.this);
			}
		});
	}

	@Override
	public void onUserComicFailure(HttpException error, String msg) {

	}

	@Override
	public void onUserComicSuccess(JsonElement dataElement) {
		// Each first-page reply rebuilds the adapter from scratch, so checkbox and drag display in
		// the old adapter are discarded.
		UserComicData data = gson.fromJson(dataElement, UserComicData.class);
		CreateUtils.trace(this, "data.toString = " + data.toString());
		List<comics> comic_list = data.getComic_list();
		CreateUtils.trace(this, "comic_list.size() = " + comic_list.size());
		mAdapterDatas.clear();
		// Zero comics shows the empty placeholder in place of the list.
		if (comic_list != null && comic_list.size() == 0) {
			comicLoadingWidget.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			comicLoadingWidget.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		initAdapterData(comic_list);
		mAdapter = new UserComicStripDetailAdapter(this, mAdapterDatas);
		mAdapter.setLoadMoreListener(this);
		mAdapter.setOnListener(this);
		mListView.setOnItemClickListener(mAdapter);
		mListView.setAdapter(mAdapter);
		// With one comic or none the drag button gets no listener at all, so reordering cannot
		// start.
		if (comic_list.size() <= 1)
			mGroupDrag.setOnClickListener(null);
		else
			mGroupDrag.setOnClickListener(this);

		// A page of exactly 10 items enables loading more: 10 items turn it on, 7 turn it off.
		if (comic_list.size() == 10) {
			mAdapter.enableLoadMore();
		} else
			mAdapter.disableLoadMore();

	}

	@Override
	public void onUserMoreComicSuccess(JsonElement dataElement) {
		UserComicData data = gson.fromJson(dataElement, UserComicData.class);
		List<comics> comic_list = data.getComic_list();
		// A fresh list, so addAll receives only this page's comics and none are added twice.
		mAdapterDatas = new ArrayList<Comic>();
		initAdapterData(comic_list);
		comicLoadingWidget.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// Uses the same rule of exactly 10 items as the first page to decide whether more pages
		// are requested.
		mAdapter.addAll(mAdapterDatas);
		mAdapter.notifyDataSetChanged();
		if (comic_list.size() == 10) {
			mAdapter.enableLoadMore();
		} else
			mAdapter.disableLoadMore();
	}

	@Override
	public void onLoadMore() {
		CreateUtils.trace(this, "onLoadMore()");
		// The next page arrives in onUserMoreComicSuccess.
		comicGetUserComicsApi.getUserMoreComics(this);
	}

	@Override
	public void onSelect(boolean isSelect) {
		// The adapter reports whether any item is checked: any selection turns the button into the
		// delete confirm, none turns it back into cancel.
		if (isSelect)
			setDelectState();
		else
			setCancleState();
	}

	@Override
	public void onPositiveButton() {
		// Removes each comic kept by delectProduction from the adapter; the joined ids keep a
		// trailing comma, so comics 4 and 8 give "4,8,", which is only traced.
		StringBuilder stringBuilder = new StringBuilder();
		for (Comic comics : delectComicses) {// 标识选中的集合
			mAdapter.delect(comics);
			stringBuilder.append(comics.getComics().getComic_id()).append(",");
		}
		CreateUtils.trace(this, "delect():comicsId = " + stringBuilder.toString() + "删除成功", this, R.string.gugu_ga_toast_succeed);
	}

	@Override
	public void onPositiveButton(EditText editComicName) {
		newGroupName = editComicName.getText().toString();
		// Sends the new name with the current title image URL; the outcome arrives in
		// onEditSuccess or onEditFailure.
		mGroupEditApi.editGroup(groupId, newGroupName, newTitleImgUrl, this);
	}

	@Override
	public void onNegativeButton() {

	}

	@Override
	public void onEditSuccess(GroupEditData.MyComicGroupCountData data) {
		// Both title views take the server's name, and the image is reloaded from the returned
		// URL.
		mGroupTitle.setText(data.getName());
		mTitle.setText(data.getName());
		String title_image = data.getTitle_image();
		CreateUtils.trace(this, "data.getTitle_image() = "+data.getTitle_image());
		title_image = TPUtil.spliting(title_image);
		mGroupIcon.setImageURI(Uri.parse(title_image));
		// Reapplies the header for the stored status, so the status badge and counters are set
		// again after the image reload.
		setHeadState(groupIconState);
		CreateUtils.trace(this, "group修改成功", "修改成功");
		TPUtil.stopProgressDialog(this);
	}

	@Override
	public void onEditFailure() {
		CreateUtils.trace(this, "group修改名字失败", "修改名字失败");
		TPUtil.stopProgressDialog(this);
	}

	@Override
	public void onGroupComicSortSuccess() {
		CreateUtils.trace(this, "onGroupComicSortSuccess()", getString(R.string.gugu_group_comic_sort_list));
		// The next tap on the drag button enters reordering again; noDragComic has already reset
		// its label.
		dragToggleState = DRAG_STATE;
	}

	@Override
	public void onGroupComicSortServiceError() {
		// Errors are only traced, and dragToggleState stays NODRAG_STATE, so another tap sends the
		// same order again.
		CreateUtils.trace(this, "onGroupComicSortServiceError()", getString(R.string.common_api_failure));
	}

	@Override
	public void onGroupComicSortNetworkError() {
		CreateUtils.trace(this, "onGroupComicSortNetworkError()", getString(R.string.common_network_error));
	}
}
