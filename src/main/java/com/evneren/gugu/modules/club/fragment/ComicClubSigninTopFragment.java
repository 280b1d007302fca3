/*
 * Shows a sign-in progress view and a grid of award items, refilling both from the hosting
 * activity's data on each resume. It also resets the progress view's sign-in status when a
 * receiver message of one type arrives. The root view is inflated once and cached, so initView and
 * setView run only on the first onCreateView. onResume depends on initView having already created
 * mAdapter and mSigninProgressView.
 */
package com.evneren.gugu.modules.club.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.widget.NestedGridView;
import com.evneren.gugu.modules.club.activity.ComicClubSignInActivity;
import com.evneren.gugu.modules.club.adapter.ComicClubSigninAwardListAdapter;
import com.evneren.gugu.modules.club.model.ComicClubSignin;
import com.evneren.gugu.modules.club.widget.ComicClubSigninProgressView;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画社签到页顶部
 * 1: 展现布局(签到进度,奖励列表)
 * 2: 收到消息后更新签到状态
 */
public class ComicClubSigninTopFragment extends BaseFragment implements ReceiverUtils.MessageReceiver {

    /**
     * Cached root view, non-null after the first onCreateView, so the same layout is reused when
     * the fragment's view is recreated.
     */
    private View                                  mView;
    /**
     * Set once the layout is inflated; lazyLoad returns early until then.
     */
    private                    boolean            isPrepared;
    private                    ComicClubSignin.ComicClubSigninData data;
    private                    ComicClubSigninProgressView         mSigninProgressView;
    private                    NestedGridView                      mGridView;
    /**
     * List passed to the award adapter when it is built in initView.
     */
    private List<ComicClubSignin.ComicClubAward> mList;
    private ComicClubSigninAwardListAdapter      mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation inflates and wires the views; later creations reuse mView instead.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_comic_club_signin_top, container, false);
            isPrepared = true;
            initView();
            setView();
        } else {
            removeParent(mView);
            // Re-registration is needed because onDestroyView unregisters this fragment, and
            // initView does not run again for a cached view.
            ReceiverUtils.addReceiver(this);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initView() {
        // Paired with ReceiverUtils.removeReceiver in onDestroyView.
        ReceiverUtils.addReceiver(this);
        mSigninProgressView = (ComicClubSigninProgressView) mView.findViewById(R.id.signinProgressView);
        mGridView = (NestedGridView) mView.findViewById(R.id.gridview);

        mList = new ArrayList<>();
        mAdapter = new ComicClubSigninAwardListAdapter(getActivity(), mList);
    }

    private void setView() {
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (!isPrepared || !isVisible) {
            return;
        }

        CreateUtils.trace(this, "lazyLoad()");
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
    }

    public static ComicClubSigninTopFragment newInstence() {
        return new ComicClubSigninTopFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        CreateUtils.trace(this, "onResume()");
        // Emptied on every resume before refilling, so awards are not appended twice across
        // resumes.
        mAdapter.getList().clear();
        if (getActivity() instanceof ComicClubSignInActivity) {
            data = ((ComicClubSignInActivity) getActivity()).mData;
            // Views are filled only when the host is a ComicClubSignInActivity whose mData has at
            // least one award; sign_num and member_num are parsed with Integer.parseInt, so a
            // non-numeric string throws NumberFormatException here.
            if (data != null && data.getAward_list() != null && data.getAward_list().size() > 0) {
                mSigninProgressView.setData(data.getIs_first(),data.getLast_award(), Integer.parseInt(data.getSign_num()), Integer.parseInt(data.getMember_num()));
                mAdapter.getList().addAll(data.getAward_list());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CreateUtils.trace(this, "onDestroyView()");
        ReceiverUtils.removeReceiver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CreateUtils.trace(this, "onStop()");
    }

    @Override
    public void onMessage(int receiverType, Bundle bundle) {
        // Only receiver type 48 is handled, and it sets the progress view's sign-in status to "0";
        // any other type is ignored.
        switch (receiverType){
            case 48:
                mSigninProgressView.setSigninStatus("0");

                break;

        }
    }
}
