/*
 * Lists the comics of one group by reusing DynamicSingleFragment and overriding its request to
 * page through the comic repository with the group ID from its arguments. After each data bind, it
 * tries to show a one-time beginner guide anchored on the first row's button. When the list is
 * empty, it shows a create prompt that starts a new comic in this group.
 */
package com.evneren.gugu.module.comic.dynamic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.guide.flash.EditorFlashAddSingleFlashGuide;

import io.reactivex.Observable;

import java.util.List;

public class DynamicComicSingleFragment extends DynamicSingleFragment {
    private static final String ARG_GROUP_ID = "arg_group_id";
    private static final String ARG_GROUP_NAME = "arg_group_name";

    /**
     * Group ID and name are kept as arguments and read back through getGroupId and getGroupName
     * whenever they are needed.
     */
    public static DynamicComicSingleFragment newInstance(String groupId, String name) {
        DynamicComicSingleFragment fragment = new DynamicComicSingleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, groupId);
        args.putString(ARG_GROUP_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        super.setupRecyclerView(recyclerView);
        // Keeps the base setup and only adds a white background.
        recyclerView.setBackgroundColor(ContextCompat.getColor(recyclerView.getContext(), R.color.white));
    }

    @Override
    protected Observable<List<ArtInfo>> createRequest(int page, int pageSize) {
        // The base class supplies page and pageSize; only the group filter comes from this
        // fragment.
        return RepositoryProvider.getComicRepository().getComicListInGroup(getGroupId(), page, pageSize);
    }

    private String getGroupId() {
        return getArguments().getString(ARG_GROUP_ID);
    }

    private String getGroupName() {
        return getArguments().getString(ARG_GROUP_NAME);
    }

    @Override
    public void showFlashGuide() {
        // Skips when the fragment is not visible, the guide has already been completed, or the
        // list has not been set up.
        if (!isVisible() || !BeginnerSettings.isShouldGuide("HL_FLASH_5") || mRecyclerView == null) {
            return;
        }
        // Waits 100 ms so the row at adapter position 0 has a chance to be laid out after the
        // latest bind.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(0);
                if (vh != null && vh.itemView != null) {
                    View target = vh.itemView.findViewById(R.id.button);
                    if (target != null) {
                        // The flag is cleared only when showGuide reports success, so a failed
                        // attempt is retried on the next bind.
                        if (showGuide(new EditorFlashAddSingleFlashGuide(target))) {
                            BeginnerSettings.notShouldGuide("HL_FLASH_5");
                        }
                    }
                }
            }
        }, 100);
    }

    @Override
    public void bindUIData(List<ArtInfo> list, boolean firstPage) {
        super.bindUIData(list, firstPage);
        // Runs after every bind, later pages included; the guard above stops repeats once the
        // guide has been shown.
        showFlashGuide();
    }

    @Override
    protected void showLoadingEmpty() {
        if (mComicLoadingWidget != null) {
            mComicLoadingWidget.setVisibility(View.VISIBLE);
            // Empty state with a create button that starts a new comic.
            mComicLoadingWidget.setComicLoading(2, R.drawable.kzt_dp, "立即创建", R.color.btn_select_fc6970_nor_999999, R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
            mComicLoadingWidget.setOnClickMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
                @Override
                public void onClickMsg(int loadingStatus, View v) {
                    // The new comic is created inside this fragment's group, using its ID and
                    // name.
                    CreationPresenter.createComicForSerial(v.getContext(), getGroupId(), getGroupName());
                }
            });
        }
    }

}
