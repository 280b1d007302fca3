/*
 * Lists the user's own works of one classify for a reward type and hands the work the user taps to
 * the host activity as a WorksInfo. The reward type and classify travel as enum ordinals in the
 * arguments and are decoded in onCreateView. Each onResume calls reload, which fetches serial and
 * single works, shows them in one list, and switches the loading widget to an empty state or a
 * failure state when needed. The host activity must implement OnChooseWorksListener or attaching
 * throws.
 */
package com.evneren.gugu.modules.reward.publish.choose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.HttpCallback;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.reward.AllWorks;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.model.reward.SingleWorks;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.works.SerialsWorks;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.modules.reward.publish.choose.adapter.ChooseWorksAdapter;
import com.evneren.gugu.modules.reward.publish.choose.bean.WorksInfo;
import com.evneren.gugu.modules.reward.publish.choose.listener.OnClickCreationListener;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChooseWorksFragment extends BaseFragment {
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_CLASSIFY = "EXTRA_CLASSIFY";

    private RewardType mRewardType;
    private WorksClassify mWorksClassify;

    private RecyclerView mRecyclerView;
    private ComicLoadingWidget mLoadingWidget;

    private ChooseWorksAdapter mComicAdapter;

    /**
     * Only ordinals are stored, and onCreateView turns them back with values()[ordinal], so an
     * ordinal of 1 comes back as the second constant of the same enum.
     */
    public static ChooseWorksFragment newInstance(RewardType rewardType, WorksClassify worksClassify) {
        ChooseWorksFragment fragment = new ChooseWorksFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, rewardType.ordinal());
        args.putInt(EXTRA_CLASSIFY, worksClassify.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the host activity weakly, so the item click returns without doing anything once the
     * reference has been cleared.
     */
    private WeakReference<OnChooseWorksListener> mOnChooseWorksListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time rather than on the first click, because every chosen work is
        // delivered through this interface.
        if (!(context instanceof OnChooseWorksListener)) {
            throw new IllegalArgumentException("You should implement OnChooseWorksListener");
        }
        mOnChooseWorksListener = new WeakReference<>((OnChooseWorksListener) context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_publish_choose_works, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loadingWidget);
        Bundle args = getArguments();
        // The two enums stay null until this runs, and the arguments must exist, which holds for
        // instances built by newInstance.
        mRewardType = RewardType.values()[args.getInt(EXTRA_TYPE)];
        mWorksClassify = WorksClassify.values()[args.getInt(EXTRA_CLASSIFY)];
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mComicAdapter = new ChooseWorksAdapter(getContext(), new ChooseWorksAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, Object data) {
                OnChooseWorksListener listener = mOnChooseWorksListener.get();
                if (listener == null) {
                    return;
                }
                WorksInfo worksInfo = new WorksInfo();
                // Serial works are read through public fields and also copy isPurchase; single
                // works go through getters and leave isPurchase at the WorksInfo default.
                if (data instanceof SerialsWorks) {
                    SerialsWorks works = (SerialsWorks) data;
                    worksInfo.setId(works.id);
                    worksInfo.setTitle(works.title);
                    worksInfo.setType(works.type);
                    worksInfo.setImageCover(works.imageCover);
                    worksInfo.setPraiseCount(works.praiseCount);
                    worksInfo.setIsPurchase(works.isPurchase);
                } else {
                    // Any row that is not a SerialsWorks is cast here, which matches reload
                    // putting only serial and single works into the list.
                    SingleWorks works = (SingleWorks) data;
                    worksInfo.setId(works.getId());
                    worksInfo.setTitle(works.getTitle());
                    worksInfo.setType(works.getType());
                    worksInfo.setImageCover(works.getImageCover());
                    worksInfo.setPraiseCount(works.getPraiseCount());
                }
                listener.onChooseWorks(worksInfo);
            }
        });
        mRecyclerView.setAdapter(mComicAdapter);
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(1));

        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                reload();
            }
        });
        // The empty-state message starts the creation flow for the current classify. No id is set,
        // so OnClickCreationListener takes its new-serial branch.
        mLoadingWidget.setOnClickMsgListener(new OnClickCreationListener(2, mWorksClassify, (BaseActivity) getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the user returns from a creation
        // screen.
        reload();
    }

    private void reload() {
        if (!isAdded()) {
            return;
        }
        showLoadingDialog();
        // The request is asynchronous, so both callbacks check isAdded again before touching views
        // or resources of a fragment that may already be detached.
        ApiProviders.provideRewardPublishApi().listWorks(mRewardType, mWorksClassify, new HttpCallback<AllWorks>() {
            @Override
            public void onSuccess(AllWorks allWorks) {
                if (!isAdded()) {
                    return;
                }
                dismissLoadingDialog();
                // Serial works come first and single works after them, so adapter positions follow
                // that order.
                List<Object> data = new ArrayList<>();
                data.addAll(allWorks.getSerialsWorks());
                data.addAll(allWorks.getSingleWorks());
                // An empty result swaps the widget to its empty state with a go-to-creation
                // button; otherwise the widget is hidden so the list shows.
                if (data.isEmpty()) {
                    mLoadingWidget.setComicLoading(2, R.drawable.tribe_main_list_null,
                            getResources().getString(R.string.reward_publish_choose_works_goto_creation),
                            R.color.btn_select_fc6970_nor_999999,
                            R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                    mLoadingWidget.setVisibility(View.VISIBLE);
                } else {
                    mLoadingWidget.setVisibility(View.GONE);
                }
                // The data is set even when it is empty, which clears rows left over from a
                // previous load.
                mComicAdapter.setData(data);
                mComicAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(Exception e) {
                if (!isAdded()) {
                    return;
                }
                dismissLoadingDialog();
                // Shows the failure state, whose retry click runs reload again.
                mLoadingWidget.setComicLoading(1, 0, 0);
                mLoadingWidget.setVisibility(View.VISIBLE);
                ToastUtil.makeToast(e.getMessage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a loading dialog that may still be open when the view goes away before the
        // request returns.
        dismissLoadingDialog();
    }

    public interface OnChooseWorksListener {
        void onChooseWorks(WorksInfo worksInfo);
    }
}
