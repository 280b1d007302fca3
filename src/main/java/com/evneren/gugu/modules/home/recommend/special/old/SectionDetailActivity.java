/*
 * Shows one section's detail: a header row with the section's title, intro and blurred cover, then
 * a paged list of its groups, each opening ComicSerialsActivity when tapped. The section id
 * arrives as an intent extra. api() sends the info request, and only when that succeeds is the
 * header inserted at position 0 and the first group page requested, so group rows always follow
 * the header. Later pages load when scrolling stops at the end while canLoadMore is true.
 * Scrolling also fades in the title bar and status bar as the header leaves view, and the share
 * button works only once the section has loaded.
 */
package com.evneren.gugu.modules.home.recommend.special.old;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.home.model.Section;
import com.evneren.gugu.modules.home.model.SectionGroup;
import com.evneren.lib.app.widget.StatusBarUtil;

import java.util.List;

public class SectionDetailActivity extends BaseActivity implements OnShareResultListener {


    /**
     * Both actions are query strings given to the request builders: section_info is parsed as one
     * Section, and section_group is parsed from its paged "group_list".
     */
    private static final String ACTION_SECTION_INFO = "?m=Api&c=Comic&a=section_info";
    private static final String ACTION_SECTION_GROUP_LIST = "?m=Api&c=Comic&a=section_group";

