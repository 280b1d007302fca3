/*
 * Shows one tab of an add-friend screen, chosen by the page_id argument. On page 0 it checks the
 * contacts permission, takes phone numbers from a one-hour cache or reads and normalises them from
 * the device contacts, turns them into a ChatContactsFriend result and binds that into a load-more
 * recycler adapter with a count header and a user-id footer. Pages 1 and 2 only set the button to
 * open ChatAddFriendDialog. mPosition, set in onViewCreated, steers every later branch, and
 * mCurrentPage decides whether bindUIData replaces or appends rows. An EventBus subscription, held
 * from onCreate to onDestroy, updates a listed friend's status.
 */
package com.evneren.gugu.modules.im.add_friend.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.im.add_friend.dialog.ChatAddFriendDialog;
import com.evneren.gugu.modules.im.add_friend.domain.ChatAddFriendVal;
import com.evneren.gugu.modules.im.add_friend.domain.ChatContactsFriend;
import com.evneren.gugu.modules.im.add_friend.event.ChatAddFriendEvent;
import com.evneren.gugu.modules.im.add_friend.widget.ChatAddFriendBottomTipItem;
import com.evneren.gugu.modules.im.add_friend.widget.ChatAddFriendItem;
import com.evneren.gugu.modules.im.add_friend.widget.ChatAddFriendTopTipItem;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatAddFriendFragment extends BaseFragment{
    private static final String TAG = "ChatAddFriendFragment";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only reacts to results
     * carrying this same value.
     */
    private static final int REQUEST_CONTACT_PERMISSION = 12304;
    /**
     * Tab index read from the page_id argument: 0 is the contacts page, and 1 and 2 are the pages
     * whose button opens ChatAddFriendDialog.
     */
    private int mPosition;
    private LoadMoreRecyclerAdapter mAdapter;
    /**
     * Page number sent with the request. When it is 1, bindUIData clears and rebuilds the list
     * instead of appending.
     */
    private int mCurrentPage = 1;
    private ComicLoadingWidget mLoadingWidget;
    private ImageView mNullImg;
    private TextView mTvBtn;
    /**
     * Stores the tab index in the arguments bundle, so onViewCreated can read it back after the
     * fragment is recreated.
     */
    public static ChatAddFriendFragment newInstance(int pageId){
        ChatAddFriendFragment fragment = new ChatAddFriendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page_id",pageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in onDestroy, so onResult only receives
        // events while the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_add_friend,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle =getArguments();
        // Falls back to 0, the contacts page, when page_id is absent.
        mPosition = bundle.getInt("page_id",0);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        mAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        mAdapter.addRegister(new ChatAddFriendItem());
        mAdapter.addRegister(new ChatAddFriendTopTipItem());
        mAdapter.addRegister(new ChatAddFriendBottomTipItem());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        mLoadingWidget = view.findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0,0,0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        // A retry tap restarts from page 1 instead of repeating the failed page.
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                loadFirstPage();
            }
        });
        mNullImg = view.findViewById(R.id.null_img);
        mTvBtn = view.findViewById(R.id.btn_add);
        // Only page 0 keeps the loading widget visible, because only that page makes an
        // asynchronous request.
        if (mPosition==0){
            mNullImg.setImageResource(R.drawable.emptystate_phone);
            mTvBtn.setText("寻找通讯录好友");
        }else if (mPosition==1){
            mNullImg.setImageResource(R.drawable.emptystate_qq_2);
            mTvBtn.setText("去邀请");
            mLoadingWidget.setVisibility(View.GONE);
        }else if (mPosition==2){
            mNullImg.setImageResource(R.drawable.emptystate_wechat_2);
            mTvBtn.setText("去邀请");
            mLoadingWidget.setVisibility(View.GONE);
        }
    }
    @Subscribe
    public void onResult(ChatAddFriendEvent event){
        // Only type 1 events on the contacts page are handled. For these, event.data must be a
        // String user id, or the cast throws.
        if (event.type == 1){
            if (mPosition==0){
                String user_id = (String) event.data;
                for (int i = 0; i < mAdapter.getData().size(); i++){
                    if (mAdapter.getData().get(i) instanceof ChatAddFriendVal){
                        ChatAddFriendVal data = (ChatAddFriendVal) mAdapter.getData().get(i);
                        if (data.user_id.equals(user_id)){
                            data.status = 1;
                            // Adapter positions count the header rows first. With one header, data
                            // index 3 becomes position 4. Returning here updates just the first
                            // matching entry.
                            mAdapter.notifyItemChanged(i+mAdapter.getHeadList().size());
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        loadFirstPage();
    }

    private void loadFirstPage() {
        // Resetting to 1 makes the next bindUIData call a refresh that clears the header, footer
        // and rows before refilling them.
        mCurrentPage = 1;
        if (mPosition==0){
            mLoadingWidget.setComicLoading(0, 0, 0);
            mLoadingWidget.setVisibility(View.VISIBLE);
        }else {
            mLoadingWidget.setVisibility(View.GONE);
        }
        onRequest();
    }

    private void loadNextPage(){
        mCurrentPage++;
        onRequest();
    }

    /**
     * Emits a single comma-joined string of distinct 11-digit numbers that start with 1. The
     * cursor is read on the io scheduler and the strings are cleaned on the computation scheduler.
     */
    private Observable<String> queryContactPhone(final Activity activity) {
        return Observable
            .create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<String> e) {
                    ContentResolver resolver = activity.getContentResolver();
                    Cursor phones = resolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                            ,null,null,null);
                    // A null cursor is reported as a permission problem, so the error handler
                    // shows the empty state with the permission button.
                    if (phones == null) {
                        e.onError(new IllegalPermissionException("触漫未能访问你的通讯录，请开放权限再尝试~"));
                    } else {
                        // An empty contact list also errors out instead of completing, so no
                        // request is made with zero numbers.
                        if (phones.getCount() == 0) {
                            e.onError(new IllegalPermissionException("哎呀！找不到你的通讯录好友！"));
                        } else {
                            phones.moveToFirst();
                            do {
                                String phoneNumberRaw =
                                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if (!TextUtils.isEmpty(phoneNumberRaw)) {
                                    e.onNext(phoneNumberRaw);
                                }
                            } while (phones.moveToNext());
                            e.onComplete();
                        }
                        // Closed on both the empty and the non-empty branch, after all numbers
                        // have been emitted.
                        phones.close();
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .map(new Function<String, String>() {
                @Override
                public String apply(@NonNull String s) {
                    // Strips every non-digit, so "+86 138-0013-8000" becomes "8613800138000".
                    return s.replaceAll("\\D","");
                }
            })
            .map(new Function<String, String>() {
                @Override
                public String apply(@NonNull String s) {
                    // Drops a leading 86 country code: "8613800138000" becomes "13800138000",
                    // which then passes both length and prefix filters.
                    return s.startsWith("86") ? s.substring(2,s.length()) : s;
                }
            })
            .filter(new Predicate<String>() {
                @Override
                public boolean test(@NonNull String s) {
                    return s.length() == 11;
                }
            })
            .filter(new Predicate<String>() {
                @Override
                public boolean test(@NonNull String s) {
                    return s.startsWith("1");
                }
            })
            .distinct()
            .toList()
            .map(new Function<List<String>, String>() {
                @Override
                public String apply(@NonNull List<String> strings) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < strings.size(); i++) {
                        sb.append(strings.get(i));
                        if (i != strings.size() - 1) {
                            sb.append(",");
                        }
                    }
                    return sb.toString();
                }
            })
            .toObservable()
            .doOnNext(new Consumer<String>() {
                @Override
                public void accept(String phoneNumbers) {
                    // The joined string is saved with the current time, which getCachedContacts
                    // later compares against the one-hour limit.
                    Settings.saveContactIds(phoneNumbers, System.currentTimeMillis());
                }
            });
    }

    /**
     * Returns an empty string when nothing is stored or the entry is stale, and onRequest treats
     * an empty string as a cache miss that triggers a fresh contacts query. The stored value is
     * read when the chain is built, not when it is subscribed.
     */
    private Observable<String> getCachedContacts() {
        Pair<Long, String> value = Settings.getContactIds();
        if (value == null) {
            return Observable.just("");
        }
        // Cached phone numbers are only reused for one hour
        Long localSaveTime = value.first;
        // Math.abs also expires the entry when the saved time lies in the future, for example
        // after the device clock moves back. The limit is 3,600,000 ms.
        if (Math.abs(localSaveTime - System.currentTimeMillis()) > 60 * 60 * 1000) {
            return Observable.just("");
        }
        return Observable.just(value.second);
    }

    // Always reports success, so createRequest passes it through without calling the API
    private Observable<ApiResult> getRequestCache(){
        ApiResult apiResult = new ApiResult();
        apiResult.setStatus("1");
        return Observable.just(apiResult);
    }

    /**
     * Starts from getRequestCache and falls back to the contacts-friend endpoint only when that
     * cached result reports failure.
     */
    private Observable<ApiResult> createRequest(final String phones) {
        return getRequestCache().flatMap(new Function<ApiResult, ObservableSource<ApiResult>>() {
            @Override
            public ObservableSource<ApiResult> apply(@NonNull final ApiResult cacheApiResult) {
                if (!cacheApiResult.isSuccess()) {
                    // The body sends the joined numbers, the current page and a fixed page size of
                    // 30.
                    return Request.build("?m=Api&c=Chat&a=get_contacts_friend_list")
                            .setMethod(1)
                            .addBodyParams("phone_numbers", phones)
                            .addBodyParams("page", String.valueOf(mCurrentPage))
                            .addBodyParams("pagesize", String.valueOf(30))
                            .rx()
                            .doOnNext(new Consumer<ApiResult>() {
                                @Override
                                public void accept(ApiResult apiResult) {
                                    // Successful network responses are stored as JSON under the
                                    // endpoint path as the key.
                                    Settings.setChatFriendApiCacheString("?m=Api&c=Chat&a=get_contacts_friend_list", JSONHelper.toJson(apiResult));
                                }
                            });
                }
                return Observable.just(cacheApiResult);
            }
        });
    }

    /**
     * When the system says a rationale should be shown, a confirm dialog comes first. Cancel does
     * nothing, and only confirm requests the permission.
     */
    private void requestContactPermission(){
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            final HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
            htmlStringBuilder.appendStr("触漫想访问你的通讯录，").appendNewLine().appendStr("帮你找到更多好友");
            CommonDialog.setView(getContext(), htmlStringBuilder, "好的", "取消", new CommonDialog.ICommonDialogCallback() {
                @Override
                public void onClickConfirm() {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT_PERMISSION);
                }
            });
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACT_PERMISSION) {
            // Only a granted first result reloads. A denial leaves the empty state and permission
            // button in place.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFirstPage();
            }
        }
    }
    /**
     * Does the real work for each tab. Only page 0 loads data; pages 1 and 2 just attach a click
     * handler.
     */
    private void onRequest() {
        if (mPosition==0){
            // Without the contacts permission, the empty image and button are shown and nothing is
            // requested. The button then starts the permission flow.
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "No READ_CONTACTS PERMISSION GRANTED");
                mLoadingWidget.setVisibility(View.GONE);
                mNullImg.setVisibility(View.VISIBLE);
                mTvBtn.setVisibility(View.VISIBLE);
                mTvBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestContactPermission();
                    }
                });
                return;
            }
            // Hides the empty state before loading, so a reload after the permission is granted
            // replaces it.
            mNullImg.setVisibility(View.GONE);
            mTvBtn.setVisibility(View.GONE);
            getCachedContacts()
                    .flatMap(new Function<String, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(@NonNull String s) {
                            // An empty cached value, meaning a miss or expiry, triggers a fresh
                            // read of the device contacts.
                            if (TextUtils.isEmpty(s)) {
                                return queryContactPhone(getActivity());
                            } else {
                                return Observable.just(s);
                            }
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<String, ObservableSource<ApiResult>>() {
                        @Override
                        public ObservableSource<ApiResult> apply(@NonNull String s) {
                            return createRequest(s);
                        }
                    })
                    .compose(RxUtil.<ApiResult>bindToLifecycle(ChatAddFriendFragment.this))
                    .map(new Function<ApiResult, ChatContactsFriend>() {
                        @Override
                        public ChatContactsFriend apply(@NonNull ApiResult apiResult) {
                            return apiResult.getSuccess(ChatContactsFriend.class);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ChatContactsFriend>() {
                        @Override
                        public void accept(ChatContactsFriend result) {
                            mLoadingWidget.setVisibility(View.GONE);
                            // The page is compared at delivery time, so page 1 rebuilds the list
                            // and any later page appends.
                            bindUIData(result, mCurrentPage == 1);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            // Permission and empty-contacts errors show their message and the
                            // permission button. Any other failure switches the loading widget to
                            // a retry state whose listener calls loadFirstPage.
                            if (throwable instanceof IllegalPermissionException) {
                                ToastUtil.makeToast(throwable.getMessage());
                                mLoadingWidget.setVisibility(View.GONE);
                                mNullImg.setVisibility(View.VISIBLE);
                                mTvBtn.setVisibility(View.VISIBLE);
                                mTvBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestContactPermission();
                                    }
                                });
                            } else {
                                mLoadingWidget.setVisibility(View.VISIBLE);
                                mLoadingWidget.setComicLoading(1, 0, 0);
                            }
                        }
                    });
        }else if (mPosition==1){
            mTvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two invite pages pass different values to the same dialog: 1 here and 0
                    // on page 2.
                    ChatAddFriendDialog.setView(v.getContext(),1);
                }
            });
        }else if (mPosition==2){
            mTvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatAddFriendDialog.setView(v.getContext(),0);
                }
            });
        }
    }

    /**
     * A null result changes nothing. On refresh, a null list leaves the adapter cleared, with no
     * header and no notify.
     */
    private void bindUIData(ChatContactsFriend friendVals, boolean refresh) {
        if (friendVals != null) {
            List<ChatAddFriendVal> list = friendVals.list;
            if (refresh) {
                mAdapter.clearData();
                mAdapter.clearHead();
                mAdapter.clearFoot();
                mAdapter.cancelEmpty();
                if (list == null) {
                    return;
                }
                final HtmlStringBuilder nullStrBuilder = new HtmlStringBuilder();
                nullStrBuilder.clear();
                // The header shows the total contact-friend count in the given colour, followed by
                // fixed text.
                nullStrBuilder.appendColorStr("#FC6970",String.valueOf(friendVals.counts)).appendStr("个通讯录好友正在玩触漫");
                mAdapter.addHead(nullStrBuilder);
                // The footer row is built from the current user id.
                mAdapter.addFoot(SettingsManagement.getUserId());

                if (list.size() > 0) {
                    mAdapter.addDataList(list);
                    mAdapter.setLoadMoreEnable(false);
                } else {
                    mAdapter.setLoadMoreEnable(false);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // Non-first pages end the load-more spinner first. Paging stays enabled only while
                // the page returns rows.
                mAdapter.finishLoadMore();
                if (list != null && list.size() != 0) {
                    mAdapter.setLoadMoreEnable(true);
                    mAdapter.addDataList(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setLoadMoreEnable(false);
                }
            }
        }
    }

    /**
     * Marks failures that come from reading contacts, so the error handler in onRequest can tell
     * them apart from request failures.
     */
    private class IllegalPermissionException extends Exception {
        IllegalPermissionException(String message) {
            super(message);
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        // Each of the three tabs has its own fixed page name; any other index defers to the base
        // class.
        if (mPosition == 0){
            return "4txlhy";
        }else if (mPosition == 1){
            return "4txlqq";
        }else if (mPosition == 2){
            return "4txlwx";
        }
        return super.getPageName();
    }
}
