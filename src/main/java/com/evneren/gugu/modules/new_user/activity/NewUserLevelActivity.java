/*
 * Shows the user's level page, with the current phase and level, progress toward the next level, a
 * description image and a VIP area. onStart calls initData, which shows the loading state and
 * requests the my_grade API. On success it shows the content and initViewData fills the views; on
 * failure it shows the error state, whose retry button calls initData again. The phase picks an
 * index into four parallel 8-entry resource tables. For VIP users a Handler loop cycles a text
 * line until onStop removes its pending message.
 */
package com.evneren.gugu.modules.new_user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_user.val.MyGradeBean;
import com.evneren.gugu.modules.shop_package.StrokeTextView;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewUserLevelActivity extends BaseActivity implements View.OnClickListener {

    //跑马灯自滚
    private static final int INT_MSG_AUTO_SCROLL = 1001;
    // 滚动速率
    private static final long LONG_DEFAULT_DELAY_TIME = 500;

    /**
     * Delay in milliseconds between marquee steps; the handler re-posts itself with this value
     * each time it runs.
     */
    private long delayTime = LONG_DEFAULT_DELAY_TIME;

    /**
     * Indexed together with ARRAY_LEVEL_ICON, ARRAY_SOLID_LEVEL_ICON and ARRAY_TEXT_COLOR through
     * getArrayPositionByPhase, which can return up to ARRAY_PHASE_ICON.length - 1. Those arrays
     * must be at least as long as this one, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] ARRAY_PHASE_ICON = {
            R.drawable.icon_p1,
            R.drawable.icon_p2,
            R.drawable.icon_p3,
            R.drawable.icon_p4,
            R.drawable.icon_p5,
            R.drawable.icon_p6,
            R.drawable.icon_p7,
            R.drawable.icon_p8};

    private static final int[] ARRAY_LEVEL_ICON = {
            R.drawable.icon_font_1,
            R.drawable.icon_font_2,
            R.drawable.icon_font_3,
            R.drawable.icon_font_4,
            R.drawable.icon_font_5,
            R.drawable.icon_font_6,
            R.drawable.icon_font_7,
            R.drawable.icon_font_8};

    private static final int[] ARRAY_SOLID_LEVEL_ICON = {
            R.drawable.icon_font_v1,
            R.drawable.icon_font_v2,
            R.drawable.icon_font_v3,
            R.drawable.icon_font_v4,
            R.drawable.icon_font_v5,
            R.drawable.icon_font_v6,
            R.drawable.icon_font_v7,
            R.drawable.icon_font_v8};

    private static final int[] ARRAY_TEXT_COLOR = {
            R.color.color_5386de,
            R.color.color_b8c654,
            R.color.color_3cbc82,
            R.color.color_ed931d,
            R.color.color_ef7959,
            R.color.color_e85f76,
            R.color.color_ea3f70,
            R.color.color_a155a3};

    /**
     * Cycled by the marquee handler through textPosition modulo this array's length, so entries
     * can be added without changing the handler.
     */
    private static final int[] ARRAY_TEXT = {
            // VIP_0
            R.string.new_user_level_vip_0,
            // VIP_1
            R.string.new_user_level_vip_1,
            // VIP_2
            R.string.new_user_level_vip_2,
            // VIP_3
            R.string.new_user_level_vip_3};

    private OldBackTitleBar backTitleBar;
    private StrokeTextView stvLevel;
    private ImageView ivPhaseLevel;
    private ImageView ivCurrentLevelImg;
    private TextView tvNextLevel;
    private TextView tvNextExp;
    private TextView tvStartLevel;
    private TextView tvEndLevel;
    private TextView tvBuyVip;
    private TextView tvDot;
    private TextView tvVip;
    private ProgressBar pbExp;
    private SimpleDraweeView sdvImg;
    private View includeProgress;
    private View flDescImg;
    private View llTop;
    private View llProgress;
    private View flVipDesc;
    private View llProgressText;
    private View flVip;
    private View flNor;

    /**
     * Marquee counter. It is never reset, so after a reload the cycle resumes where it stopped,
     * not at the first entry.
     */
    private int textPosition;
    private ComicLoadingWidget clwLoading;

    /**
     * 启动
     * @param context
     */
    public static void open(Context context){
        context.startActivity(new Intent(context, NewUserLevelActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_level);
        backTitleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        stvLevel = (StrokeTextView) findViewById(R.id.stv_level);
        ivPhaseLevel = (ImageView) findViewById(R.id.iv_phase_level_img);
        ivCurrentLevelImg = (ImageView) findViewById(R.id.iv_cur_level_img);
        tvNextLevel = (TextView) findViewById(R.id.tv_next_level);
        tvNextExp = (TextView) findViewById(R.id.tv_next_level_exp);
        tvStartLevel = (TextView) findViewById(R.id.tv_start_level);
        tvEndLevel = (TextView) findViewById(R.id.tv_end_level);
        tvBuyVip = (TextView) findViewById(R.id.tv_buy_vip);
        tvDot = (TextView) findViewById(R.id.tv_dot);
        tvVip = (TextView) findViewById(R.id.tv_vip);
        pbExp = (ProgressBar) findViewById(R.id.pb_exp);
        sdvImg = (SimpleDraweeView) findViewById(R.id.sdv_desc_image);
        includeProgress = findViewById(R.id.include_progress);
        flDescImg = findViewById(R.id.fl_desc_image);
        llTop = findViewById(R.id.ll_top);
        llProgress = findViewById(R.id.ll_progress);
        flVipDesc = findViewById(R.id.fl_vip_desc);
        llProgressText = findViewById(R.id.ll_progress_text);
        flVip = findViewById(R.id.fl_vip);
        flNor = findViewById(R.id.fl_nor);
        clwLoading = (ComicLoadingWidget) findViewById(R.id.clw_loading);

        // All views are bound above before this listener is set, because the retry path rebuilds
        // the layout through initViewLayout.
        clwLoading.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                initData();
            }
        });
    }

    /**
     * 页面状态初始化
     * @param loadStatus (0:正在加载;1:加载失败;99:加载成功)
     */
    private void initViewLayout(int loadStatus){
        // States 0 and 1 differ only in the first argument passed to setComicLoading. Any value
        // other than 0, 1 or 99 leaves the views unchanged.
        switch (loadStatus){
            case 1:
                // 加载失败
                backTitleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
                llTop.setBackgroundColor(getResources().getColor(R.color.color_f2f2f2));
                includeProgress.setVisibility(View.GONE);
                flDescImg.setVisibility(View.GONE);
                flVipDesc.setVisibility(View.GONE);
                clwLoading.setVisibility(View.VISIBLE);
                // Stretches the loading widget to the full screen height so it covers the hidden
                // content while loading or after an error.
                clwLoading.getLayoutParams().height = ScreenUtil.getHeightPixels();
                clwLoading.setComicLoading(1, 0, 0);
                break;
            case 0:
                // 正在加载
                backTitleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
                llTop.setBackgroundColor(getResources().getColor(R.color.color_f2f2f2));
                includeProgress.setVisibility(View.GONE);
                flDescImg.setVisibility(View.GONE);
                clwLoading.setVisibility(View.VISIBLE);
                flVipDesc.setVisibility(View.GONE);
                clwLoading.getLayoutParams().height = ScreenUtil.getHeightPixels();
                clwLoading.setComicLoading(0, 0, 0);
                break;
            // Only this state restores the top background drawable and shows the progress,
            // description and VIP sections that states 0 and 1 hide.
            case 99:
                // 加载成功
                backTitleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
                llTop.setBackgroundResource(R.drawable.bg_user_level_top);
                clwLoading.setVisibility(View.GONE);
                flVipDesc.setVisibility(View.VISIBLE);
                includeProgress.setVisibility(View.VISIBLE);
                flDescImg.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means VipPrice events reload the page only
        // while it is visible. initData also runs on every start, so returning to the page fetches
        // fresh data.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Stops the marquee loop. Without this, the handler would keep re-posting itself every
        // delayTime while the page is stopped.
        handler.removeMessages(INT_MSG_AUTO_SCROLL);
    }

    /**
     * Any VipPrice posted while the page is started triggers a full reload, which can switch the
     * view between its VIP and non-VIP sections.
     */
    @Subscribe
    public void onVipResultEvent(VipPrice event){
        initData();
    }

    @Override
    public void onClick(View v) {
        // The listener is attached only in the non-VIP branch of initViewData, so this branch runs
        // only after a non-VIP response.
        if(v==tvBuyVip){
            BuyVipDialogFragment.show(getSupportFragmentManager());
        }
    }

    //初始化数据
    private void initData() {
        initViewLayout(0);
        // The content layout is shown before initViewData runs, so the views become visible and
        // are then filled in the same callback.
        Request.build("?m=Api&c=UserExtend&a=my_grade").sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult response) {
                MyGradeBean myGradeBean = response.getSuccess(MyGradeBean.class);
                initViewLayout(99);
                initViewData(myGradeBean);
            }

            @Override
            protected void onFail(Exception ex, String message) {
                initViewLayout(1);
            }
        });
    }

    // 给控件赋值
    private void initViewData(MyGradeBean myGradeBean){
        final UserLevel userLevel = myGradeBean.getUserLevel();
        // Example: phase 3 gives index 2, and phase 0 or a negative value gives index 0.
        int indexPosition = getArrayPositionByPhase(userLevel.getPhase());

        UserLevel start = myGradeBean.getStart();
        UserLevel end = myGradeBean.getEnd();
        // When start and end are identical, the user is treated as being at the top level, and the
        // last entry of every table is used whatever the reported phase.
        if(checkLastPhase(start, end)) indexPosition = ARRAY_PHASE_ICON.length - 1;

        ivPhaseLevel.setImageResource(ARRAY_PHASE_ICON[indexPosition]);
        ivCurrentLevelImg.setImageResource(ARRAY_LEVEL_ICON[indexPosition]);
        stvLevel.setOutLineColor(ARRAY_TEXT_COLOR[indexPosition]);
        stvLevel.setText(String.valueOf(userLevel.getTotal_level()));
        stvLevel.setStrokeText();
        // Equal total levels mean there is no next level to reach, so the progress row and its
        // labels are hidden. INVISIBLE keeps their space in the layout.
        if(start.getTotal_level() == end.getTotal_level()){
            llProgressText.setVisibility(View.INVISIBLE);
            llProgress.setVisibility(View.INVISIBLE);
        } else {
            llProgressText.setVisibility(View.VISIBLE);
            llProgress.setVisibility(View.VISIBLE);

            setLevelText(tvNextLevel, end);
            // Shows the experience still needed. Example: end exp 300 and current exp 180 give
            // 120.
            tvNextExp.setText(getString(R.string.new_user_level_offset_exp, end.getExp()-userLevel.getExp()));

            setLevelText(tvStartLevel, start);
            setLevelText(tvEndLevel, end);
            // The bar is measured relative to the start of the current level. Example: start 100,
            // end 300 and current 180 give max 200 and progress 80.
            pbExp.setMax(end.getExp()-start.getExp());
            pbExp.setProgress(userLevel.getExp()-start.getExp());
        }
        // The image is sized to the screen width minus twice prestige_padding. Its height is set
        // later, when the listener learns the loaded image's real size.
        setControllerListener(sdvImg, Uri.parse(QiniuUtil.fixQiniuServerUrl(myGradeBean.getLevel_desc())), ScreenUtil.getWidthPixels() - getResources().getDimensionPixelOffset(R.dimen.prestige_padding) * 2);

        if(myGradeBean.getIs_vip()==1){
            flVip.setVisibility(View.VISIBLE);
            flNor.setVisibility(View.GONE);
            tvVip.setText(R.string.new_user_level_vip);
            tvDot.setText(R.string.new_user_level_vip_0);
            // 跑马灯
            handler.removeMessages(INT_MSG_AUTO_SCROLL);
            // Removing pending messages first keeps repeated initData calls (start, retry, event)
            // from running two marquee loops at once. The zero delay starts the first step at
            // once.
            handler.sendEmptyMessageDelayed(INT_MSG_AUTO_SCROLL, 0);
        } else {
            flNor.setVisibility(View.VISIBLE);
            flVip.setVisibility(View.GONE);
            // The buy button responds only in this branch; for VIP users it has no click listener.
            tvBuyVip.setOnClickListener(this);
        }
    }

    // 根据每个阶级获得坐标
    private int getArrayPositionByPhase(int phase){
        // Converts a 1-based phase into a 0-based index and clamps out-of-range values. Example:
        // phase 8 gives 7, phase 12 gives 7, and phases 0 and 1 both give 0.
        if(phase <= 0) phase = 0;
        else if(phase > ARRAY_PHASE_ICON.length) phase = ARRAY_PHASE_ICON.length - 1;
        else phase = phase - 1;
        return phase;
    }

    // 检查是否在顶级了
    private boolean checkLastPhase(UserLevel start, UserLevel end) {
        // All three fields must match; a response whose start and end differ only in exp does not
        // count as the last phase.
        return (start.getPhase() == end.getPhase()) && (start.getTotal_level() == end.getTotal_level()) && (start.getExp() == end.getExp());
    }

    private Spanned levelSub(int level){
        // Wraps the number in a sub tag so the level is drawn as subscript text next to the icon.
        return  Html.fromHtml("<sub>" + level + "</sub>");
    }

    private void setLevelText(TextView tv, UserLevel level){
        // The icon and the text color are looked up with the same index, so both always come from
        // the same phase.
        Drawable drawable = getResources().getDrawable(ARRAY_SOLID_LEVEL_ICON[getArrayPositionByPhase(level.getPhase())]);
        // setCompoundDrawables draws a drawable only with its bounds set, so the intrinsic size is
        // applied here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setTextColor(getResources().getColor(ARRAY_TEXT_COLOR[getArrayPositionByPhase(level.getPhase())]));
        tv.setText(levelSub(level.getTotal_level()));
    }

    // 等级说明图片动态设置宽高
    private void setControllerListener(final SimpleDraweeView simpleDraweeView, Uri uri, final int imageWidth) {
        // Resizes the view once the image has loaded so the image keeps its aspect ratio at the
        // target width.
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (imageInfo == null) return;
                int imageHeight = imageInfo.getHeight();
                int imageRealWidth = imageInfo.getWidth();
                ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
                layoutParams.width = imageWidth;
                // Height is scaled by the image's own aspect ratio. Example: target width 1000 and
                // an image 500 wide by 250 high give a height of 500.
                layoutParams.height = (int) ((float) (imageWidth * imageHeight) / imageRealWidth);
                simpleDraweeView.setLayoutParams(layoutParams);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                CreateUtils.trace("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                CreateUtils.trace(NewUserLevelActivity.this, "onFailure() ");
                throwable.printStackTrace();
                Drawable drawable = getResources().getDrawable(R.drawable.pic_level_big);
                ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
                // The fallback width is the screen width minus 8dp on each side, which does not
                // use the prestige_padding width used for successful loads.
                layoutParams.width = ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(8f)*2;
                // The height follows the local fallback drawable's proportions, using its minimum
                // height over its intrinsic width. Integer division truncates any fractional
                // pixel.
                layoutParams.height = layoutParams.width * drawable.getMinimumHeight() / drawable.getIntrinsicWidth();
                simpleDraweeView.setLayoutParams(layoutParams);
                simpleDraweeView.setImageURI(TPUtil.getDrawableResUri(R.drawable.pic_level_big));
            }
        };
        // Passing the old controller lets Fresco reuse it when a reload points the same view at a
        // new URI.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(controllerListener)
                .setUri(uri);
        DraweeController controller = builder.build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Each pass shows the next marquee string and re-posts itself after delayTime. The loop runs
     * until removeMessages is called in onStop or before it is restarted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INT_MSG_AUTO_SCROLL:
                    if (tvDot != null) {
                        // Example: with four entries, textPosition 5 shows entry 1. The null check
                        // only guards the text update; the counter and the re-post continue either
                        // way.
                        tvDot.setText(ARRAY_TEXT[textPosition%ARRAY_TEXT.length]);
                    }
                    textPosition++;
                    sendEmptyMessageDelayed(INT_MSG_AUTO_SCROLL, delayTime);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public String getPageName() {
        return "5dj";
    }
}
