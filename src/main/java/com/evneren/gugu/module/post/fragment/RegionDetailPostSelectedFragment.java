/*
 * Shows a paged list of a region's selected posts inside the region detail screen, extending
 * RegionDetailPostFragment. fetchData kicks off the first page. createRequest calls the
 * selected-post endpoint for a page number and maps the reply into a List<Object>. Each reply also
 * overwrites the shared mPermiss flags and copies the isShow value of the first new video post
 * onto video posts already held. Pull-to-refresh is disabled here.
 */
package com.evneren.gugu.module.post.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuSwipeRefreshLayout;
import com.evneren.gugu.data.model.square.SquarePostInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RegionDetailPostSelectedFragment extends RegionDetailPostFragment {

    /**
     * The region id goes into the arguments under "extra_id"; requests later send mRegionId as
     * region_id.
     */
    public static RegionDetailPostSelectedFragment newInstance(String id) {
        RegionDetailPostSelectedFragment postSelectedFragment = new RegionDetailPostSelectedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", id);
        postSelectedFragment.setArguments(bundle);
        return postSelectedFragment;
    }

    /**
     * The base setup runs before the layout is disabled, so that setup cannot re-enable it
     * afterwards.
     */
    @Override protected void configRefreshLayout(@NonNull ChuSwipeRefreshLayout refreshLayout) {
        super.configRefreshLayout(refreshLayout);
        refreshLayout.setEnabled(false);
    }

    /**
     * Empty and with no super call, so none of the base class's onPostCreate behavior runs for
     * this tab.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {

    }

    /**
     * Requests the first page immediately once the base fetch has run.
     */
    @Override
    protected void fetchData() {
        super.fetchData();
        loadFirstPageData(true);
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object tag, int page) {
        return onRequestHotPost(tag, page)
                .map(new Function<RegionInfoPostList, List<Object>>() {
                    @Override
                    public List<Object> apply(RegionInfoPostList value) throws Exception {
                        // Permissions are copied before the emptiness check, so an empty page
                        // still refreshes mPermiss, and a null permiss clears it.
                        mPermiss = value.permiss;
                        final List<Object> data = new ArrayList<>();
                        // A null or empty list ends early with an empty result and no video sync.
                        // For example, 2 posts produce a 2-item list.
                        if (value.list != null && value.list.size() > 0) {
                            data.addAll(value.list);
                        } else {
                            return data;
                        }
                        // Sync the video visibility of already loaded posts with the first new post that has a video
                        for (SquarePostInfo child : value.list) {
                            // Only the first post carrying videoInfo drives the sync, then the
                            // break ends the loop. Held posts without videoInfo, or items of other
                            // types, are left untouched.
                            if (child.videoInfo != null) {
                                List<Object> listData = getListData();
                                for (Object datum : listData) {
                                    if (datum instanceof SquarePostInfo) {
                                        SquarePostInfo postInfo = (SquarePostInfo) datum;
                                        if (postInfo.videoInfo != null) {
                                            postInfo.videoInfo.isShow = child.videoInfo.isShow;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        return data;
                    }
                });
    }

    private Observable<RegionInfoPostList> onRequestHotPost(Object tag, int page) {
        // The request sends a fixed type of 2, the caller's page, the region id and a page size of
        // 30 to the selected-post endpoint, though the method keeps the hot-post name.
        return Request.build("?m=Api&c=Post&a=get_selected_post_list")
                .setMethod(0)
                .addUrlParams("type", String.valueOf(2))
                .addUrlParams("region_id", mRegionId)
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", "30")
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, RegionInfoPostList>() {
                    // Turns the ApiResult's success payload into RegionInfoPostList, the input of
                    // the createRequest mapping.
                    @Override public RegionInfoPostList apply(ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(RegionInfoPostList.class);
                    }
                });
    }

    @Nullable
    @Override
    public String getPageName() {
        // Page identifier for the selected tab, different from the hot and new tabs' codes.
        return "dghtjh";
    }
}
