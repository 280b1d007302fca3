/*
 * Deprecated recycler holder for ChoicenessNewData that declares fields for a blurred image, a
 * nested RecyclerView, a title view, a first-init flag and cached data. Its constructor and
 * setData each just call BaseRecyclerHolder.
 */
package com.evneren.gugu.modules.home.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.common.model.home.ChoicenessNewData;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

@Deprecated
public class ChoicenessWebComicItemHolder extends BaseRecyclerHolder<ChoicenessNewData> {

    private SimpleDraweeView   mBlurImg;
    private RecyclerView mRecyclerViewContent;
    private TextView           mTextViewTitle;

    private boolean isInitFirst = true;
    private ChoicenessNewData mChoicenessNewData;

    public ChoicenessWebComicItemHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);

    }

    @Override
    public void setData(ChoicenessNewData data) {
        super.setData(data);
    }
}
