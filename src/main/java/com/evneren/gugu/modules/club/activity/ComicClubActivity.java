/*
 * Shows a comic club's home page: club info, join state and a follow button. The work is split
 * between the screen and a controller chosen through the intent. open and openSingle put the club
 * id and the controller class into the intent. onCreate builds that controller with
 * ControllerBuilder, passes it to addActivityLife, and gives it a ViewHandler. Clicks are
 * forwarded to the controller's action methods, and the controller pushes data back through the
 * ViewHandler setters, which write into the views that initView looks up.
 */
package com.evneren.gugu.modules.club.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.controller.ComicClubController;
import com.evneren.gugu.modules.club.model.ClubHomePageData;
import com.evneren.gugu.modules.club.widget.ComicClubIconView;

public class ComicClubActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Casts the context to BaseActivity, so the caller must be one. Any other context throws
	 * ClassCastException. The screen is started for a result with request code 111, and a follow
	 * click sets RESULT_OK for that caller.
	 */
	public static void open(Context c, String club_id) {
		Intent i = new Intent(c, ComicClubActivity.class);
		i.putExtra("clubId", club_id);
        ControllerBuilder.attachControllerToIntent(i, ComicClubController.class);
        ((BaseActivity) c).startActivityForResult(i, 111);
	}
	
	/**
	 * Starts the screen without asking for a result. FLAG_ACTIVITY_CLEAR_TOP makes Android bring
	 * an existing instance of this activity to the top and close the activities above it.
	 */
	public static void openSingle(Context c, String club_id) {
	    Intent i = new Intent(c, ComicClubActivity.class);
        i.putExtra("clubId", club_id);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ControllerBuilder.attachControllerToIntent(i, ComicClubController.class);
        c.startActivity(i);
	}
       
    AbsComicClubActivityController mController;
	private ComicClubIconView mComicClubIconView;
    private SimpleDraweeView clubBg;
    private TextView clubTitle;
    private TextView clubStyle;
    private TextView clubLevel;
    private TextView clubMemberCount;
    private TextView clubIntro;
    private TextView textViewFollow;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club);
        UITools.appOverlayStatusBar(this, true, false);
        // The controller class comes from the intent, attached by open or openSingle. The cast
        // requires that class to extend AbsComicClubActivityController.
        mController = (AbsComicClubActivityController) ControllerBuilder.create(getIntent(), FragmentActivity.class).build(this); 
        addActivityLife(mController);
        // The handler only stores references. Its setters reach view fields that initView assigns
        // on the next line, so they work only after onCreate has finished.
        mController.setIComicClubActivityViewHandler(new ViewHandler());
        initView();
        initListener();
    }
    
    /**
     * Must run after initView, because every field used here is assigned there. Swapping the two
     * calls would throw NullPointerException.
     */
    private void initListener() {
        btnBack.setOnClickListener(this);
        btnMagazine.setOnClickListener(this);
        btnMember.setOnClickListener(this);
        btnHonor.setOnClickListener(this);
        btnJoin.setOnClickListener(this);
        textViewFollow.setOnClickListener(this);
        btnWeibo.setOnClickListener(this);
    }

    /**
     * Declared here but assigned only in initView. Both onClick and the ViewHandler compare
     * against or change these fields.
     */
    private View btnBack;
    private View btnMagazine;
    private View btnMember;
    private View btnHonor;
    private View btnJoin;
    private View btnWeibo;
    private TextView clubJoinText;
    private void initView() {
        btnBack = findViewById(R.id.back);
        btnMagazine = findViewById(R.id.club_magazine);
        btnMember = findViewById(R.id.club_member);
        btnHonor = findViewById(R.id.club_honor);
        btnJoin = findViewById(R.id.club_join);
        btnWeibo = findViewById(R.id.club_weibo);

        mComicClubIconView = (ComicClubIconView) findViewById(R.id.comic_club_icon);
        clubBg = (SimpleDraweeView) findViewById(R.id.comic_club_bg);
        clubTitle = (TextView) findViewById(R.id.comic_club_name);
        clubStyle = (TextView) findViewById(R.id.comic_club_style);
        clubLevel = (TextView) findViewById(R.id.comic_club_level);
        clubMemberCount = (TextView) findViewById(R.id.comic_club_member);
        clubIntro = (TextView) findViewById(R.id.comic_club_intro);
        clubJoinText = (TextView) findViewById(R.id.club_join_wait);
        textViewFollow = (TextView) findViewById(R.id.textViewFollow);
    }

    @Override
    public void onBackPressed() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A685);
        super.onBackPressed();
    };
    
    @Override
	public void onClick(View v) {
   	    // The back button is matched by identity rather than by id, so it reaches the controller's
   	    // onBack and not this activity's onBackPressed. It matches no case in the switch below.
   	    if(v == btnBack){
   	        mController.onBack();
   	    }
		switch (v.getId()) {
		case R.id.textViewFollow:
		    // Unregistered users are sent to the welcome screen, and the controller never sees the
		    // follow click.
		    if (!Settings.isRegistered()) {
                IntentUtil.openWelcome(this, true);
                return;
            }
		    // The result is set before the controller acts, so a caller that used open() receives
		    // RESULT_OK once this screen finishes after a follow click.
		    setResult(Activity.RESULT_OK);
		    mController.onFollow();
			break;
		case R.id.club_member:
			mController.onMamber();
			break;
		case R.id.club_magazine:
		    mController.onMagazine();
			break;
		case R.id.club_honor:
		    mController.onHonor();
			break;
		case R.id.club_join:
		    mController.onJoin();
			break;
		case R.id.club_weibo:
            mController.onWeibo();
            break;
		}
	}
    
    /**
     * Every user action the screen can forward, plus the activity lifecycle callbacks inherited
     * from IActivityLife. A controller must implement all of them.
     */
    public interface IComicClubActivityController extends IActivityLife {
    	void onBack();
    	void onJoin();
    	
    	void onFollow();
    	void onMagazine();
    	void onHonor();
    	void onMamber();
    	void onWeibo();

    	/**
    	 * The only way the controller receives the view side. Until it is called, the controller
    	 * has no handler to draw with.
    	 */
    	void setIComicClubActivityViewHandler(IComicClubActivityViewHandler viewHandler); // 配置视图句柄方法，是一个注册方法
    }
    
    /**
     * The calls going the other way, from controller to view, including the loading-dialog methods
     * inherited from IDialogManager.
     */
    public interface IComicClubActivityViewHandler extends IDialogManager {
        void setLogo(String logo, int spclass);
        void setName(String name);
        void setLevel(String level);
        void setMember(String member, String max_member);
        void setStyle(String style);
        void setDes(String des);
        void setBg(String bg);
        void setJoinState(ClubHomePageData.Status status);
        void setFollow(String hasFollow);
        boolean isFollow();
        void showFollow(String clubID);
    }
    
    /**
     * Keeps the handler in a protected field so subclasses can use it. The field is null until
     * onCreate calls the setter.
     */
    public static abstract class AbsComicClubActivityController extends AbsActivityLife implements IComicClubActivityController{
        protected IComicClubActivityViewHandler viewHandler;

        @Override
        public void setIComicClubActivityViewHandler(IComicClubActivityViewHandler viewHandler) {
            this.viewHandler = viewHandler;
        }
    }
    
    /**
     * 对数据进行渲染
     */
    public class ViewHandler implements IComicClubActivityViewHandler{
        /**
         * Values compared with status.getJoin_permiss_status_id() in setJoinState. Any other
         * value, such as 3, falls to the default branch and shows the status's own name.
         */
        public static final int STATE_NOTHING = 0;
        public static final int STATE_CAN_APPLY = 1;
        public static final int STATE_WAIT = 2;
        public static final int STATE_QUICK_JOIN = 6;
        
        /**
         * Mirrors the last setFollow call and is false until the first one.
         */
        private boolean isFollow;
        
        @Override
        public void setLogo(String logo, int spclass) {
            // The logo URL is normalised by fixImgUrl, then requested from QiniuApi as a 48dp by
            // 48dp image.
            String newLogo = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(logo), ScreenUtil.dpToPx(48), ScreenUtil.dpToPx(48), 90);// 压缩后的logo图片地址
            mComicClubIconView.setData(1, newLogo, spclass);
        }

        @Override
        public void setName(String name) {
            clubTitle.setText(name);
        }

        @Override
        public void setLevel(String level) {
            // For example, "5" becomes "Lv5".
            level = "Lv" + level;
            clubLevel.setText(level);
        }

        @Override
        public void setMember(String member, String max_member) {
            String memberAndMax = member + "/" + max_member;
            // Only the member count is coloured. For example, "12" and "50" give "12/50", with
            // characters 0 to 2 ("12") in color_fb7d83.
            int memberSize = member.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(memberAndMax);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_fb7d83)), 0, memberSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            clubMemberCount.setText(ssb);
        }

        @Override
        public void setStyle(String style) {
            String target = getResources().getString(R.string.comic_club_upgrade_style);
            // The style is inserted into the comic_club_upgrade_style format string through
            // String.format.
            clubStyle.setText(String.format(target, style));
        }

        @Override
        public void setDes(String des) {
            clubIntro.setText(des);
        }

        @Override
        public void setBg(String bg) {
            // The background is requested at full screen width and height. setAutoPlayAnimations
            // makes Fresco start animated images as soon as they load.
            String backgroundImg = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(bg), ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels(), 90);
            Uri uri = Uri.parse(backgroundImg);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            clubBg.setController(controller);
            
        }

        @Override
        public void setJoinState(ClubHomePageData.Status status) {
            // STATE_NOTHING hides the whole join button. Every other state shows it, and the
            // default branch puts the status name from the server on the label.
            switch (status.getJoin_permiss_status_id()) {
            case STATE_NOTHING:
                btnJoin.setVisibility(View.GONE);
                break;
            case STATE_CAN_APPLY :
                btnJoin.setVisibility(View.VISIBLE);
                clubJoinText.setVisibility(View.GONE);
                String canStr = getResources().getString(R.string.activity_club_can_apply);
                clubJoinText.setText(canStr);
                break;
            case STATE_WAIT : // 等待中
                btnJoin.setVisibility(View.VISIBLE);
                String waitStr = getResources().getString(R.string.activity_club_join_hint);
                clubJoinText.setText(waitStr);
                break;
            case STATE_QUICK_JOIN :
                btnJoin.setVisibility(View.VISIBLE);
                String commitString = getResources().getString(R.string.comic_club_guide_permission_no_review);
                clubJoinText.setText(commitString);
                break;
            default :
                btnJoin.setVisibility(View.VISIBLE);
                clubJoinText.setText(status.getName());
                break;
            }
        }

        /**
         * The loading-dialog methods do nothing, so the controller's dialog requests have no
         * visible effect on this screen.
         */
        @Override
        public void showLoadingDialog() {}

        @Override
        public void showLoadingDialog(String msg, boolean isCancelable) {}

        @Override
        public void showLoadingDialog(String msg, boolean isCancelable, boolean isUsingTimer) {}

        @Override
        public void dismissLoadingDialog() {}

        @Override
        public void setFollow(String hasFollow) {
            // Only the exact string "0" means not following. Any other value, including null, sets
            // isFollow to true and shows the cancel text.
            if ("0".equals(hasFollow)) {
                isFollow = false;
                textViewFollow.setText(R.string.gugu_ma_item_follow);
            } else {
                isFollow = true;
                textViewFollow.setText(R.string.gugu_haa_follow_cancle);
            }
        }

        @Override
        public boolean isFollow() {
            return isFollow;
        }

        @Override
        public void showFollow(String clubID) {
            // The button is hidden when the club shown is the user's own club from Settings.
            // INVISIBLE keeps its space in the layout.
            if (Settings.getComicClubId().equals(clubID)) {
                textViewFollow.setVisibility(View.INVISIBLE);
            } else {
                textViewFollow.setVisibility(View.VISIBLE);
            }
        }
    }
}
