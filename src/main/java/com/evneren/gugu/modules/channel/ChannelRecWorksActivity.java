/*
 * Lists a channel's works in a two-column grid, with pull-to-refresh and paging, and lets the user
 * pick one to recommend. onCreate builds the list and its adapter. initRequest builds the paging
 * request whose callback fills or empties that adapter. onCreate then starts the first refresh.
 * Tapping a work opens an edit dialog; confirming it writes the text into the work and sends the
 * recommendation, and the screen closes on success.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.image.MovieCoverBlurImage;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.controllers.AbsEditDialogController;
import com.evneren.gugu.modules.channel.dialog.EditIntroductionDialog;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.List;

/**
 * Picks a work of the channel to recommend. Tapping a work asks for a short recommendation text and
 * sends it; the recommend screen reloads its slots when it comes back to the front.
 */
public class ChannelRecWorksActivity extends BaseActivity {
    private static final String EXTRA_CHANNEL_ID = "extra_channel_id";
    /**
     * Put into the intent by open() but not read anywhere in this class.
     */
    private static final String EXTRA_REC_MAX_COUNT = "extra_rec_max_count";

    private String channelID;
    private ChuManRefreshLayout srlRefresh;
    private LoadMoreRecyclerAdapter worksAdapter;
    /**
     * Built in initRequest; every refresh, retry and load-more goes through this one request.
     */
    private PagingRequest worksRequest;

