/*
 * Binds one single-work entry of a user's list to a recycler row: the register supplies the layout
 * and the data class, and each holder it creates fills a cover image, title, subtitle and like
 * count from a UserSingleComic. Row taps go out through ComicAnotherComicListener, and the entry's
 * type decides which of its two methods is called, so the owner decides what opening a work means.
 */
package com.evneren.gugu.module.comic.another;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.lib.core.common.StringUtils;

public class ComicAnotherComicItem extends AbsSingleRecyclerRegister<UserSingleComic> {
    /**
     * Shared by every holder this register creates; when it is null, row taps do nothing.
     */
    private ComicAnotherComicListener mListener;


    public ComicAnotherComicItem(ComicAnotherComicListener listener) {
        super(R.layout.another_comic_item);
        mListener = listener;
    }

    @Override
    public Class<? extends UserSingleComic> getDataClass() {
        return UserSingleComic.class;
    }


    @Override
    public BaseRecyclerHolder<UserSingleComic> onCreateHolder(View root, int layout) {
        return new ComicAnotherComicHolder(root, layout);
    }

    private class ComicAnotherComicHolder extends BaseRecyclerHolder<UserSingleComic> {
        private SimpleDraweeView mSdvTitle = getView(R.id.title_img);
        private TextView mTvTitle = getView(R.id.tv_title);
        private TextView mTvTime = getView(R.id.tv_time);
        private TextView mTvLike = getView(R.id.tv_like);
        private HtmlStringBuilder mHtmlStringBuilder = new HtmlStringBuilder();

        ComicAnotherComicHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
        }

        @Override
        public void setData(final UserSingleComic data) {
            super.setData(data);

            // Placeholder and failure drawables are set again on every bind because holders are
            // recycled. Type 14 rows get the mrt drawable and all other types get img5, so a
            // reused row never keeps the previous entry's fallback.
            if (data.getType() == 14) {
                mSdvTitle.getHierarchy().setFailureImage(R.drawable.mrt);
                mSdvTitle.getHierarchy().setPlaceholderImage(R.drawable.mrt);
            } else {
                mSdvTitle.getHierarchy().setFailureImage(R.drawable.img5);
                mSdvTitle.getHierarchy().setPlaceholderImage(R.drawable.img5);
            }


            mSdvTitle.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 71));

            mTvTitle.setText(data.getTitle());
            // The builder belongs to the holder and is reused across binds, so it is emptied
            // first; otherwise a recycled row would append onto the previous entry's text.
            mHtmlStringBuilder.clear();
            // Types 4 and 14 show the type name in their own color (#fc6970 and #ffc440), followed
            // by the last-update time. Any other type shows only the plain type name, with no
            // update time.
            if (data.getType() == 4) {
                mHtmlStringBuilder.appendColorStr("#fc6970", data.getType_name())
                        .appendStr("  |  " + data.getLast_update() + " 更新");
            } else if (data.getType() == 14) {
                mHtmlStringBuilder.appendColorStr("#ffc440", data.getType_name())
                        .appendStr("  |  " + data.getLast_update() + " 更新");
            } else {
                mHtmlStringBuilder.appendStr(data.getType_name());
            }

            mTvTime.setText(mHtmlStringBuilder.build());
            mTvLike.setText(StringUtils.formatUnit(data.getLike_num()));

            // The listener is attached again on each bind so that it captures the current data.
            // Only types 4 and 14 reach a callback; for any other type the tap does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        if (data.getType() == 4) {
                            mListener.onClickComic(data.getSingle_id());
                        } else if (data.getType() == 14) {
                            mListener.onCLickDrama(data.getSingle_id());
                        }
                    }
                }
            });
        }
    }

    interface ComicAnotherComicListener {
        void onClickComic(String serial_id);

        void onCLickDrama(String serial_id);
    }
}
