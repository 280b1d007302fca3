/*
 * Shows the upgrade options and benefits for the user's club in a four-column grid, with a
 * presenter supplying all data. onCreate sets up the views, registers three item types with one
 * adapter and asks the presenter to refresh. The presenter then calls back through setClubInfo,
 * resetData, showUpdateDialog and notifyData. Upgrade rows and a single title row fill the full
 * width, while benefit entries take one column each. Callers open the screen with open and read
 * the returned upgrade in their result handling through handleChooseOnResult, which works because
 * the request code is shared.
 */
package com.evneren.gugu.module.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.club.BenefitList;
import com.evneren.gugu.data.model.club.ComicClubUpgrade;
import com.evneren.gugu.module.club.contract.ComicClubUpdateActivityContract;
import com.evneren.gugu.module.club.presenter.ComicClubUpdateActivityPresenter;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;

import java.util.List;

public class ComicClubUpdateActivity extends MvpActivity<ComicClubUpdateActivityPresenter> implements ComicClubUpdateActivityContract.View {

    private SimpleDraweeView ivBg;
    private OldBackTitleBar backTitleBar;
    private SimpleDraweeView ivIcon;
    private TextView tvLevel;
    private TextView tvClubName;
    private RecyclerView rvUpdateList;

    private HeadFootRecyclerAdapter adapter;
    private HtmlStringBuilder builder;

    /**
     * open and handleChooseOnResult both use this code, so a result only counts as this screen's
     * when the codes match.
     */
    private static final int REQUEST_CODE = 101;

    public static void open(Context context) {
        IntentUtil.startActivityForResult(context,
                ComicClubUpdateActivity.class, REQUEST_CODE, null);
    }

    /**
     * Returns true and calls back only when the request code matches, the result is RESULT_OK, an
     * intent is present and its "extra_data" is a ComicClubUpgrade. In every other case it returns
     * false without calling back, including when the callback is null.
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent result, OnResultCallback<ComicClubUpgrade> callback) {
        if (callback == null) {
            return false;
        }
        // RESULT_OK is the value set in onBackPressed.
        if ((requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) && result != null) {
            // A missing extra is null, and null fails the instanceof test, so an empty result is
            // rejected here.
            if (result.getParcelableExtra("extra_data") instanceof ComicClubUpgrade) {
                callback.onResult((ComicClubUpgrade) result.getParcelableExtra("extra_data"));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_update);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        initView();
        // The single builder is shared by showUpdateDialog and by the button of every upgrade row.
        // Each user clears it first, so text from one use never carries into the next.
        builder = new HtmlStringBuilder();
        getPresenter().refresh();
    }

    @Override
    protected
    @NonNull
    ComicClubUpdateActivityPresenter createPresenter() {
        return new ComicClubUpdateActivityPresenter(this);
    }

    private void initView() {
        ivBg = (SimpleDraweeView) findViewById(R.id.iv_bg);
        backTitleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        ivIcon = (SimpleDraweeView) findViewById(R.id.iv_icon);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvClubName = (TextView) findViewById(R.id.tv_club_name);
        rvUpdateList = (RecyclerView) findViewById(R.id.rv_list);
        //默认都设置为背景
        backTitleBar.setBackgroundAlpha(1);
        // The adapter picks a register by the class of each data item. Upgrades, the title
        // placeholder and benefits each get their own layout.
        adapter = new HeadFootRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<ComicClubUpgrade>(R.layout.item_comic_club_update) {

            @Override
            public Class<? extends ComicClubUpgrade> getDataClass() {
                return ComicClubUpgrade.class;
            }

            @Override
            public BaseRecyclerHolder<ComicClubUpgrade> onCreateHolder(View view, int viewType) {
                return new ComicClubUpdateItemHolder(view, viewType);
            }
        });
        adapter.addRegister(new AbsSingleRecyclerRegister<PlaceHolderData>(R.layout.item_comic_club_update_title) {

            @Override
            public Class getDataClass() {
                return PlaceHolderData.class;
            }
        });
        adapter.addRegister(new AbsSingleRecyclerRegister<BenefitList>(R.layout.item_comic_club_update_benefit) {

            @Override
            public Class getDataClass() {
                return BenefitList.class;
            }

            @Override
            public BaseRecyclerHolder<BenefitList> onCreateHolder(View view, int viewType) {
                return new ComicClubUpdateBenefitViewHolder(view, viewType);
            }
        });

        // A retry from the failure state switches back to the loading state before refreshing
        // again.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                showLoading();
                getPresenter().refresh();
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // Any item that is not a BenefitList takes all 4 spans, and this includes a null item at a
        // position with no data. A BenefitList takes 1 span. For example, 6 benefits fill one row
        // of 4 and then a row of 2.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object object = adapter.getDataByPosition(position);
                if (object instanceof ComicClubUpgrade || object instanceof PlaceHolderData
                        || !(object instanceof BenefitList)) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        rvUpdateList.setLayoutManager(gridLayoutManager);
        rvUpdateList.setAdapter(adapter);
        rvUpdateList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void setClubInfo(String clubUrl, String comicClubUrl, int level, String clubName) {
        // The background is cropped to the screen width in dp by 168, and the icon is cropped to
        // 60 by 60.
        ivBg.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(clubUrl, DisplayUtils.getWidthDp(), 168));
        ivIcon.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(comicClubUrl, 60, 60));
        setLevel(level);
        tvClubName.setText(clubName);
    }

    /**
     * A level of 0 or below hides the label with INVISIBLE, so it still keeps its space in the
     * layout, and its text is set anyway.
     */
    private void setLevel(int level) {
        tvLevel.setVisibility(level > 0 ? View.VISIBLE : View.INVISIBLE);
        tvLevel.setText("LV" + level);
    }

