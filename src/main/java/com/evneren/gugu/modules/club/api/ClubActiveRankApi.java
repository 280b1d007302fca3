/*
 * Pages through a club activity ranking, either weekly or daily, ten entries per request.
 * getWeekRankList and getDayRankList only set club_id and type on one shared PagingRequest and
 * install the listener. Nothing is sent until the caller calls refreshList, and later
 * loadMoreList. A refresh page gets extra rows in front of the club rows: a header with the club's
 * own value, rank and name, and on the weekly ranking a banner before it. Load-more pages are
 * passed on unchanged.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.ComicClubRank;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClubActiveRankApi {

    private final String TYPE_WEEK = "1"; //周
    private final String TYPE_DAY = "2"; //日
    private final String ACTION = "?m=Api&c=Club&a=club_active_rank"; //排行榜
    private PagingRequest request;
    private IClubActiveContributeRankApi listener;
    /**
     * Held weakly, so this object does not keep the activity alive.
     */
    private WeakReference<Activity> mAct;

    public ClubActiveRankApi(Activity activity) {
        mAct = new WeakReference<>(activity);
        request = new PagingRequest(activity, ACTION);
        request.setMethod(0);
        // The page size is sent as a fixed URL parameter. The end-of-data checks below use
        // request.getPageSize() instead.
        request.addUrlParams("page_size","10");
    }

    private Activity getActvity() {
        if (mAct != null) {
            return mAct.get();
        }
        return null;
    }


    public void getWeekRankList(String clubId, IClubActiveContributeRankApi getApi) {
        // Only sets parameters. refreshList must be called afterwards to fetch the weekly ranking.
        request.addUrlParams("club_id", clubId);
        request.addUrlParams("type", TYPE_WEEK);
        setClubActiveContributeRankApiCallBack(true, getApi);
    }

    public void getDayRankList(String clubId, IClubActiveContributeRankApi getApi) {
        request.addUrlParams("club_id", clubId);
        request.addUrlParams("type", TYPE_DAY);
        setClubActiveContributeRankApiCallBack(false, getApi);
    }

    /**
     * Each call replaces the listener. All later results, including load-more pages, go to the
     * most recent getApi.
     */
    private void setClubActiveContributeRankApiCallBack(final boolean isWeekRank, IClubActiveContributeRankApi getApi) {
        this.listener = getApi;
        request.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onRefreshSuccess(ApiResult data) {
                if (listener != null) {
                    ComicClubRank rankObject = data.getSuccess(ComicClubRank.class);
                    List<ComicClubRank.ComicClubRankItem> dataList = rankObject.getClub_list();
                    // The header is a made-up row marked as a title. Its values come from the
                    // response's top-level fields, not from the club list.
                    ComicClubRank.ComicClubRankItem head = new ComicClubRank.ComicClubRankItem();
                    head.setTitle(true);
                    head.setActive_value(rankObject.getActive_value());
                    head.setActive_rank(rankObject.getActive_rank());
                    head.setClub_name(rankObject.getClub_name());
                    // The weekly order ends up as banner, header, clubs. The daily order is
                    // header, clubs.
                    if (isWeekRank) {//周榜单
                        ComicClubRank.ComicClubRankItem banner = new ComicClubRank.ComicClubRankItem();
                        banner.setBanner(true);
                        banner.setBanner(rankObject.getBanner());
                        dataList.add(0, banner);
                        dataList.add(1, head);
                    } else {
                        dataList.add(0, head);
                    }
                    listener.onRefreshSuccess(dataList);
                    // This size check leaves out the inserted rows. For example, a week page with
                    // 8 clubs counts as 8 here.
                    if (dataList == null || dataList.size() - (isWeekRank ? 2 : 1) < request.getPageSize())
                        listener.onNoMoreData();
                }
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onLoadMoreSuccess(ApiResult data) {
                if (listener != null) {
                    ComicClubRank rankObject = data.getSuccess(ComicClubRank.class);
                    List<ComicClubRank.ComicClubRankItem> dataList = rankObject.getClub_list();
                    listener.onLoadMoreSuccess(dataList);
                    // Load-more pages have no inserted rows, so the raw size is compared. For
                    // example, with a page size of 10, a page of 7 clubs calls onNoMoreData.
                    if (dataList == null || dataList.size() < request.getPageSize())
                        listener.onNoMoreData();
                }
            }

            @Override
            public void onFail(Exception error, String msg) {
                if (listener != null) {
                    // Only the message is passed on; the exception is dropped.
                    listener.onFail(msg);
                }
            }

            @Override
            public void onFinally() {

            }
        });
    }

    public void refreshList() {
        request.refresh();
    }

    public void loadMoreList() {
        request.loadMore();
    }


    /**
     * onNoMoreData comes after the matching success call for the same page.
     */
    public interface IClubActiveContributeRankApi {
        void onRefreshSuccess(List<ComicClubRank.ComicClubRankItem> list);

        void onLoadMoreSuccess(List<ComicClubRank.ComicClubRankItem> list);

        void onFail(String msg);

        void onNoMoreData();
    }
}
