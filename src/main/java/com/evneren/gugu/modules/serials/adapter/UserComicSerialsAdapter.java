/*
 * Shows a list of ComicUIWrap entries as SortComicSerialsComicItem rows and opens a comic's H5
 * page when its row is tapped. For each row, bindView copies the cover, draft state, reward icon,
 * title, update date and like count from the wrapped Comics. The list given to the constructor is
 * kept in datas. setShowDragView changes the drag flag on every entry and then asks for a rebind,
 * so bindView picks up the new value.
 */
package com.evneren.gugu.modules.serials.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.ComicUIWrap;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.adapterView.SortComicSerialsComicItem;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.List;

public class UserComicSerialsAdapter extends BucketListAdapter<ComicUIWrap> implements AdapterView.OnItemClickListener {

    /**
     * onItemClick indexes this list directly by position, so its order must match the rows.
     */
    private List<ComicUIWrap> datas;
    private Context mContext;

    public UserComicSerialsAdapter(Activity ctx, List<ComicUIWrap> elements) {
        super(ctx, elements);
        this.datas = elements;
        mContext = ctx;
    }
    @Override
    protected View newView(int position, ComicUIWrap element) {
        return new SortComicSerialsComicItem(mContext);
    }

    @Override
    protected void bindView(View view, int position, ComicUIWrap element) {
        SortComicSerialsComicItem itemView = (SortComicSerialsComicItem) view;

        Comics comics = element.getComics();
        // A wrap with no Comics is skipped, and its row keeps whatever content it already had.
        if (comics != null){
            itemView.setShowDragView(element.isShowDragView());
            itemView.setCoverImg(TPUtil.parseImg(comics.getTitle_image(), 132, 82));
            // A state of 0 is shown as a draft.
            itemView.setShowDraft(comics.getState() == 0);
            if (comics.getHas_reward_question() == 1){
                if (comics.getReward_question_type() == 1) {
                    itemView.setRewardIcon(R.drawable.icon_diamond_24);
                } else {
                    itemView.setRewardIcon(R.drawable.gold24);
                }
            }else{
                // Passing 0 shows no reward icon for comics without a reward question.
                itemView.setRewardIcon(0);
            }
            itemView.setComicName(comics.getTitle());
            // This keeps characters 5 to 9, so a "yyyy-MM-dd..." string gives "MM-dd". The string
            // needs at least 10 characters.
            itemView.setLastUpdateTime(comics.getLast_updated().substring(5, 10));
            itemView.setLikeCount(comics.getLikes());
        }
    }

    public void setShowDragView(boolean isShowDragView){

        for (ComicUIWrap comicUIWrap : datas) {
            comicUIWrap.setIsShowDragView(isShowDragView);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ComicUIWrap comicUIWrap = datas.get(position);
        CreateUtils.trace(this, "onItemClock() , 跳转漫画详情");
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A326);

        H5Activity.open(mContext, comicUIWrap.getComics());
    }
}