    public static void open(Context context, String channelId, int maxCount) {
        Intent intent = new Intent(context, ChannelRecWorksActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_REC_MAX_COUNT, maxCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_select_production);
        channelID = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        srlRefresh = (ChuManRefreshLayout) findView(R.id.refresh_view);
        RecyclerView rvContent = (RecyclerView) findView(R.id.rv_list);
        // Padding of 6dp on the sides plus a 6dp side offset per item gives 12dp at the outer
        // edges and 6+6=12dp between the two columns.
        rvContent.setPadding(ScreenUtil.dpToPx(6), 0, ScreenUtil.dpToPx(6), 0);
        rvContent.setLayoutManager(new GridLayoutManager(this, 2));
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item also gets 15dp above it and no bottom offset.
                outRect.set(ScreenUtil.dpToPx(6), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(6), 0);
            }
        });
        // worksRequest is still null here; it is built by initRequest before the first refresh,
        // and the listeners fire only after onCreate.
        srlRefresh.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                worksRequest.refresh();
            }
        });
        worksAdapter = new LoadMoreRecyclerAdapter(rvContent);
        worksAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                worksRequest.loadMore();
            }
        });
        worksAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // The adapter is put back into the state used before each load (first argument 0)
                // before retrying. The first argument is 1 after a failure with no rows and 2
                // after an empty refresh.
                worksAdapter.setEmpty(0, 0, 0);
                worksRequest.refresh();
            }
        });
        worksAdapter.addRegister(new AbsSingleRecyclerRegister<ChannelWorks>(R.layout.item_channel_rec_works) {
            @Override
            public Class<? extends ChannelWorks> getDataClass() {
                return ChannelWorks.class;
            }

            @Override
            public BaseRecyclerHolder<ChannelWorks> onCreateHolder(View itemView, int type) {
                return new WorksHolder(itemView, type);
            }
        });
        rvContent.setAdapter(worksAdapter);
        // Must run before the refresh below, which uses worksRequest.
        initRequest();
        worksAdapter.setEmpty(0, 0, 0);
        worksRequest.refresh();
    }

    private void initRequest() {
        // The callback applies each refresh, load-more, end-of-data and failure result to the
        // adapter and stops the refresh indicator.
        SingleTypeRefreshAndLoadMoreCallback<List<ChannelWorks>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ChannelWorks>>() {
            @Override
            protected void onRefreshDataSuccess(List<ChannelWorks> data) {
                // Clearing first makes a refresh replace the rows instead of appending to them.
                worksAdapter.clearData();
                if (data != null && data.size() > 0) {
                    worksAdapter.addDataList(data);
                    worksAdapter.cancelEmpty();
                    worksAdapter.setLoadMoreEnable(true);
                } else {
                    // An empty refresh shows the empty state; load-more is not enabled for it.
                    worksAdapter.setEmpty(2, 0, 0);
                }
                srlRefresh.setRefreshing(false);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ChannelWorks> data) {
                worksAdapter.addDataList(data);
                worksAdapter.finishLoadMore();
                // The whole list is redrawn after each appended page.
                worksAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                worksAdapter.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String msg) {
                super.onFail(e, msg);
                // A failure keeps rows that are already shown; the failure state appears only when
                // the list has none.
                if (worksAdapter.getSrcDataCount() <= 0) {
                    worksAdapter.setEmpty(1, 0, 0);
                }
                srlRefresh.setRefreshing(false);
                // Both indicators are stopped because the failure may come from either a refresh
                // or a load-more.
                worksAdapter.finishLoadMore();
            }
        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ChannelWorks>>() {
            @Override
            public List<ChannelWorks> parseToTargetData(ApiResult apiResult) {
                // The rows are read from the "list" field of a successful result.
                return apiResult.getSuccessList(new TypeToken<List<ChannelWorks>>() {
                }.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<ChannelWorks> list) {
                // A page shorter than the page size ends paging. With a page size of 20, a page of
                // 13 is the last; a full page of 20 leads to one more request. A null page also
                // ends paging.
                return list == null || list.size() < worksRequest.getPageSize();
            }
        });
        // The channel id is sent as the channel_id URL parameter on every page request.
        worksRequest = new PagingRequest(this, ChannelApi.API_CHANNEL_WORKS)
                .setMethod(0)
                .addUrlParams("channel_id", channelID)
                .setListener(callback);
    }

    /**
     * Asks for the recommendation text (at most 15 characters, as on the recommend screen), then
     * recommends the work and closes on success.
     */
    private void onClickWorks(final ChannelWorks works) {
        EditIntroductionDialog.openDialog(getSupportFragmentManager(), new AbsEditDialogController() {
            @Override
            public String getHintText() {
                return getString(R.string.channel_edit_introduction_hint);
            }

            @Override
            public String getPreText() {
                // The dialog opens with the work's current description, or empty text when it has
                // none.
                return works.getObj_desc() == null ? "" : works.getObj_desc();
            }

            @Override
            public boolean onClickOkBtn(EditText editText, final DialogFragment dialogFragment) {
                showLoadingDialog();
                // The text is written into the work object before the request, so it stays changed
                // even if the request fails.
                works.setObj_desc(editText.getText().toString());
                // onSuccess dismisses the edit dialog and closes this screen; onFail only closes
                // the loading dialog and traces the message.
                ChannelApi.recWork(channelID, works, new RequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult response) {
                        dismissLoadingDialog();
                        dialogFragment.dismiss();
                        finish();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        dismissLoadingDialog();
                        CreateUtils.trace(this, "recWork()", msg);
                    }
                });
                return false;
            }

            @Override
            public int getDialogTitleRes() {
                return R.string.channel_edit_introduction_title;
            }

            @Override
            public int getMaxCount() {
                return 15;
            }
        });
    }

    /**
     * Binds one work card and sends a tap on the card to onClickWorks with the bound item.
     */
    private class WorksHolder extends BaseRecyclerHolder<ChannelWorks> implements View.OnClickListener {
        private View rvWork;
        private View rvEmpty;
        private View ivEdit;
        private SimpleDraweeView sdvCover;
        private MovieCoverBlurImage movieImage;
        private TextView tvTitle;
        private TextView tvAuthorName;
        private UserAvatar userAvatar;
        /**
         * One builder per holder, reused for each bind, so it is cleared before the title is
         * built.
         */
        private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

        private WorksHolder(View itemView, int type) {
            super(itemView, type);
            rvWork = getView(R.id.rv_works);
            rvEmpty = getView(R.id.rv_empty);
            ivEdit = getView(R.id.iv_edit);
            sdvCover = getView(R.id.sdv_cover);
            movieImage = getView(R.id.movie_image);
            tvTitle = getView(R.id.tv_title);
            tvAuthorName = getView(R.id.tv_author_name);
            userAvatar = getView(R.id.user_avatar);
            // The cover is drawn 1.58 times as wide as it is tall.
            sdvCover.setAspectRatio(1.58F);
            rvWork.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelWorks item) {
            super.setData(item);
            // Holders are recycled, so each bind sets the card visible and hides the empty and
            // edit views again.
            rvWork.setVisibility(View.VISIBLE);
            rvEmpty.setVisibility(View.GONE);
            ivEdit.setVisibility(View.GONE);
            rvWork.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_e2e2e2);
            tvAuthorName.setText(item.getObj_author());
            htmlStringBuilder.clear();
            // Type 1 is a comic, 2 a drama and 3 a movie, as in the recommend history.
            if (item.getObj_type() == 3) {
                sdvCover.setVisibility(View.GONE);
                movieImage.setVisibility(View.VISIBLE);
                movieImage.setImageUrl(item.getObj_img());
                // Movie works use the blurred movie cover instead of the plain cover.
                htmlStringBuilder.appendColorStr("#35b87f", getString(R.string.comic_drama));
            } else {
                sdvCover.setVisibility(View.VISIBLE);
                movieImage.setVisibility(View.GONE);
                boolean isComic = item.getObj_type() == 1;
                // The cover URL is built for 169x107dp; comics get one placeholder image and any
                // other non-movie type gets the other.
                sdvCover.setImageURI(TPUtil.parseImgUrl(item.getObj_img(), ScreenUtil.dpToPx(169),
                        ScreenUtil.dpToPx(107), isComic ? R.drawable.img5 : R.drawable.mrt));
                if (isComic) {
                    htmlStringBuilder.appendColorStr("#fc6970", getString(R.string.serials_comic));
                } else {
                    htmlStringBuilder.appendColorStr("#ffc440", getString(R.string.movie_tab_drama));
                }
            }
            // The title reads as the colored type label, then " | ", then the work's name.
            htmlStringBuilder.appendSpace().appendStr("|").appendSpace().appendStr(item.getObj_name());
            tvTitle.setText(htmlStringBuilder.build());
            // The avatar image is requested at 30x30.
            userAvatar.setUserAvatar(false, TPUtil.parseImg(item.getObj_author_avatar(), 30, 30));
            userAvatar.setIdentity(item.getIdentityLevel());
        }

        @Override
        public void onClick(View v) {
            onClickWorks(getData());
        }
    }
}