    @Override
    public void resetData(List<ComicClubUpgrade> updateList, List<BenefitList> benefitLists) {
        adapter.clearData();
        if (updateList != null && updateList.size() > 0) {
            adapter.addDataList(updateList);
        }
        if (benefitLists != null && benefitLists.size() > 0) {
            adapter.addData(new PlaceHolderData(0));
            adapter.addDataList(benefitLists);
        }
        adapter.notifyDataSetChanged();
        closeLoading();
    }

    @Override
    public void notifyData(int position, int level) {
        AnalyticsUtil.trackEvent("jy334", "level", String.valueOf(level));

        setLevel(level);
        adapter.removeData(adapter.getData().get(position));
        adapter.notifyDataSetChanged();
        ToastUtils.show(R.string.comic_club_upgrade_tab_scale_buy_success);
    }

    @Override
    public void showLoading() {
        // The loading and failure states both use the adapter's empty view and differ only in the
        // first argument. closeLoading cancels whichever of them is showing.
        adapter.setEmpty(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        adapter.cancelEmpty();
    }

    @Override
    public void showLoadingFail() {
        adapter.setEmpty(1, 0, 0);
    }

    @Override
    public void showUpdateDialog(int type, int price, int level, CommonDialog.ICommonDialogCallback callback) {
        builder.clear();
        int i = getIconRes(type);
        builder.appendStr(getString(R.string.comic_club_upgrade_dialog_title_a))
                .appendSpace().appendDrawable(i).appendColorStr("#fc6970", String.valueOf(price))
                .appendSpace().appendStr(getString(R.string.comic_club_upgrade_dialog_title_b, level)).build();
        CommonDialog.setView(this, builder, getString(R.string.comic_club_upgrade_dialog_btn_enter), getString(R.string.cancel), callback);
    }

    @Override
    public HeadFootRecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only type 1 maps to the diamond. Every other value, including 0 and unknown types, shows the
     * coin.
     */
    private int getIconRes(int type) {
        return type == 1 ? R.drawable.icon_diamond_28 : R.drawable.icon_coin_28;
    }

    /**
     * setResult must come before super.onBackPressed, which finishes the activity; a result set
     * later would not reach the caller. If the presenter has no upgrade, the extra is null and
     * handleChooseOnResult returns false.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_data", getPresenter().getComicClubUpgrade());
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * The holder is a non-static inner class because it uses the activity's shared builder, its
     * presenter and its getString.
     */
    private class ComicClubUpdateItemHolder extends BaseRecyclerHolder<ComicClubUpgrade> implements View.OnClickListener {

        private TextView tvLevel;
        private TextView tvMemberCount;
        private TextView tvUpdate;

        public ComicClubUpdateItemHolder(View itemView, int viewType) {
            super(itemView, viewType);
            tvLevel = (TextView) getView(R.id.tv_item_level);
            tvMemberCount = (TextView) getView(R.id.tv_member_count);
            tvUpdate = (TextView) getView(R.id.tv_update);
        }

        @Override
        public void setData(ComicClubUpgrade data) {
            super.setData(data);
            setLevel(data);
            // The member-count text is formatted with the row's club level and its member number.
            tvMemberCount.setText(getString(R.string.comic_club_upgrade_item_member_count, data.getClub_level(), data.getMember_num()));
            setBtn(data);
        }

        private void setBtn(ComicClubUpgrade data) {
            builder.clear();
            // A currency of 1 shows the diamond, and any other value shows the coin.
            int i = data.getCurrency() == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24;
            tvUpdate.setText(builder.appendColorStr("#fc6970", getString(R.string.comic_club_upgrade_item_update)).appendSpace().appendDrawable(i).appendSpace().appendStr(String.valueOf(data.getPrice())).build());
            tvUpdate.setOnClickListener(this);
        }

        private void setLevel(ComicClubUpgrade data) {
            tvLevel.setText("LV" + data.getClub_level());
            // The border color must be a color string that Color.parseColor accepts, or binding
            // throws.
            tvLevel.setTextColor(Color.parseColor(data.getBorder_color()));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_update:
                    // getAdapterPosition returns -1 while the row is being removed or laid out, so
                    // clicks at that moment are ignored.
                    if (getAdapterPosition() >= 0) {
                        getPresenter().onClickUpdate(getAdapterPosition());
                    }
                    break;
            }
        }
    }

    public class ComicClubUpdateBenefitViewHolder extends BaseRecyclerHolder<BenefitList> {

        private SimpleDraweeView ivImg;
        private TextView tvDesc;

        public ComicClubUpdateBenefitViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            ivImg = (SimpleDraweeView) getView(R.id.iv_img);
            tvDesc = (TextView) getView(R.id.tv_desc);
        }

        @Override
        public void setData(BenefitList data) {
            super.setData(data);
            // The title image is requested at 45 by 45.
            ivImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 45, 45));
            tvDesc.setText(data.getTitle());
        }
    }

    @Override
    public String getPageName() {
        return "4hystzystsj";
    }
}
