/*
 * Reuses the comic serialize picker for play serializes. It adds a type parameter of 13 to the
 * inherited paging request and swaps in a row holder whose tap returns the work tagged with type
 * 13 instead of 3.
 */
package com.evneren.gugu.modules.weibo.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;

@Deprecated
public class ComicPostSelectPlaysSerializeFragmentController extends ComicPostSelectComicSerializeFragmentController {
    public ComicPostSelectPlaysSerializeFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run after super.onActivityCreated, which is where pagingRequest is created.
        // The parent has already added type "3" under the same key.
        pagingRequest.addBodyParams("type", "13");
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        return new ComicPostSelectComicSerializeViewHolder(itemView) {
            @Override
            public void onClick(View v) {
                // Uses the same disabled check and result flow as the parent holder; only the type
                // value differs.
                if (mData.getDisable() == 1) {
                    //弹个disable的toast
                    ToastUtil.makeToast(mViewHandler.getActivity().getString(R.string.activity_comic_post_select_serialize_disable_toast));
                } else {
                    mData.setType(13);
                    Intent intent = new Intent();
                    intent.putExtra("extra_data", mData);
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
                    mViewHandler.getActivity().finish();
                }
            }
        };
    }
}
