/*
 * Shows recommended serial works in a two-column grid inside an inflated layout. setData replaces
 * the adapter contents, and GridRegister turns each ArtInfo into a card. Each card has a cover, a
 * coloured type label, a title, tags and a subscribe button. Taps on the card and on the button
 * are passed to OnActionListener along with the bound item.
 */
package com.evneren.gugu.modules.home.follower.recommend.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.decoration.SpaceItemDecoration;
import com.evneren.gugu.common.widget.image.MovieCoverBlurImage;
import com.evneren.gugu.data.model.subscribe.RecommendInfo;
import com.evneren.gugu.modules.club.widget.JoinRequestTagView;

import java.util.List;

/**
 * 推荐连载作品（漫画漫剧）
 */
public class RecommendArtView extends LinearLayout {

    /**
     * Stays null in the layout editor because the grid is only set up outside edit mode.
     */
    private BaseRecyclerAdapter mAdapter;
    private OnActionListener mOnActionListener;

    public RecommendArtView(Context context) {
        this(context, null);
    }

    public RecommendArtView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendArtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.recycler_item_recommend_art, this);
        // Outside the editor, the grid gets two columns and 12dp spacing, and the single register
        // maps every ArtInfo to the grid card layout.
        if (!isInEditMode()) {
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(12)));
            recyclerView.setHasFixedSize(true);
            mAdapter = new BaseRecyclerAdapter();
            mAdapter.addRegister(new GridRegister());
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Clears the old items and then adds the new ones. A null or empty list leaves the grid empty,
     * and notifyDataSetChanged redraws it either way.
     */
    public void setData(List<RecommendInfo.ArtInfo> dataList) {
        mAdapter.clearData();
        if (dataList != null && !dataList.isEmpty()) {
            mAdapter.addDataList(dataList);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public interface OnActionListener {
        void onItemClick(View sender, @NonNull RecommendInfo.ArtInfo recommendInfo);
        void onSubscribeClick(View sender, @NonNull RecommendInfo.ArtInfo recommendInfo);
    }

    /**
     * Ties ArtInfo data to the grid card layout and builds the holder that binds it.
     */
    private class GridRegister extends AbsSingleRecyclerRegister<RecommendInfo.ArtInfo> {
        GridRegister() {
            super(R.layout.recycler_item_recommend_art_grid);
        }

        @Override
        public Class<? extends RecommendInfo.ArtInfo> getDataClass() {
            return RecommendInfo.ArtInfo.class;
        }

        @Override
        public BaseRecyclerHolder<RecommendInfo.ArtInfo> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        private class ViewHolder extends BaseRecyclerHolder<RecommendInfo.ArtInfo> {
            SimpleDraweeView simpleDraweeView;
            MovieCoverBlurImage movieImage;
            TextView artType;
            TextView artTitle;
            JoinRequestTagView tagView;
            TextView button;

            ViewHolder(View itemView, int layoutResId) {
                super(itemView, layoutResId);
                simpleDraweeView = itemView.findViewById(R.id.image);
                movieImage = itemView.findViewById(R.id.movie_image);
                artType = itemView.findViewById(R.id.art_type);
                artTitle = itemView.findViewById(R.id.title);
                tagView = itemView.findViewById(R.id.tags);
                button = itemView.findViewById(R.id.button);
            }

            @Override
            public void setData(final RecommendInfo.ArtInfo data) {
                super.setData(data);
                if (data == null) {
                    return;
                }
                // Type 21 uses the blurred movie cover view and hides the plain image. Every other
                // type does the reverse, so reused cards switch cleanly between the two.
                if (data.type == 21) {
                    movieImage.setVisibility(View.VISIBLE);
                    RoundingParams roundParams = new RoundingParams();
                    // Only the top-left and top-right corners are rounded. For example, 3dp at
                    // density 3 gives a 9px radius.
                    roundParams.setCornersRadii(ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(3), 0f, 0f);
                    movieImage.getBlurImage().getHierarchy().setRoundingParams(roundParams);
                    movieImage.setImageUrl(data.coverUrl);
                    simpleDraweeView.setVisibility(View.GONE);
                } else {
                    movieImage.setVisibility(View.GONE);
                    simpleDraweeView.setVisibility(View.VISIBLE);
                    // Non-movie covers are requested at 169 by 107.
                    simpleDraweeView.setImageURI(TPUtil.parseImg(data.coverUrl, 169 , 107));
                }

                // Types 3, 13 and 21 each get their own label text and colour. Any other type
                // falls back to a grey generic label.
                if (data.type == 3) {
                    artType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                    artType.setText("漫画");
                } else if (data.type == 13) {
                    artType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffc440));
                    artType.setText("对话剧");
                } else if (data.type == 21) {
                    artType.setTextColor(Color.parseColor("#35b87f"));
                    artType.setText("漫剧");
                } else {
                    artType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                    artType.setText("新版类型");
                }

                artTitle.setText(data.title);
                tagView.setTagData(data.tags);

                // Only the value 1 counts as subscribed. The button's text, colour and background
                // are all set in both branches so a reused card shows the right state.
                boolean isSubscribe = data.isSubscribeInt == 1;
                if (isSubscribe) {
                    button.setText(getResources().getText(R.string.serials_has_subscribed));
                    ViewCompat.setBackground(button, ContextCompat.getDrawable(getContext(), R.drawable.shape_rect_radius_3dp_bg_f2f2f2));
                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                } else {
                    button.setText(getResources().getText(R.string.serials_subscribe));
                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    ViewCompat.setBackground(button, ContextCompat.getDrawable(getContext(), R.drawable.shape_rect_radius_3dp_bg_fc6970));
                }

                // The listener is looked up at click time, and it receives the item captured at
                // bind time. The button does not change its own state when tapped.
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnActionListener != null) {
                            mOnActionListener.onSubscribeClick(v, data);
                        }
                    }
                });

                // Tapping anywhere else on the card reports an item click.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnActionListener != null) {
                            mOnActionListener.onItemClick(v, data);
                        }
                    }
                });
            }
        }
    }
}
