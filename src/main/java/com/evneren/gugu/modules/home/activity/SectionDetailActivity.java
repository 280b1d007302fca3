/*
 * Shows one section: a header row built from the section's info, followed by its groups loaded in
 * pages of 30. api() reads the section id, attaches the group-list listener and requests the
 * section info. The Section is inserted at position 0 and the first group page requested only
 * after that request succeeds, so groups always follow the header. Scrolling fades the title and
 * status bars in as the header leaves the screen. Stopping at the bottom loads the next page.
 */
package com.evneren.gugu.modules.home.activity;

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
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBarView;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.home.model.Section;
import com.evneren.gugu.modules.home.model.SectionGroup;

import java.util.List;

public class SectionDetailActivity extends BaseActivity implements IOnekeyShare {
    private ImageActionTitleBarView titleBarView;
    private RecyclerView recyclerView;


    private Request sectionInfoRequest;
    private BaseRecyclerAdapter adapter;
    private PagingRequest sectionGroupListRequest;
    private boolean canLoadMore;

    private Section section;

    /**
     * The id goes under key_section_id, the extra api() reads; an empty or "0" id closes the
     * screen at once.
     */
    public static void open(Context context, String sectionId) {
        Intent intent = new Intent(context, SectionDetailActivity.class);
        intent.putExtra("key_section_id", sectionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_detail);
        UITools.appOverlayStatusBar(this, true, false);
        titleBarView = (ImageActionTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBarView.addImageButton(R.drawable.icon_tb_light_share, ContextCompat.getColor(this, R.color.color_222222), new ImageActionTitleBarView.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // Built on the first tap and reused. Nothing is shown until the section info has
                // loaded, since the share model is made from the Section.
                if (shareDialog == null){
                    shareDialog = new ShareDialog(SectionDetailActivity.this);
                    shareDialog.setmIOneKeyShare(SectionDetailActivity.this);
                }
                if (section != null){
                    shareDialog.onShowShare(ShareUtil.ShareModel.createSectionShareModel(section));
                    shareDialog.show();
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        configRecyclerView();
        api();
    }

    private void configRecyclerView() {
        adapter = new BaseRecyclerAdapter();
        addRecyclerHolder(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Every row except the header at position 0 gets a 0.5dp bottom gap, which
                // separates the group rows.
                if (position != 0) {
                    outRect.set(0, 0, 0, ScreenUtil.dpToPx(0.5f));
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stays 0 when the layout manager is not linear.
                int lastPosition = 0;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }

                // Worked example: header plus 30 groups gives 31 items, so stopping with position
                // 30 visible triggers a load. canLoadMore only turns true after a full page has
                // arrived.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastPosition + 1) == adapter.getItemCount()) {
                    if (canLoadMore) {
                        sectionGroupListRequest.loadMore();
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The bar fade is recomputed on every scroll step.
                updateHeaderBars();
            }
        });
    }


    private void updateHeaderBars() {
        float displayDensity = getResources().getDisplayMetrics().density;
        // Row 0 is null once it has scrolled off and been recycled, so the bars go fully opaque.
        View headerView = recyclerView.getLayoutManager().findViewByPosition(0);
        if (headerView == null) {
            updateHeaderBarElements(1);
            return;
        }
        double titlePrefixOffsetPercent = 0.1d;
        double titleAffectArea = 0.4d;
        // All heights are in dp. The first 10% of the header is a dead zone before fading starts.
        // Fading completes when the scroll past that zone plus 40% of the header reaches the
        // header height minus the dead zone.
        double headerViewHeight = headerView.getHeight() / displayDensity;
        double titleAffectHeight = headerViewHeight * titleAffectArea;
        double titlePrefixHeight = headerViewHeight * titlePrefixOffsetPercent;
        double titleOffsetHeight = Math.abs(headerView.getTop()) / displayDensity - titlePrefixHeight;
        double titleAffectEndHeight = (headerView.getHeight() / displayDensity) - titlePrefixHeight;
        if (titleOffsetHeight <= 0) {
            updateHeaderBarElements(0);
        } else if (titleOffsetHeight + titleAffectHeight >= titleAffectEndHeight) {
            updateHeaderBarElements(1);
        } else {
            // Worked example with a 200dp header: dead zone 20, affect 80, end 180. Scrolling 70dp
            // gives offset 50 and 50/(180−80) = 0.5. Scrolling 120dp gives 100 + 80 ≥ 180, so 1.
            // Scrolling 20dp or less gives 0.
            updateHeaderBarElements(titleOffsetHeight / (titleAffectEndHeight - titleAffectHeight));
        }
    }

    private void updateHeaderBarElements(double percent) {
        // percent runs from 0 to 1 and becomes an alpha of 0 to 255 (0.5 gives 127). Below API 23
        // the bar colour is color_fc6970 instead of white. Dark status-bar icons turn on only
        // above 0.95.
        UITools.setStatusBarColor(this, (int) (255 * percent), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(this, R.color.color_ffffff) : ContextCompat.getColor(this, R.color.color_fc6970));
        titleBarView.setBackgroundAlpha((int) (255 * percent));
        titleBarView.getTitleTextView().setAlpha((float) percent);
        UITools.setIsLightStatusBar(this, percent > 0.95f);
    }

    private void api() {
        if (sectionInfoRequest == null) {
            // Built once; a later api() call reuses the same request.
            sectionInfoRequest = Request.build("?m=Api&c=Comic&a=section_info");
        }
        String sectionId = getIntent().getStringExtra("key_section_id");
        // A missing, empty or "0" id closes the screen before any request is sent.
        if (TextUtils.isEmpty(sectionId) || "0".equals(sectionId)) {
            finish();
            return;
        }
        // This only configures the paging request and its listener; the first page is requested
        // inside the section-info success below.
        groupListByApi(sectionId);
        // The dialog is dismissed in the group list's onFinally, or by this request if it fails.
        showLoadingDialog();
        sectionInfoRequest.setMethod(0).addUrlParams("section_id", sectionId).sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    // The Section goes in at index 0 before refresh(), so the group rows the list
                    // callbacks append come after it.
                    Section section = result.getSuccess(Section.class);
                    SectionDetailActivity.this.section = section;
                    if (titleBarView != null) {
                        titleBarView.setTitle(section.getSection_title());
                        adapter.addData(0, section);
                        sectionGroupListRequest.refresh();
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                dismissLoadingDialog();
            }
        });
    }

