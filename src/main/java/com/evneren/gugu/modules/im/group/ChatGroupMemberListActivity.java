/*
 * Shows a paged list of group members, fetched through one shared ChatGetGroupMemberListApi. When
 * mType is 3, the member request is followed by a second, author-list request. Member rows go into
 * the adapter's head section, and the author header and author rows go into its data section. The
 * load-more listener pages authors for type 3 and members for every other type. A
 * ChatSettingBottomTipEvent, received only between onStart and onStop, requests the next member
 * page. ComicLoadingWidget covers the list until the first load completes and turns into a retry
 * screen on failure.
 */
package com.evneren.gugu.modules.im.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.im.group.api.ChatGetGroupMemberListApi;
import com.evneren.gugu.modules.im.group.domain.ChatGroupMemberListVal;
import com.evneren.gugu.modules.im.group.domain.ChatSettingBottomTipVal;
import com.evneren.gugu.modules.im.group.event.ChatSettingBottomTipEvent;
import com.evneren.gugu.modules.im.group.widget.ChatGroupMemberListItem;
import com.evneren.gugu.modules.im.group.widget.ChatSettingBottomTipItem;
import com.evneren.gugu.modules.im.group.widget.ChatSettingTopTipItem;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 群成员页(编辑与阅读)
 */
public class ChatGroupMemberListActivity extends BaseActivity{

    private RecyclerView mRecyclerView;
    private LoadMoreRecyclerAdapter mAdapter;

    private String mGroupId;
    //1 阅读群成员页 2编辑群成员 3作者群成员
    private int mType;

