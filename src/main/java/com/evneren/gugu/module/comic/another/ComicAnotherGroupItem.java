/*
 * Binds one row of another user's group list: the register supplies the layout and data class, the
 * nested holder fills the views from a ComicUserGroupListInfo, and the supplied listener receives
 * taps. The numeric type drives three separate choices: types 13 and 21 get their own cover style
 * while every other type uses the comic cover, types 3, 13 and 21 get a colored label with an
 * update line, and only those three types forward a click. Because holders are recycled, every
 * bind resets visibility, text, badge and click handler.
 */
package com.evneren.gugu.module.comic.another;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.image.MovieCoverBlurImage;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfo;
import com.evneren.gugu.module.comic.view.GroupLevelView;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

public class ComicAnotherGroupItem extends AbsSingleRecyclerRegister<ComicUserGroupListInfo> {

    /**
     * May be null; the click handler checks it before each dispatch.
     */
    private ComicAnotherGroupClickListener mListener;

    public ComicAnotherGroupItem(ComicAnotherGroupClickListener listener) {
        super(R.layout.another_comic_group_item);
        this.mListener = listener;
    }

    @Override
    public Class<? extends ComicUserGroupListInfo> getDataClass() {
        return ComicUserGroupListInfo.class;
    }

    @Override
    public BaseRecyclerHolder<ComicUserGroupListInfo> onCreateHolder(View itemView, int viewType) {
        return new ComicAnotherGroupHolder(itemView, viewType);
    }

    private class ComicAnotherGroupHolder extends BaseRecyclerHolder<ComicUserGroupListInfo>{
        private SimpleDraweeView mSdvTitle;
        private MovieCoverBlurImage movieImage;
        private GroupLevelView mSdvLevel;
        private TextView mTvTitle;
        private TextView mTvTime;
        private TextView mTvLike;
        private ImageView mImgSelection;
        private ImageView mImgMatch;

        /**
         * One builder per holder, reused across binds; it is cleared before each row's text is
         * built, so text from a previously bound row never carries over.
         */
        private HtmlStringBuilder mHtmlStringBuilder;

        ComicAnotherGroupHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mSdvTitle = (SimpleDraweeView) getView(R.id.title_img);
            movieImage = (MovieCoverBlurImage) getView(R.id.movie_image);
            mSdvLevel = (GroupLevelView) getView(R.id.level);
            mTvTitle = (TextView) getView(R.id.tv_title);
            mTvTime = (TextView) getView(R.id.tv_time);
            mTvLike = (TextView) getView(R.id.tv_like);
            mImgSelection = (ImageView) getView(R.id.img_selection);
            mImgMatch = (ImageView) getView(R.id.img_match);
            // Width-to-height ratio; 169 / 107 ≈ 1.58, matching the size requested when the cover
            // URL is built in setData.
            mSdvTitle.setAspectRatio(1.58f);

            mHtmlStringBuilder = new HtmlStringBuilder();

        }

