/*
 * Shows club styles as cards in a horizontally paged, zooming carousel and lets the user switch to
 * the card in focus. The presenter loads the list and calls resetData, which scrolls to the card
 * whose is_use is 1. Page changes from the layout manager update the data field and the button
 * through changeBtn, and the button hands data back to the presenter. The scale field, computed in
 * onCreate before any holder exists, sizes every card. openForResult and handleChooseOnResult let
 * a caller start this screen and read a background URL from user settings when it returns.
 */
package com.evneren.gugu.module.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.layoutmanager.ScrollZoomLayoutManager;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ComicClubUpgrade;
import com.evneren.gugu.module.club.presenter.ChangeClubStyleActivityPresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rouchuan.customlayoutmanager.CenterScrollListener;
import rouchuan.customlayoutmanager.ViewPagerLayoutManager;

public class ChangeClubStyleActivity extends MvpActivity<ChangeClubStyleActivityPresenter> implements ChangeClubStyleActivityPresenter.View {
    /**
     * Shared by openForResult and handleChooseOnResult, so both must keep the same value for the
     * result check to match.
     */
    private static final int REQUEST_CODE = 10001;
    private ComicLoadingWidget loading;
    private float scale;
    private TextActionTitleBar backTitleBar;
    private RecyclerView rvList;
    private TextView tvMore;
    private TextView tvBtn;
    private BaseRecyclerAdapter adapter;
    /**
     * The card in focus. Only onPageSelected sets it, because resetData updates the button without
     * touching this field.
     */
    private ComicClubUpgrade data;

    public static void openForResult(Context context) {
        IntentUtil.startActivityForResult(context, ChangeClubStyleActivity.class, REQUEST_CODE, null);
    }

