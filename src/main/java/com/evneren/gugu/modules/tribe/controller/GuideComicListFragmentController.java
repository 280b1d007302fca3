/*
 * Shows a group's comics in a list that is refreshed but never paged, and submits the tapped comic
 * either as homework for a tutor or as guidance. The request is built once in onActivityCreated,
 * so onRefresh depends on that having run first; onRefresh reads the fragment arguments and sends
 * it with the group id. The success callback replaces the shared mDataList and redraws through
 * mAdapter. A tap reads mType: 0 submits homework, 1 adds guidance. Either path, on success, sets
 * RESULT_OK and finishes the activity.
 */
package com.evneren.gugu.modules.tribe.controller;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.tribe.api.AddGuidanceApi;
import com.evneren.gugu.modules.tribe.api.TribeApi;
import com.evneren.gugu.modules.tribe.domain.Homework;

import java.util.List;

public class GuideComicListFragmentController extends RefreshAndLoadMoreFragment
        .AbsRefreshAndLoadMoreController<Homework> {

    /**
     * Built once and reused; each refresh adds the group id from the arguments and sends it again.
     */
    private Request mRequest;
    /**
     * Read from the arguments on every refresh. Bundle.getInt returns 0 when the key is absent, so
     * that case means homework. Values other than 0 and 1 make a tap do nothing.
     */
    private int mType;
    /**
     * Created on the first guidance tap and kept, so later taps reuse the same callback.
     */
    private AddGuidanceApi mAddGuidanceApi;
    /**
     * Tutor id from the arguments, passed to submitHomework for homework taps.
     */
    private String mTutorID;

    public GuideComicListFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The success callback reads the array under "comic_list" from the result.
        mRequest = Request.build("?m=Api&c=Tribe&a=get_my_group_comic_list")
                .setMethod(0)
                .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // Clearing before parsing makes each success replace the list rather than
                        // append to it.
                        mDataList.clear();
                        List<Homework> list = result.getSuccessList(
                                new TypeToken<List<Homework>>() {}.getType(), "comic_list");
                        // A missing list and an empty list both show the empty-data view; only a
                        // non-null list is copied in.
                        if (list == null || list.size() == 0) {
                            mViewHandler.emptyData(0, R.string.gugu_datanull_bottom_text);
                        }
                        if (list != null) {
                            mDataList.addAll(list);
                        }
                        mAdapter.notifyDataSetChanged();
                        mViewHandler.finishRefreshData();
                        mViewHandler.finishLoadMoreData();
                        // onLoadMore does nothing, so the load-more footer is turned off after
                        // each successful load.
                        mViewHandler.setLoadMoreEnable(false);
                    }

                    @Override
                    protected void onFail(Exception error, String msg) {
                        // On failure mDataList keeps its previous contents; only the view handler
                        // is told.
                        mViewHandler.refreshDataFail();
                    }
                });
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        mViewHandler.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            // Integer half of one dp in pixels. If dpToPx(1) is 3, this is 1; if it is 1, this is
            // 0 and rows touch.
            int size0d5 = ScreenUtil.dpToPx(1.0F) / 2;
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only a bottom gap, so the grey background shows through between rows as a thin
                // line.
                outRect.set(0, 0, 0, size0d5);
            }
        });
    }

    /**
     * No divider; rows are separated by the item decoration added in onActivityCreated.
     */
    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return null;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.recyclerview_guide_comic_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    public void onRefresh() {

        // The empty view shows loading before any request is made.
        mViewHandler.setEmptyViewLoading(0, 0);
        // Without arguments no request is sent, and the loading state set above stays on screen.
        if (getFragment().getArguments() != null) {
            mType = getFragment().getArguments().getInt("type");
            mTutorID = getFragment().getArguments().getString("tutorId");
            String groupId = getFragment().getArguments().getString("groupId");
            mRequest.addUrlParams("group_id",groupId)
                    .sendRequest();
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Binds one comic's image and title, and stores the Homework in the row's tag so that onClick
     * can read it back.
     */
    private class ViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<Homework> implements View.OnClickListener {

        private SimpleDraweeView mImg;
        private TextView mTextViewName;
        private TextView mTextViewTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mImg = (SimpleDraweeView) itemView.findViewById(R.id.imageViewImage);
            mTextViewName = (TextView) itemView.findViewById(R.id.textViewName);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            // The title view stays hidden; the comic's title goes into the name view instead.
            mTextViewTitle.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(Homework data) {
            // Set on every bind because holders are recycled; onClick reads the item from this
            // tag, not from a field.
            itemView.setTag(data);
            mImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 71));
            mTextViewName.setText(data.getTitle());
        }

        @Override
        public void onClick(View v) {
            Homework data = (Homework) v.getTag();
            switch (mType) {
                case 0:
                    addHomeWork(data);
                    break;
                case 1:
                    addGuidance(data);
                    break;
            }
        }

        private void addGuidance(Homework data) {
            // Both outcomes close the loading dialog; only success sets RESULT_OK and finishes the
            // activity.
            if (mAddGuidanceApi == null) {
                mAddGuidanceApi = new AddGuidanceApi(mViewHandler.getActivity(), new IStatusCallback() {
                    @Override
                    public void onSuccess() {
                        mAddGuidanceApi.dismissLoadingDialog();
                        mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                        mViewHandler.getActivity().finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        mAddGuidanceApi.dismissLoadingDialog();
                    }
                });
            }
            mAddGuidanceApi.addGuidance(data.getComic_id());
            mAddGuidanceApi.showLoadingDialog();
        }

        private void addHomeWork(final Homework data) {
            // StatusLoadingCallback gets the view handler's activity when it is an Activity,
            // otherwise null.
            TribeApi.submitHomework(mTutorID, String.valueOf(data.getComic_id()), new StatusLoadingCallback(mViewHandler.getActivity() instanceof Activity ? mViewHandler.getActivity() : null) {
                @Override
                public void onSuccess() {
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                    mViewHandler.getActivity().finish();
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }
}
