/*
 * Shows a paged list of greetings of three types and routes row actions to detail screens, chats
 * or accept requests. The list is loaded through one lazily created ChatGetUserGreetListApi whose
 * callback replaces or appends adapter rows, and the adapter's load-more hook asks the same
 * instance for the next page. Row actions arrive as ChatMessageEvent on EventBus only between
 * onStart and onStop. Accepting a greeting posts greet_id to the server, then on success finishes
 * this screen and opens the matching single or group chat.
 */
package com.evneren.gugu.modules.im.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.gugu.modules.im.contact.applydetail.GroupInviteActivity;
import com.evneren.gugu.modules.im.message.api.ChatGetUserGreetListApi;
import com.evneren.gugu.modules.im.message.domain.ChatMessageUserGreetVal;
import com.evneren.gugu.modules.im.message.event.ChatMessageEvent;
import com.evneren.gugu.modules.im.message.widget.ChatMessageGreetItem;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatGreetListActivity extends BaseActivity
{

    private BackTitleBar           mBackTitleBarView;
    private ComicLoadingWidget     mLoadingWidget;
    private RecyclerView           mRecyclerView;
    private LoadMoreRecyclerAdapter mAdapter;
    /**
     * Kept so the load-more listener calls getListNext on the same instance that made the last
     * refresh.
     */
    private ChatGetUserGreetListApi mApi;

    public static void open(Context context) {
        context.startActivity(new Intent(context, ChatGreetListActivity.class));
    }

    /**
     * Subscribing only while started means events posted while another screen covers this one are
     * not handled here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the first page every time the screen returns to the foreground, so changes made on a
     * screen opened from here are picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onRequest();
    }

    @Override
    public String getPageName() {
        return "4hyxpy";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the friend-list layout, which must provide the title_bar, recycler_view and
        // loading_layout views looked up below.
        setContentView(R.layout.activity_friend_list);

        mBackTitleBarView = (BackTitleBar) findViewById(R.id.title_bar);
        mBackTitleBarView.setTitle(ResourcesUtils.getString(R.string.new_friend_list));
        mBackTitleBarView.showBackIcon(true);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new ChatMessageGreetItem());
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Guards against a load-more trigger arriving before onRequest has created the
                // API.
                if (mApi != null) {
                    mApi.getListNext();
                }
            }
        });

        mRecyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(
                LinearLayoutManager.VERTICAL, DisplayUtils.dp2px(0.5f), R.color.color_e5e5e5));
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        // The widget stays visible in state 0 until the first refresh succeeds; onFail switches it
        // to state 1, and this retry listener returns it to state 0 and requests again.
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mLoadingWidget.setComicLoading(0, 0, 0);
                mLoadingWidget.setVisibility(View.VISIBLE);
                onRequest();
            }
        });
    }

    /**
     * Dispatches on event.type: 3 opens the greeting's detail screen, 2 opens its chat and closes
     * this list, 6 accepts it, and other types are ignored. event.data must be a
     * ChatMessageUserGreetVal or the cast throws. Inside each branch greetVal.type picks the
     * target: types 1 and 3 use the user in obj_info.obj_id, type 2 a group.
     */
    @Subscribe
    public void onResult(ChatMessageEvent event) {
        if (event.type == 3) {

            ChatMessageUserGreetVal greetVal = (ChatMessageUserGreetVal) event.data;
            if (greetVal.type == 1) {
                // is_receiver of 1 becomes true; any other value, such as 0, passes false.
                NewApplyAsFriendActivity.openNormal(new ContextProxy(this), greetVal.obj_info.obj_id, greetVal.is_receiver == 1);
            } else if (greetVal.type == 2) {
                // Group invitations are opened by greet_id rather than by the group in obj_info.
                GroupInviteActivity.open(this, greetVal.greet_id);
            } else if (greetVal.type == 3) {
                NewApplyAsFriendActivity.openCPMatching(new ContextProxy(this), greetVal.obj_info.obj_id, greetVal.is_receiver == 1);
            }
        }

        if (event.type == 2) {
            ChatMessageUserGreetVal greetVal = (ChatMessageUserGreetVal) event.data;
            if (greetVal.type == 1||greetVal.type == 3) {
                ChatActivity.openSingleChat(this, greetVal.obj_info.obj_id);
            } else if (greetVal.type == 2) {
                // The IM group id is built from obj_type and obj_id through IMUtil, the same way
                // the accept branch builds it for joinGroup.
                ChatActivity.openGroupChat(this, IMUtil.getIMGroupID(greetVal.obj_info.obj_type, greetVal.obj_info.obj_id));
            }
            // Runs even when greetVal.type is none of 1, 2 or 3 and no chat was opened.
            finish();
        }

        if (event.type == 6) {
            final ChatMessageUserGreetVal greetVal = (ChatMessageUserGreetVal) event.data;
            if (greetVal.type == 1) {
                addUserAsFriend(greetVal.greet_id,greetVal.obj_info.obj_id);
            } else if (greetVal.type == 2) {
                joinGroup(greetVal.greet_id, IMUtil.getIMGroupID(greetVal.obj_info.obj_type, greetVal.obj_info.obj_id));
            } else if (greetVal.type == 3) {
                // With status 1 a type-3 greeting is accepted through accept_friend like a type-1
                // request; any other status only opens the matching screen with false and makes no
                // server call.
                if (greetVal.status == 1) {
                    //同意添加关注
                    addUserAsFriend(greetVal.greet_id,greetVal.obj_info.obj_id);
                }  else  {
                    //去添加推荐搭档
                    NewApplyAsFriendActivity.openCPMatching(new ContextProxy(this), greetVal.obj_info.obj_id,false);
                }
            }
        }
    }

    /**
     * 同意添加好友请求
     *
     * @param user_id 用户id
     */
    private void addUserAsFriend(String greet_id,final String user_id) {
        // The loading dialog is dismissed by doAfterTerminate after either success or error.
        showLoadingDialog();
        // Only greet_id is sent; user_id is used locally to open the chat once the server call
        // succeeds.
        Request.build("?m=Api&c=Chat&a=accept_friend")
                .setMethod(1)
                .addBodyParams("greet_id", greet_id)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(
                        new Consumer<ApiResult>() {
                            @Override
                            public void accept(ApiResult result) {
                                // Finishing before opening the chat means back navigation from the
                                // chat skips this list.
                                finish();
                                ChatActivity.openSingleChat(ChatGreetListActivity.this, user_id);
                                ToastUtil.makeToast(result.getMessage().getMessage());
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // On error the screen stays open with only the exception message
                                // shown, and the list is not reloaded.
                                ToastUtil.makeToast(throwable.getMessage());
                            }
                        });
    }

    /**
     * 加入群聊
     *
     * @param greet_id     请求id
     * @param im_group_id 聊天群id
     */
    private void joinGroup(@NonNull String greet_id, final String im_group_id) {
        showLoadingDialog();
        // Same flow as addUserAsFriend for groups: the server receives greet_id, and im_group_id
        // is only used to open the group chat after success.
        Request.build("?m=Api&c=Chat&a=join_group")
                .setMethod(1)
                .addBodyParams("greet_id", greet_id)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(
                        new Consumer<ApiResult>() {
                            @Override
                            public void accept(ApiResult result) {
                                finish();
                                ChatActivity.openGroupChat(ChatGreetListActivity.this, im_group_id);
                                ToastUtils.show(result.getMessage().getMessage());
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                ToastUtils.show(throwable.getMessage());
                            }
                        });
    }

    private void onRequest() {
        // Created once; each later call reuses it to reload from the first page.
        if (mApi == null) {
            mApi = new ChatGetUserGreetListApi();
        }
        mApi.getChatUserGreetList(new SingleTypeRefreshAndLoadMoreCallback<List<ChatMessageUserGreetVal>>() {
            @Override
            protected void onRefreshDataSuccess(List<ChatMessageUserGreetVal> data) {
                // A null or empty first page turns load-more off and shows empty state 2;
                // otherwise the old rows are replaced, not appended, and load-more is turned on.
                if (data != null && data.size() > 0) {
                    mAdapter.cancelEmpty();
                    mAdapter.clearData();
                    mAdapter.addDataList(data);
                    mAdapter.setLoadMoreEnable(true);
                } else {
                    mAdapter.setLoadMoreEnable(false);
                    mAdapter.setEmpty(2, 0, 0);
                }
                mAdapter.notifyDataSetChanged();
                // The loading widget is hidden after either outcome, so an empty result shows the
                // adapter's empty state instead.
                mLoadingWidget.setVisibility(View.GONE);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ChatMessageUserGreetVal> data) {
                // Next pages are appended after the existing rows, and finishLoadMore is called
                // only after they are added.
                mAdapter.addDataList(data);
                mAdapter.notifyDataSetChanged();
                mAdapter.finishLoadMore();
            }

            @Override
            protected void onNoMoreData() {
                // Load-more stays off until a later non-empty refresh turns it on again.
                mAdapter.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String errCode) {
                // After the base handling, the loading widget is shown again in state 1, and the
                // retry listener set in onCreate restarts the request.
                super.onFail(e, errCode);
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        });
    }
}