    /**
     * Returns true only when the request code matches, the result is RESULT_OK and the URL stored
     * under the settings key is non-empty. The Intent argument is never read, and a null callback
     * returns false before settings are read.
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<String> resultCallback) {
        if (resultCallback == null) {
            return false;
        }
        String imgUrl = SettingsManagement.user().getString("keyClubBgUrl");
        if ((requestCode == REQUEST_CODE && resultCode == RESULT_OK) && !TextUtils.isEmpty(imgUrl)) {
            resultCallback.onResult(imgUrl);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_club_style);
        backTitleBar = findViewById(R.id.titleBar);
        rvList = findViewById(R.id.rv_list);
        tvMore = findViewById(R.id.tv_more);
        tvBtn = findViewById(R.id.tv_btn);
        loading = findViewById(R.id.loading);
        // Retry from the loading widget repeats the same refresh that onCreate starts.
        loading.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().refresh();
            }
        });

        // A tap on the outer container closes the screen.
        findView(R.id.ll_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Scale the 370dp card so it fits the space left beside the status bar and the 211dp of fixed UI
        scale = (ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getResources()) - ScreenUtil.dpToPx(211)) * 0.83f / ScreenUtil.dpToPx(370);

        adapter = new EmptyRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<ComicClubUpgrade>(R.layout.item_change_club_style) {

            @Override
            public Class getDataClass() {
                return ComicClubUpgrade.class;
            }

            @Override
            public BaseRecyclerHolder<ComicClubUpgrade> onCreateHolder(View view, int viewType) {
                return new ChangeClubStyleViewHolder(view, viewType);
            }
        });

        // The overridden onLayoutChildren only calls super, so layout is unchanged from
        // ScrollZoomLayoutManager.
        ScrollZoomLayoutManager layoutManager = new ScrollZoomLayoutManager(ScreenUtil.dpToPx(15f), 1.2f) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
            }
        };
        layoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Object obj = adapter.getDataByPosition(position);
                // Only ComicClubUpgrade items change the selection, and any other object at that
                // position is ignored.
                if (obj instanceof ComicClubUpgrade) {
                    data = (ComicClubUpgrade) obj;
                    changeBtn(data);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rvList.addOnScrollListener(new CenterScrollListener());
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(adapter);

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().onClickMore();
            }
        });
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing while data is null, which lasts until a page has been selected.
                if (data != null) {
                    getPresenter().onClickChange(data);
                }
            }
        });

        // An alpha of 0 gives a title bar background alpha of 0, because updateTitleBar multiplies
        // by 255.
        updateTitleBar(0f);
        getPresenter().refresh();
    }

    @NonNull
    @Override
    protected ChangeClubStyleActivityPresenter createPresenter() {
        return new ChangeClubStyleActivityPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Delegates the check to ComicClubShopActivity's handler. When its callback fires, an
        // event is posted and the list is reloaded.
        ComicClubShopActivity.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String imgUrl) {
                EventBus.getDefault().post(new CommonEvent(15));
                getPresenter().refresh();
            }
        });
    }

    @Override
    public void resetData(List<ComicClubUpgrade> data) {
        adapter.clearData();
        adapter.addDataList(data);
        adapter.notifyDataSetChanged();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIs_use() == 1) {
                rvList.smoothScrollToPosition(i);
                changeBtn(data.get(i));
                break;
            }
        }
    }

    @Override
    public void changeBtn(ComicClubUpgrade data) {
        if (data != null) {
            boolean isClick = true;
            int string = R.string.activity_change_club_style_btn_change;
            if (data.getIs_use() == 1) {
                isClick = false;
                string = R.string.activity_change_club_style_btn_use;
            }
            tvBtn.setText(string);
            tvBtn.setClickable(isClick);
            tvBtn.setEnabled(isClick);
        }
    }

    private class ChangeClubStyleViewHolder extends BaseRecyclerHolder<ComicClubUpgrade> {
        private SimpleDraweeView sdvImg;
        private TextView tvTitle;
        private int width;
        private int height;
        private int titleH;

        /**
         * Sizes come from scale, so every holder gets the same size. For example, if 370dp times
         * scale is 740 px, then width is 416 and titleH is (int)(416 × 49.8 / 208) = (int)99.6 =
         * 99.
         */
        public ChangeClubStyleViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            height = (int) (ScreenUtil.dpToPx(370) * scale);
            width = (int) (height * 0.56216216f);
            titleH = (int) (width * 49.8f / 208);
            sdvImg = getView(R.id.iv_img);
            tvTitle = getView(R.id.tv_title);
        }

        @Override
        public void setData(ComicClubUpgrade data) {
            super.setData(data);
            // Layout params are set again on every bind, so a recycled view always takes these
            // sizes.
            itemView.getLayoutParams().width = width;
            itemView.getLayoutParams().height = height;
            sdvImg.getLayoutParams().width = width;
            sdvImg.getLayoutParams().height = height;
            tvTitle.getLayoutParams().width = width;
            tvTitle.getLayoutParams().height = titleH;

            // The image is requested at half the card size, 208×370 in the example above.
            sdvImg.setImageURI(TPUtil.parseImg(data.getImg_small(), (int) (width / 2f), (int) (height / 2f)));
            tvTitle.setText(data.getName());
        }
    }

    private void updateTitleBar(float alpha) {
        // The status bar color is set with 204 and black regardless of the alpha argument, and
        // only the title bar background follows alpha, which is scaled from 0–1 to 0–255.
        UITools.setStatusBarColor(this, 204, ContextCompat.getColor(this, R.color.color_000000));
        backTitleBar.setBackgroundAlpha((int) (255 * alpha));
        backTitleBar.setBackIconResource(R.drawable.common_nav_btn_back_nor);
    }

    @Override
    public void showLoading() {
        // The loading widget takes code 0 here, 1 in showLoadingFail and 2 in showLoadEmpty.
        loading.setVisibility(View.VISIBLE);
        loading.setComicLoading(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingFail() {
        loading.setVisibility(View.VISIBLE);
        loading.setComicLoading(1, 0, 0);
    }

    @Override
    public void showLoadEmpty() {
        loading.setVisibility(View.VISIBLE);
        loading.setComicLoading(2, 0, 0);
    }

    @Override
    public BaseRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public String getPageName() {
        // A fixed page identifier returned unchanged.
        return "4hystzyfg";
    }
}
