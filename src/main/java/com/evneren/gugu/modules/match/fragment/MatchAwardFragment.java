/*
 * Shows a match's award tiers and the user's award rows, and lets the user claim an award.
 * onCreate reads matchId from the arguments; onCreateView builds the views, adapter and both API
 * clients once, then calls lazyLoad, which registers a receiver and requests the award data when
 * the fragment is prepared and visible. The award result fills mMatchAwardInfo and mUserAwardList
 * and redraws the screen. A claim goes through getAwaed to MatchAwardReceiveApi, and a successful
 * claim requests the award data again. The loading widget shows the loading, failure and empty
 * states, and its retry repeats the award request.
 */
package com.evneren.gugu.modules.match.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.match.MatchAwardApi;
import com.evneren.gugu.common.api.match.MatchAwardReceiveApi;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.AttachUtil;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.dialog.app.MatchDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.match.adapter.CommonAdapter;
import com.evneren.gugu.modules.match.domain.MatchAwardData;
import com.evneren.gugu.modules.match.domain.MatchAwardInfo;
import com.evneren.gugu.modules.match.domain.UserAwardList;
import com.evneren.gugu.modules.match.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MatchAwardFragment extends BaseFragment implements MatchAwardApi.IMatchAwardApiCallBack, BucketListAdapter.LoadMoreListener,MatchAwardReceiveApi.IMatchAwardReceiveApiCallBack, OnLoadingAgainListener {

    /**
     * Stays 0 when there are no arguments or no "matchId" key, and that 0 is then sent with both
     * requests.
     */
    private int matchId = 0;

    private View mView;
    /**
     * Set only after initView has run, so lazyLoad cannot request data before the views and
     * adapter exist.
     */
    private boolean isPreare;
    private ListView mListView;
    private ComicLoadingWidget mComicLoadingWidget;

    private View mHearView;
    private TextView tv_copper;
    private TextView tv_silver;
    private TextView tv_gold;

    private TextView tv_bonus_gold;
    private TextView tv_bonus_silver;
    private TextView tv_bonus_copper;


    private MatchAwardApi mMatchAwardApi;

    /**
     * The same list instance backs mAdapter; it is cleared and refilled in place, never replaced,
     * so notifyDataSetChanged picks up the new rows.
     */
    private List<UserAwardList> mUserAwardList;
    private CommonAdapter<UserAwardList> mAdapter;

    private MatchAwardInfo mMatchAwardInfo;
    private MatchDialog matchDialog;
    private MatchAwardReceiveApi mMatchAwardReceiveApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle  = getArguments();
        if(bundle != null){
            matchId = bundle.getInt("matchId",0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is cached, so on later calls the views, adapter and API clients are reused
        // and lazyLoad is not called from here again.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_match, container, false);
            initView();
            isPreare = true;
            // Must come before lazyLoad, because lazyLoad calls initData, which uses
            // mMatchAwardApi.
            initApi();
            lazyLoad();
        } else {
            //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
            removeParent(mView);
        }

        return mView;
    }

    private void initApi() {
        mMatchAwardApi = new MatchAwardApi(getActivity());
        mMatchAwardReceiveApi = new MatchAwardReceiveApi(getActivity());
    }

    private void initView() {
        mListView = (ListView) mView.findViewById(R.id.id_stickynavlayout_innerscrollview);

        mComicLoadingWidget = (ComicLoadingWidget) mView.findViewById(R.id.comicLoadingWidget);

        // The header is inflated with no parent and is added to the list before setAdapter, an
        // order that older Android versions require for header views.
        mHearView = LayoutInflater.from(getActivity()).inflate(R.layout.match_award_info_view,null);
        mHearView.setVisibility(View.VISIBLE);

        tv_copper = (TextView)mHearView.findViewById(R.id.tv_copper);
        tv_silver = (TextView)mHearView.findViewById(R.id.tv_silver);
        tv_gold = (TextView)mHearView.findViewById(R.id.tv_gold);
        tv_bonus_gold = (TextView)mHearView.findViewById(R.id.tv_bonus_gold);
        tv_bonus_silver = (TextView)mHearView.findViewById(R.id.tv_bonus_silver);
        tv_bonus_copper = (TextView)mHearView.findViewById(R.id.tv_bonus_copper);

        mUserAwardList = new ArrayList<>();
        mAdapter = new CommonAdapter<UserAwardList>(getActivity(),mUserAwardList,R.layout.listview_match_award_item) {

            @Override
            public void convert(ViewHolder holder, final UserAwardList userAwardList) {
                holder.setText(R.id.tv_award_name,userAwardList.getAward_name());
                holder.setText(R.id.tv_award_coin,userAwardList.getAward_coin());

                holder.setImageResource(R.id.iv_level, R.drawable.jiangbei);
                holder.setVisible(R.id.btn_lingqu,true);
                holder.setVisible(R.id.tv_lingqu,false);

                // The listener captures this row's item; each click on it passes the fragment's
                // matchId and that item to getAwaed.
                holder.setOnClickListener(R.id.btn_lingqu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAwaed(matchId,userAwardList);
                    }
                });
                holder.setEnabled(R.id.btn_lingqu,true);
                // For example, status 0 hides the button and shows the label, status 1 shows the
                // button with the finished text and leaves it enabled, and status 2 shows it with
                // the receive text but disabled; any other value keeps the defaults set above.
                switch (userAwardList.getStatus()){
                    case 0://0:	达成星级未领取
                        holder.setVisible(R.id.btn_lingqu,false);
                        holder.setVisible(R.id.tv_lingqu,true);
                        break;
                    case 1://1:	达成星级已领取
                        holder.setVisible(R.id.btn_lingqu,true);
                        holder.setVisible(R.id.tv_lingqu,false);
                        holder.setText(R.id.btn_lingqu,getResources().getString(R.string.match_award_button_finish));
                        holder.setEnabled(R.id.btn_lingqu,true);
                        break;
                    case 2://2:	达成星级领取失败
                        holder.setVisible(R.id.btn_lingqu,true);
                        holder.setVisible(R.id.tv_lingqu,false);
                        holder.setText(R.id.btn_lingqu,getResources().getString(R.string.match_award_button_receive));
                        holder.setEnabled(R.id.btn_lingqu,false);
                        break;
                }
            }
        };
        mListView.addHeaderView(mHearView);
        mListView.setAdapter(mAdapter);

        // Both callbacks post the result of AttachUtil.isAdapterViewAttach to the default
        // EventBus, and onScroll fires repeatedly while the list moves, so subscribers get many
        // events.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
            }
        });
    }

    /**
     * Casts the host to ComicMatchDetailActivity, so the fragment must live in that activity. If
     * its matchState is 1 or lower, only a dialog is shown and nothing is sent. Otherwise the
     * row's level string is parsed with Integer.parseInt, which throws on non-numeric text; level
     * 0 tracks UM_A547, and any other level tracks UM_A548 labelled "Level " plus the number, such
     * as "Level 2", before the claim request is sent.
     */
    public void getAwaed(int matchId,UserAwardList userAwardList) {
        if (((ComicMatchDetailActivity) getActivity()).matchState <= 1){
            showMatchDialog();
        }else {
            // A547
            int level = Integer.parseInt(userAwardList.getLevel());
            switch (level){
                case 0:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A547);
                    break;
                default:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A548, "\u6BD4\u8D5B\u7968\u6570\u5956\u52B1", "Level "+level);
                    break;
            }
            mMatchAwardReceiveApi.matchAwardRecuive(matchId,level,this);
        }
    }

    private void showMatchDialog() {
        // The dialog is created once and reused; its title, message and button text are set again
        // on every show.
        if(matchDialog == null){
            matchDialog = MatchDialog.getInstance(getActivity(), ScreenUtil.getWidthPixels());
        }
        matchDialog.setTitle(R.string.match_detail_dig_title);
        matchDialog.setMessage(R.string.match_detail_dig_award_msg);
        matchDialog.setOkBtnMatch(R.string.match_dig_ok);
        matchDialog.show();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Each call that gets past this guard registers mReceiver again and sends a new award
        // request; onDestroy calls removeReceiver for it.
        if(!isPreare || !isVisible){
            return;
        }
        ReceiverUtils.addReceiver(mReceiver);

        initData();
    }

    /**
     * Sends the award request with this fragment as the callback; the result arrives in
     * onMatchAwardApiSucceed or one of the two error callbacks.
     */
    public void initData() {
        CreateUtils.trace(this,"initData()==");

        //请求奖励项信息
        mMatchAwardApi.matchAward(matchId, this);
    }

    /**
     * Expects mMatchAwardInfo to be set already; it is called only from the success path, right
     * after that field and the row list have been filled.
     */
    private void updateView() {
        tv_bonus_gold.setText(mMatchAwardInfo.getGold_coin());
        tv_bonus_silver.setText(mMatchAwardInfo.getSilver_coin());
        tv_bonus_copper.setText(mMatchAwardInfo.getCopper_coin());

        tv_copper.setText(mMatchAwardInfo.getCopper_num());
        tv_silver.setText(mMatchAwardInfo.getSilver_num());
        tv_gold.setText(mMatchAwardInfo.getGold_num());

        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        // The receiver is removed before the base class tears down.
        ReceiverUtils.removeReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Left empty: the award rows arrive in a single response, so there is no further page to load.
     */
    @Override
    public void onLoadMore() {

    }

    private ReceiverUtils.MessageReceiver mReceiver = new ReceiverUtils.MessageReceiver() {
        @Override
        public void onMessage(int receiverType, Bundle bundle) {
            // Only receiver type 50 triggers a reload; every other type is ignored.
            switch (receiverType) {
                case 50:
                    initData();
                    break;
            }
        }
    };


    //加载的
    public void showLoadingWidget() {
        CreateUtils.trace(this,"showLoadingWidget()");
        mComicLoadingWidget.setVisibility(View.VISIBLE);
        mComicLoadingWidget.setOnLoadingAgainClickListener(this);
        mComicLoadingWidget.setComicLoading(0, 0,  0);
    }
    //失败的
    public void showFailWidget() {
        CreateUtils.trace(this,"showFailWidget()");
        mComicLoadingWidget.setVisibility(View.VISIBLE);
        mComicLoadingWidget.setOnLoadingAgainClickListener(this);
        mComicLoadingWidget.setComicLoading(1, 0,   0);
    }

    //空的
    public void showEmptyWidget() {
        CreateUtils.trace(this,"showFailWidget()");
        mComicLoadingWidget.setVisibility(View.VISIBLE);
        mComicLoadingWidget.setOnLoadingAgainClickListener(this);
        // Same first two arguments as the failure state, with the empty-list string as the third
        // argument.
        mComicLoadingWidget.setComicLoading(1, 0,   R.string.match_list_empty);
    }

    //隐藏状态
    public void hideLoadingWidget() {
        CreateUtils.trace(this,"hideLoadingWidget()");
        mComicLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingAgain(View v) {
        CreateUtils.trace(this,"onLoadingAgain()");
        // Shows the loading state before the request, so the widget stays visible until a callback
        // either hides it or switches it to failure or empty.
        showLoadingWidget();
        mMatchAwardApi.matchAward(matchId, this);
    }

    @Override
    public void onMatchAwardApiSucceed(MatchAwardData.MatchAwardListData data) {
        // A null payload shows the empty state and leaves the current rows untouched; a non-null
        // one hides the widget and replaces every row. A null user_award_list would make addAll
        // throw.
        if(null == data){
            showEmptyWidget();
        }else {
            hideLoadingWidget();
        }
        if(data != null){

            mMatchAwardInfo = data.getMatch_award_info();
            List<UserAwardList> list = data.getUser_award_list();
            mUserAwardList.clear();
            mUserAwardList.addAll(list);
            updateView();
        }
    }

    @Override
    public void onMatchAwardApiNetWorkError() {
        // Network and service errors both end in the failure state, whose retry runs
        // onLoadingAgain.
        showFailWidget();
    }

    @Override
    public void onMatchAwardApiServiceError() {
        showFailWidget();
    }

    @Override
    public void onMatchAwardReceiveApiSucceed(String status) {
        // A successful claim requests the award data again, so the row buttons take on the
        // statuses that come back from the server.
        CreateUtils.trace(getActivity(),"onMatchAwardReceiveApiSucceed",getActivity().getResources().getString(R.string.match_award_button_receive_success));

        initData();

    }

    @Override
    public void onMatchAwardReceiveApiNetWorkError() {
    }

    @Override
    public void onMatchAwardReceiveApiServiceError() {
    }


}
