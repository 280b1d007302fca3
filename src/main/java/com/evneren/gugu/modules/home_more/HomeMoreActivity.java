/*
 * Shows a scrollable list of "more" items for one home-page section, loaded in batches. onCreate
 * reads the section from the launch intent and calls onRequest, which asks HomeMoreModel for one
 * batch. The model answers asynchronously by posting a HomeMoreEvent, which onResult receives and
 * hands to onSetRecyclerView. The first batch installs the adapter and an endless-scroll listener,
 * and later batches, triggered from that listener, are appended to the same list. The fields page,
 * last_id, mLoading and mLoadMore are shared between the request side and the event side and must
 * stay in step.
 */
package com.evneren.gugu.modules.home_more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.home_more.adapter.HomeMoreAdapter;
import com.evneren.gugu.modules.home_more.event.HomeMoreEvent;
import com.evneren.gugu.modules.home_more.val.HomeMoreNormalVal;
import com.evneren.gugu.modules.offer_reward_detail.EndLessOnScrollListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeMoreActivity extends BaseActivity {

    /**
     * Stores the three values under the model's key constants; onCreate reads them back and falls
     * back to 0 for either id when the extra is absent.
     */
    public static void open(Context context,int categoryId,int posId,String moreName){
        Intent intent=new Intent(context,HomeMoreActivity.class);
        intent.putExtra(HomeMoreModel.CATEGORY_ID,categoryId);
        intent.putExtra(HomeMoreModel.POS_ID,posId);
        intent.putExtra(HomeMoreModel.MORE_NAME,moreName);
        context.startActivity(intent);
    }

    private HomeMoreModel mModel;
    private int mCategoryId;
    private int mPosId;


    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Counts batches received so far, starting at 1; besides being sent as a parameter, page==1 is
     * what makes onSetRecyclerView replace the list instead of appending to it.
     */
    private int page;
    /**
     * Cursor used only for category 9: the work_id of the last loaded item, sent instead of page,
     * where 0 asks for the first batch.
     */
    private int last_id;
    private int page_size;
    /**
     * mLoadMore stays true while the last batch was non-empty; mLoading is true from onRequest
     * until a success or failure event arrives, which keeps the scroll listener from starting
     * overlapping requests.
     */
    private boolean mLoadMore;
    private boolean mLoading;

    private ChuManRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Raw list shared by reference with HomeMoreAdapter, so appending here and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList mList;

    /**
     * The isRegistered check matters because onStart runs again each time the activity returns to
     * the foreground, and EventBus rejects registering the same subscriber twice.
     */
    @Override
    protected void onStart() {

        super.onStart();
        // The subscription lives until onDestroy, so results posted while the activity is
        // stopped are still delivered to it.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mModel=new HomeMoreModel(this);
        mCategoryId=getIntent().getIntExtra(HomeMoreModel.CATEGORY_ID,0);
        mPosId=getIntent().getIntExtra(HomeMoreModel.POS_ID,0);
        String moreName=getIntent().getStringExtra(HomeMoreModel.MORE_NAME);

        page=1;
        last_id=0;
        page_size=30;
        mLoadMore=false;

        setContentView(R.layout.activity_home_more);
        BackTitleBar backTitleBar=findViewById(R.id.titleBar);
        backTitleBar.setTitle(moreName);
        backTitleBar.setOnBackClickListener(view -> onBackPressed());

        mLinearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        swipeRefresh=findViewById(R.id.swipe_refresh);
        // Pull-to-refresh waits 500 ms, then resets both page and cursor, so the reply is treated
        // as a fresh first batch and replaces the current list.
        swipeRefresh.setRefreshListener(()->{ new Handler().postDelayed(()->{
            page=1;
            last_id=0;
            onRequest();
        },500); });

        recyclerView=findViewById(R.id.recycler_view);

        onRequest();
    }

    /**
     * Picks the endpoint by category id: 11, 0 and 6 page by number and 9 pages by last_id, and
     * only these four values send a request. mLoading is set first so the scroll listener cannot
     * start a second request meanwhile.
     */
    private void onRequest(){

        mLoading=true;
        if(mCategoryId==11){
            mModel.GetWebComicListRequest(page,page_size);
        }
        if(mCategoryId==0){
            mModel.GetPosComicMoreRequest(mPosId,page,page_size);
        }
        if(mCategoryId==6){
            mModel.GetPosGroupMoreRequest(mPosId,page,page_size);
        }
        if(mCategoryId==9){
            mModel.GetPosWorkMoreRequest(mPosId,last_id,page_size);
        }
    }

    private void onSetRecyclerView(ArrayList list){

        swipeRefresh.finishRefreshing();
        mLoading=false;
        // Any non-empty batch keeps loading enabled, even one shorter than page_size, and only an
        // empty batch stops further loads. This also means onLoadMore never reads the last element
        // of an empty list.
        mLoadMore=list.size()==0 ? false : true;
        // On a first batch the list, adapter and listener are rebuilt; clearOnScrollListeners
        // keeps a refresh from stacking a second endless listener.
        if(page==1){
            mList=list;
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLinearLayoutManager);
            recyclerView.setAdapter(new HomeMoreAdapter(mList));
            recyclerView.clearOnScrollListeners();
            // The listener captures this first-batch list, which is the same object as mList, so
            // after later appends list.get(list.size()-1) is the newest item.
            recyclerView.addOnScrollListener(new EndLessOnScrollListener(mLinearLayoutManager) {
                @Override
                public void onLoadMore(int current_page) {

                    if(mLoadMore==true && mLoading==false){
                        // page is incremented for category 9 too, although it is not sent, so that
                        // the next reply is appended rather than replacing the list. Example:
                        // after one batch of 30, page becomes 2 and last_id becomes the work_id of
                        // item 30.
                        page++;
                        // Only normal items carry work_id; for category 11, whose items are
                        // special, last_id keeps its value, and that category does not send it.
                        if(list.get(list.size()-1) instanceof HomeMoreNormalVal){
                            HomeMoreNormalVal val= (HomeMoreNormalVal) list.get(list.size()-1);
                            last_id=val.work_id;
                        }
                        onRequest();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    super.onScrolled(recyclerView, dx, dy);
                    // While no request is running, the listener's loading state is set to true
                    // once mLoadMore is false, and to false otherwise.
                    if(mLoading==false){
                        setLoading(mLoadMore==true ? false : true);
                    }
                }
            });
        }else{
            for(int i=0;i<list.size();i++){
                mList.add(list.get(i));
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onResult(HomeMoreEvent event){

        // All four list types go to the same handler. On failure the refresh is finished, the
        // loading flag is cleared and a load-more page is rolled back, so a later scroll can
        // request again.
        if(event.type.equals(HomeMoreModel.WEB_COMIC_LIST)){
            onSetRecyclerView((ArrayList) event.data);
        }
        if(event.type.equals(HomeMoreModel.POS_COMIC_MORE)){
            onSetRecyclerView((ArrayList) event.data);
        }
        if(event.type.equals(HomeMoreModel.POS_GROUP_MORE)){
            onSetRecyclerView((ArrayList) event.data);
        }
        if(event.type.equals(HomeMoreModel.POS_WORK_MORE)){
            onSetRecyclerView((ArrayList) event.data);
        }
        if(event.type.equals(HomeMoreModel.GET_LIST_FAIL)){
            swipeRefresh.finishRefreshing();
            // The page>1 check keeps a failed first batch at 1, so a retry still replaces the
            // list.
            if(page>1){
                page--;
            }
            mLoading=false;
        }
    }
}