    private void groupListByApi(String sectionId) {
        if (sectionGroupListRequest == null) {
            sectionGroupListRequest = new PagingRequest(this, "?m=Api&c=Comic&a=section_group");
        }
        // The page size of 30 is also the bar the list callbacks use to decide whether another
        // page may exist.
        sectionGroupListRequest.setMethod(0).setPageSize(30).addUrlParams("section_id", sectionId).setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    List<SectionGroup> groupList = result.getSuccessList(new TypeToken<List<SectionGroup>>() {
                    }.getType(), "group_list");
                    adapter.addDataList(groupList);
                    adapter.notifyDataSetChanged();
                    // A full page keeps paging open: 30 groups leave canLoadMore true, while 12
                    // set it false and the scroll listener stops calling loadMore.
                    if (groupList.size() < sectionGroupListRequest.getPageSize()) {
                        canLoadMore = false;
                    } else {
                        canLoadMore = true;
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                // Same handling as a refresh: append this page after the existing rows and
                // recompute canLoadMore from its size.
                if (result.isSuccess()) {
                    List<SectionGroup> groupList = result.getSuccessList(new TypeToken<List<SectionGroup>>() {
                    }.getType(), "group_list");
                    adapter.addDataList(groupList);
                    adapter.notifyDataSetChanged();
                    if (groupList.size() < sectionGroupListRequest.getPageSize()) {
                        canLoadMore = false;
                    } else {
                        canLoadMore = true;
                    }
                }
            }

            @Override
            public void onFail(Exception e, String msg) {

            }

            @Override
            public void onFinally() {
                // Closes the loading dialog opened in api() once the group request ends.
                dismissLoadingDialog();
            }
        });
    }

    private void addRecyclerHolder(BaseRecyclerAdapter adapter) {
        // Each register pairs a data class with a row layout and holder, so the Section at index 0
        // renders as the header and each SectionGroup renders as a group row.
        adapter.addRegister(new AbsSingleRecyclerRegister<Section>(R.layout.item_section_detail_top_msg) {
            @Override
            public Class getDataClass() {
                return Section.class;
            }

            @Override
            public BaseRecyclerHolder<Section> onCreateHolder(View view, int viewType) {
                return new TopMsgHolder(view, viewType);
            }
        });
        adapter.addRegister(new AbsSingleRecyclerRegister<SectionGroup>(R.layout.item_section_detail_group) {
            @Override
            public Class getDataClass() {
                return SectionGroup.class;
            }

            @Override
            public BaseRecyclerHolder<SectionGroup> onCreateHolder(View view, int viewType) {
                return new SectionGroupHolder(view, viewType);
            }
        });
    }

    private class TopMsgHolder extends BaseRecyclerHolder<Section> {
        private TextView tvSectionTitle;
        private TextView tvSectionDes;
        private SimpleDraweeView sdvImg;

        public TopMsgHolder(View itemView, int viewType) {
            super(itemView, viewType);
            tvSectionTitle = getView(R.id.tv_section_name);
            tvSectionDes = getView(R.id.tv_section_des);
            sdvImg = getView(R.id.sdv_img);
        }

        @Override
        public void setData(Section data) {
            super.setData(data);
            tvSectionTitle.setText(data.getSection_title());
            tvSectionDes.setText(data.getIntro());
            // The header shows a blurred copy of the section's title image, sized to 351×125 dp
            // converted to pixels.
            Uri uri = QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(data.getTitle_image()), ScreenUtil.dpToPx(351f), ScreenUtil.dpToPx(125f));
            sdvImg.setImageURI(uri);
        }
    }

    private class SectionGroupHolder extends BaseRecyclerHolder<SectionGroup> implements View.OnClickListener {
        private SimpleDraweeView sdvGroupImg;
        private TextView tvGroupName;
        private TextView tvGroupAnother;
        private View groupBar;
        private View groupContent;

        public SectionGroupHolder(View itemView, int viewType) {
            super(itemView, viewType);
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
            // Only position 1, the first group directly under the header, shows the group bar.
            // Others are set back to GONE because holders are recycled.
            if (getAdapterPosition() == 1) {
                groupBar.setVisibility(View.VISIBLE);
            } else {
                groupBar.setVisibility(View.GONE);
            }
            sdvGroupImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 71));
            tvGroupName.setText(data.getGroup_name());
            tvGroupAnother.setText(getString(R.string.comic_club_add_magazine_serial_author, data.getNickname()));
        }

        @Override
        public void onClick(View v) {
            // Opens the group only for a non-empty id other than "0", the same rule api() applies
            // to the section id.
            if (getData() != null && !TextUtils.isEmpty(getData().getGroup_id()) && !"0".equals(getData().getGroup_id())) {
                ComicSerialsActivity.read(SectionDetailActivity.this, getData().getGroup_id());
            }
        }
    }

    @Override
    public void onShareComplete() {

    }

    /**
     * Created by the share button on its first tap and kept for later taps.
     */
    private ShareDialog shareDialog;
}