    /**
     * Shared by the member and author requests and created lazily by whichever request runs first;
     * it stays null until then, which is why onResult checks it.
     */
    private ChatGetGroupMemberListApi mApi;
    /**
     * Kept as a single instance so removeHead(mTipVal) can find and drop the tip before a new page
     * is appended and then re-add it after the last member.
     */
    private ChatSettingBottomTipVal mTipVal;
    private ComicLoadingWidget mLoadingWidget;
    /**
     * The extra keys must match the ones onCreate reads; a missing type becomes 0 there, which
     * matches none of the 1, 2 or 3 cases below.
     */
    public static void open(Context context ,String groupId,int type){
        Intent intent = new Intent(context, ChatGroupMemberListActivity.class);
        intent.putExtra("group_id",groupId);
        intent.putExtra("type" ,type);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means tip events are delivered only
        // while the page is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_member_list);
        mGroupId = getIntent().getStringExtra("group_id");
        mType = getIntent().getIntExtra("type",0);
        mLoadingWidget = findViewById(R.id.loading_layout);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0 , 0 ,0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mLoadingWidget.setComicLoading(0 , 0 ,0);
                mLoadingWidget.setVisibility(View.VISIBLE);
                // Retry reruns the whole refresh on the same mApi, and the success path clears all
                // adapter sections, so rows are not duplicated.
                onRequestMember();
            }
        });
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new ChatSettingTopTipItem());
        mAdapter.addRegister(new ChatGroupMemberListItem());
        mAdapter.addRegister(new ChatSettingBottomTipItem());
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For type 3, scroll paging continues the author list; further member pages for
                // that type come only through the tip event handled in onResult.
                if (mType == 3){
                    mApi.getAuthorNext();
                }else {
                    mApi.getListNext();
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this , LinearLayoutManager.VERTICAL , false));
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL, ScreenUtil.dpToPx(0.5f), R.color.color_f2f2f2));
        mRecyclerView.setAdapter(mAdapter);
        mTipVal = new ChatSettingBottomTipVal();
        onRequestMember();
    }

    @Subscribe
    public void onResult(ChatSettingBottomTipEvent event){
        if (mApi != null) {
            mApi.getListNext();
        }
    }

    // 请求成员数据
    private void onRequestMember(){
        if (mApi == null){
            mApi = new ChatGetGroupMemberListApi();
        }
        mApi.getGroupMemberList(mGroupId, String.valueOf(mType), new SingleTypeRefreshAndLoadMoreCallback<ChatGroupMemberListVal>() {
            @Override
            protected void onRefreshDataSuccess(ChatGroupMemberListVal chatGroupMemberListVal) {
                // Null, missing or empty lists all fall into the empty branch, which shows the
                // empty view and turns off load-more.
                if (chatGroupMemberListVal != null && chatGroupMemberListVal.list != null && chatGroupMemberListVal.list.size() > 0) {
                    mAdapter.cancelEmpty();
                    mAdapter.clearHead();
                    mAdapter.clearFoot();
                    mAdapter.clearData();
                    // Types 2 and 3 get a header row carrying the member total; counts 45, for
                    // example, gives a header ending in "（45）".
                    if (mType != 1) {
                        // 编辑群成员
                        String str = "编辑"+" （"+chatGroupMemberListVal.counts+"）";
                        mAdapter.addHead(str);
                    }
                    for (int i = 0; i < chatGroupMemberListVal.list.size(); i++) {
                        // Each member is stamped with the page type before it is added as a head
                        // item.
                        chatGroupMemberListVal.list.get(i).type = mType;
                        mAdapter.addHead(chatGroupMemberListVal.list.get(i));
                    }
                } else {
                    mAdapter.setEmpty(2 , 0 , 0);
                    mAdapter.setLoadMoreEnable(false);
                }
                // For type 3 the tip row appears only when counts exceeds 30 (31 shows it, 30 does
                // not), and the loading widget stays up until onRequestAuthor finishes.
                if (mType == 3){
                    //作者频道需要再请求作者列表
                    if (chatGroupMemberListVal != null && chatGroupMemberListVal.counts > 30){
                        // 成员较多时显示底部提示
                        mAdapter.addHead(mTipVal);
                    }
                    onRequestAuthor();
                }else {
                    mAdapter.setLoadMoreEnable(true);
                    mAdapter.notifyDataSetChanged();
                    mLoadingWidget.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(ChatGroupMemberListVal chatGroupMemberListVal) {
                // Takes the tip off the end, appends the page, then re-adds the tip for type 3
                // only, so it always stays after the last member.
                mAdapter.removeHead(mTipVal);
                for (int i = 0; i < chatGroupMemberListVal.list.size(); i++) {
                    chatGroupMemberListVal.list.get(i).type = mType;
                    mAdapter.addHead(chatGroupMemberListVal.list.get(i));
                }
                if (mType == 3){
                    if (chatGroupMemberListVal.counts > 30){
                        mAdapter.addHead(mTipVal);
                    }
                }
                mAdapter.finishLoadMore();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // For type 3 the load-more listener drives author paging, so running out of member
                // pages must not disable it.
                if (mType != 3){
                    //作者频道类型不关闭加载更多功能
                    mAdapter.setLoadMoreEnable(false);
                }
                // With no member pages left, the tip that offered more members is removed.
                mAdapter.removeHead(mTipVal);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e , String msg) {
                super.onFail(e , msg);
                // Switches the widget to its retry state; the retry listener set in onCreate
                // restarts the request.
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1 , 0 , 0);
            }
        });
    }
    private void onRequestAuthor(){
        if (mApi == null){
            mApi = new ChatGetGroupMemberListApi();
        }
        // Reached only for type 3, after the member refresh has filled the head section.
        mApi.getGroupAuthorList(mGroupId,String.valueOf(mType), new SingleTypeRefreshAndLoadMoreCallback<ChatGroupMemberListVal>() {
            @Override
            protected void onRefreshDataSuccess(ChatGroupMemberListVal chatGroupMemberListVal) {
                // A non-empty author list adds a header row with its total, then all authors as
                // data items, and enables load-more for author paging; an empty list disables
                // load-more.
                if (chatGroupMemberListVal != null && chatGroupMemberListVal.list != null && chatGroupMemberListVal.list.size() > 0) {
                    mAdapter.cancelEmpty();
                    String str = "作者"+" （"+chatGroupMemberListVal.counts+"）";
                    mAdapter.addData(str);
                    for (int i = 0; i < chatGroupMemberListVal.list.size(); i++) {
                        chatGroupMemberListVal.list.get(i).type = mType;
                    }
                    mAdapter.addDataList(chatGroupMemberListVal.list);
                    mAdapter.setLoadMoreEnable(true);
                } else {
                    mAdapter.setLoadMoreEnable(false);
                }
                mAdapter.notifyDataSetChanged();
                // Hiding the widget here is what ends the chained type-3 load.
                mLoadingWidget.setVisibility(View.GONE);
            }

            @Override
            protected void onLoadMoreDataSuccess(ChatGroupMemberListVal chatGroupMemberListVal) {
                for (int i = 0; i < chatGroupMemberListVal.list.size(); i++) {
                    chatGroupMemberListVal.list.get(i).type = mType;
                }
                mAdapter.addDataList(chatGroupMemberListVal.list);
                mAdapter.finishLoadMore();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // Disables further author paging without refreshing the list.
                mAdapter.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e , String msg) {
                super.onFail(e , msg);
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1 , 0 , 0);
            }
        });
    }
}