    /**
     * Starts the screen for sectionId; api() closes it again at once when the id is empty or "0".
     */
    public static void open(Context context, String sectionId) {
        Intent i = new Intent(context, SectionDetailActivity.class);
        i.putExtra("key_section_id", sectionId);
        context.startActivity(i);
    }

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private ShareDialog shareDialog;
    private ImageActionTitleBar titleBarView;
    /**
     * Stays null until the info request succeeds, and the share button does nothing while it is
     * null.
     */
    private Section section;
    /**
     * Written after each group page: true only when that page held at least the page size (30).
     * The scroll listener checks it before asking for more.
     */
    private boolean canLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_detail);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleBarView.addImageButton(R.drawable.icon_tb_light_share, ContextCompat.getColor(this,R.color.color_222222), new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {//分享
                // The dialog is built once and reused, and each tap gives it a fresh share model
                // from the current section.
                if (null == shareDialog){
                    shareDialog = new ShareDialog(SectionDetailActivity.this);
                    shareDialog.setOnShareResultListener(SectionDetailActivity.this);
                }
                if (null != section){
                    shareDialog.setShareModel(ShareUtil.ShareModel.createSectionShareModel(section));
                    shareDialog.show();
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        configRecyclerView();
        // Must run after configRecyclerView, because the request callbacks write into the adapter
        // it creates.
        api();
    }

    private void configRecyclerView(){
        adapter = new BaseRecyclerAdapter();
        addRecyclerHolder(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row except the header at position 0 gets a 0.5dp bottom gap.
                if (parent.getChildAdapterPosition(view) != 0)
                    outRect.set(0, 0, 0, ScreenUtil.dpToPx(0.5f));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastItem = 0;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
                    lastItem = ((LinearLayoutManager)(recyclerView.getLayoutManager())).findLastVisibleItemPosition();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    // findLastVisibleItemPosition is zero-based, so adding one turns it into a
                    // count. For example, with 31 items (header plus 30 groups) and position 30
                    // visible, 31 equals getItemCount and the next page is requested.
                    lastItem++;
                    if (lastItem == adapter.getItemCount() && canLoadMore){
                        sectionGroupListRequest.loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step, so the bars track the header's position continuously
                // rather than only when scrolling stops.
                updateHeaderBars();
            }
        });
    }

    /**
     * 更新TitleBar
     */
    private void updateHeaderBars(){
        float density = getResources().getDisplayMetrics().density;
        View itemView = recyclerView.getLayoutManager().findViewByPosition(0);
        // Once the header row is recycled off screen it has no view, and the bars are drawn fully
        // opaque.
        if (itemView == null){
            updateHeaderBarElements(1d);
            return;
        }
        // All sizes are in dp. For a 200dp header: top = 20, trigger = 80 and stopHeight = 180.
        // Scrolled 100dp, scrollY is 80, and 80 + 80 < 180 gives alpha 80 / 100 = 0.8. Scrolled
        // 130dp, scrollY is 110, and 190 is not below 180, so alpha is 1. Scrolled 10dp, scrollY
        // is -10, so alpha is 0.
        double top = itemView.getHeight() / density * 0.1d;
        double triggerHeight = itemView.getHeight() / density * 0.4d;
        double scrollY = Math.abs(itemView.getTop()) / density - top;
        double stopHeight = itemView.getHeight() / density - top;
        if (scrollY > 0){
            // The ratio reaches 1 exactly where scrollY equals stopHeight - triggerHeight, so the
            // two branches meet without a jump.
            if ((scrollY + triggerHeight) < stopHeight){
                updateHeaderBarElements(scrollY / (stopHeight - triggerHeight));
            }else {
                updateHeaderBarElements(1d);
            }
        }else {
            updateHeaderBarElements(0d);
        }
    }

    /**
     * 更新 TitleBar 的显示
     * @param alpha
     */
    private void updateHeaderBarElements(double alpha){
        // alpha runs from 0 to 1 and is scaled to 0..255; 0.8 becomes 204.
        int NewAlpha = (int) (alpha * 255);
        // On API 23 and up the status bar fades toward white; below that it fades toward the other
        // color resource.
        UITools.setStatusBarColor(this, NewAlpha, ContextCompat.getColor(this, Build.VERSION.SDK_INT >= 23 ? R.color.color_ffffff : R.color.color_fc6970));
        titleBarView.setBackgroundAlpha(NewAlpha);
        titleBarView.getTitleTextView().setAlpha((float) alpha);
        // The light status bar theme is switched on only once the bar is nearly opaque, above
        // 0.95.
        StatusBarUtil.setLightThemeStatusBar(this, alpha > 0.95f);
    }

    /**
     * Both requests are built lazily and kept, so repeated api() calls reuse them.
     */
    private Request sectionInfoRequest;
    private PagingRequest sectionGroupListRequest;

    /**
     * 请求数据
     */
    private void api(){
        if (null == sectionInfoRequest) {
            sectionInfoRequest = Request.build(ACTION_SECTION_INFO);
        }
        final String section_id = getIntent().getStringExtra("key_section_id");
        // An empty or "0" id counts as no section, and the screen closes before any request is
        // sent.
        if (TextUtils.isEmpty(section_id) || "0".equals(section_id)){
            finish();
            return;
        }
        // Only configures the paging request. Its first page is requested from the info success
        // callback below.
        groupListByApi(section_id);
        // This dialog is dismissed by the group list's onFinally, or by the info callback's onFail
        // when that request fails.
        showLoadingDialog();
        sectionInfoRequest.setMethod(0)
                .addUrlParams("section_id", section_id)
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess()){
                            Section section = result.getSuccess(Section.class);
                            SectionDetailActivity.this.section = section;
                            // If the title bar is not bound, the section is still kept for
                            // sharing, but no rows are added and the group list is never
                            // requested.
                            if (null == titleBarView) {
                                return;
                            }
                            titleBarView.setTitle(section.getSection_title());
                            // The header goes in at position 0 before any group row. The
                            // decoration, updateHeaderBars and SectionGroupHolder all rely on that
                            // position.
                            adapter.addData(0,section);
                            // Requesting groups only after the header exists keeps them appended
                            // below it.
                            sectionGroupListRequest.refresh();
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String errorMessage) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Sets page size, section id and listener on the paging request without sending it; refresh()
     * and loadMore() are called elsewhere.
     */
    private void groupListByApi(final String sectionId){
        if (null == sectionGroupListRequest){
            sectionGroupListRequest = new PagingRequest(this, ACTION_SECTION_GROUP_LIST);
        }
        sectionGroupListRequest.setMethod(0)
                .setPageSize(30)
                .addUrlParams("section_id", sectionId)
                .setListener(new IRefreshAndLoadMoreData<ApiResult>() {
                    @Override
                    public void onStartRefresh() {
                    }

                    @Override
                    public void onRefreshSuccess(ApiResult t) {
                        if (t.isSuccess()) {
                            // Refresh appends to the adapter rather than replacing rows, just as
                            // load-more does. Here refresh is requested only once, after the
                            // header is added.
                            List<SectionGroup> groups = t.getSuccessList(new TypeToken<List<SectionGroup>>() {}.getType(), "group_list");
                            adapter.addDataList(groups);
                            adapter.notifyDataSetChanged();
                            // A full page means more may exist. For example, 30 groups leaves
                            // loading on, while 12 turns it off for good.
                            canLoadMore = groups.size() >= sectionGroupListRequest.getPageSize();
                        }
                    }

                    @Override
                    public void onLoadMoreSuccess(ApiResult t) {
                        if (t.isSuccess()) {
                            List<SectionGroup> groups = t.getSuccessList(new TypeToken<List<SectionGroup>>() {}.getType(), "group_list");
                            adapter.addDataList(groups);
                            adapter.notifyDataSetChanged();
                            canLoadMore = groups.size() >= sectionGroupListRequest.getPageSize();
                        }
                    }

                    @Override
                    public void onStartLoadMore() {
                    }

                    @Override
                    public void onFinally() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFail(Exception e, String errorMessage) {
                    }
                });
    }

    private void addRecyclerHolder(BaseRecyclerAdapter adapter) {
        // Each register pairs a data class with an item layout and holder, so the Section header
        // and the SectionGroup rows use different layouts.
        adapter.addRegister(new AbsSingleRecyclerRegister<Section>(R.layout.item_section_detail_top_msg) {
            @Override
            public Class<Section> getDataClass() {
                return Section.class;
            }

            @Override
            public BaseRecyclerHolder<Section> onCreateHolder(View itemView, int type) {
                return new TopMsgHolder(itemView, type);
            }
        });
        adapter.addRegister(new AbsSingleRecyclerRegister<SectionGroup>(R.layout.item_section_detail_group) {
            @Override
            public Class<SectionGroup> getDataClass() {
                return SectionGroup.class;
            }

            @Override
            public BaseRecyclerHolder<SectionGroup> onCreateHolder(View itemView, int type) {
                return new SectionGroupHolder(itemView, type);
            }
        });
    }

    private class TopMsgHolder extends BaseRecyclerHolder<Section> {
        private TextView tvSectionTitle, tvSectionDes;
        private SimpleDraweeView sdvImg;

        public TopMsgHolder(View itemView, int type) {
            super(itemView, type);
            tvSectionTitle = getView(R.id.tv_section_name);
            tvSectionDes = getView(R.id.tv_section_des);
            sdvImg = getView(R.id.sdv_img);
        }

        @Override
        public void setData(Section data) {
            super.setData(data);
            tvSectionTitle.setText(data.getSection_title());
            tvSectionDes.setText(data.getIntro());
            // The cover URL passes through QiniuUtil's server-URL fix and blur helper, sized
            // 351×125 dp converted to pixels.
            Uri img = QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(data.getTitle_image()), ScreenUtil.dpToPx(351), ScreenUtil.dpToPx(125));
            sdvImg.setImageURI(img);
        }
    }

    private class SectionGroupHolder extends BaseRecyclerHolder<SectionGroup> implements View.OnClickListener{
        private SimpleDraweeView sdvGroupImg;
        private TextView tvGroupName, tvGroupAnother;
        private View groupContent, groupBar;

        public SectionGroupHolder(View itemView, int type) {
            super(itemView, type);
            sdvGroupImg = getView(R.id.sdv_group_img);
            tvGroupName = getView(R.id.tv_group_name);
            tvGroupAnother = getView(R.id.tv_another);
            groupBar = getView(R.id.view_group_more);
            groupContent = getView(R.id.view_group);
            groupContent.setOnClickListener(this);
        }

        @Override
        public void setData(SectionGroup data) {
            super.setData(data);
            // Position 1 is the first group right after the header, so only that row shows the
            // group bar. Rebinding sets the bar's visibility on every call, because recycled
            // holders move between positions.
            if (getAdapterPosition() == 1){
                groupBar.setVisibility(View.VISIBLE);
            }else {
                groupBar.setVisibility(View.GONE);
            }
            // Width and height go to TPUtil as plain numbers, with no dp conversion, unlike the
            // header image.
            sdvGroupImg.setImageURI(TPUtil.parseImg(data.getTitle_image(),112,71));
            tvGroupName.setText(data.getGroup_name());
            tvGroupAnother.setText(getString(R.string.comic_club_add_magazine_serial_author,data.getNickname()));
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when the group has no data, no id, or the id "0".
            if (getData() == null || TextUtils.isEmpty(getData().getGroup_id()) || "0".equals(getData().getGroup_id()))
                return;
            ComicSerialsActivity.read(SectionDetailActivity.this, getData().getGroup_id());
        }
    }

    @Override
    public void onShareFail(String shareChannel) {
    }

    @Override
    public void onShareComplete(String shareChannel) {
    }

    @Override
    public void onShareCancel() {
    }
}