        @Override
        public void setData(final ComicUserGroupListInfo data) {
            super.setData(data);

            // Both cover views have their visibility set in every branch, since a recycled holder
            // may have shown the other view for its previous item.
            if(data.type == 13){
                //漫剧
                movieImage.setVisibility(View.GONE);
                mSdvTitle.setVisibility(View.VISIBLE);

                // Placeholder and failure images are set before the URI, so the load that follows
                // uses them.
                mSdvTitle.getHierarchy().setFailureImage(R.drawable.mrt);
                mSdvTitle.getHierarchy().setPlaceholderImage(R.drawable.mrt);

                mSdvTitle.setImageURI(TPUtil.parseImgUrl(data.title_image, ScreenUtil.dpToPx(169), ScreenUtil.dpToPx(107), R.drawable.mrt));
            }else if(data.type == 21){
                //电影
                movieImage.setVisibility(View.VISIBLE);
                mSdvTitle.setVisibility(View.GONE);
                RoundingParams roundingParams = new RoundingParams();
                // Fresco takes the radii as top-left, top-right, bottom-right, bottom-left, so
                // only the two top corners are rounded by 3 dp.
                roundingParams.setCornersRadii(ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(3),0,0);
                movieImage.getBlurImage().getHierarchy().setRoundingParams(roundingParams);
                movieImage.setImageUrl(data.title_image);
            }else{
                //漫画
                movieImage.setVisibility(View.GONE);
                mSdvTitle.setVisibility(View.VISIBLE);

                mSdvTitle.getHierarchy().setFailureImage(R.drawable.img5);
                mSdvTitle.getHierarchy().setPlaceholderImage(R.drawable.img5);

                mSdvTitle.setImageURI(TPUtil.parseImgUrl(data.title_image, ScreenUtil.dpToPx(169), ScreenUtil.dpToPx(107), R.drawable.img5));
            }
            // Visibility follows phase_icon while the level is set from group_level in every case,
            // so a hidden view still holds the current level.
            mSdvLevel.setVisibility(TPUtil.isStrEmpty(data.phase_icon) ? View.GONE : View.VISIBLE);
            mSdvLevel.setLevel(data.group_level);

            mTvTitle.setText(data.title);

            mHtmlStringBuilder.clear();
            // For example, type 3 yields type_name in #fc6970, then a separator, last_update and
            // latest_index with the 话 suffix; types 13 and 21 use the 章 suffix with their own
            // colors, and any other type shows type_name alone.
            if(data.type == 3){
                mHtmlStringBuilder.appendColorStr("#fc6970", data.type_name)
                        .appendStr("  |  " + data.last_update + "更至" + data.latest_index + "话");
            }else if(data.type == 13){
                //漫剧
                mHtmlStringBuilder.appendColorStr("#ffc440", data.type_name)
                        .appendStr("  |  " + data.last_update + "更至" + data.latest_index + "章");
            }else if(data.type == 21){
                //电影
                mHtmlStringBuilder.appendColorStr("#3db781", data.type_name)
                        .appendStr("  |  " + data.last_update + "更至" + data.latest_index + "章");
            }else{
                mHtmlStringBuilder.appendStr(data.type_name);
            }
            mTvTime.setText(mHtmlStringBuilder.build());

            mTvLike.setText(StringUtils.formatUnit(data.like_num));

            // Only ranks 1 to 3 have a badge image, so only those ranks show the badge; any other
            // rank hides it.
            mImgSelection.setVisibility(data.has_featured > 0 ? View.VISIBLE : View.GONE);
            mImgMatch.setVisibility(data.match_rank > 0 && data.match_rank <= 3 ? View.VISIBLE :View.GONE);
            // No default case: for other ranks the previous image stays set, which has no visible
            // effect because the view was hidden just before.
            switch (data.match_rank) {
                case 1:
                    mImgMatch.setImageResource(R.drawable.user_gold);
                    break;
                case 2:
                    mImgMatch.setImageResource(R.drawable.user_silver);
                    break;
                case 3:
                    mImgMatch.setImageResource(R.drawable.user_copper);
                    break;
            }
            // A new listener is set on each bind and captures this row's data, so a recycled view
            // never reports the group of an earlier item; types other than 3, 13 and 21 do nothing
            // when tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        if(data.type == 3){
                            mListener.onClickComicGroup(data.group_id);
                        }else if(data.type == 13){
                            mListener.onCLickDramaGroup(data.group_id);
                        }else if(data.type == 21){
                            mListener.onCLickMovieGroup(data.group_id);
                        }
                    }
                }
            });
        }
    }

    /**
     * Implemented by the screen hosting the list; each method receives the group_id of the tapped
     * row, picked by its type.
     */
    interface ComicAnotherGroupClickListener {
        void onClickComicGroup(String groupId);
        void onCLickDramaGroup(String groupId);
        void onCLickMovieGroup(String groupId);
    }

}
