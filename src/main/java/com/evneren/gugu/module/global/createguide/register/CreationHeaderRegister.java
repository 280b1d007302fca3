/*
 * Binds HeadHolderData to one of four section header layouts chosen by headType and forwards taps
 * to an OnHeaderClickListener. The drama header also carries a new tag whose visibility comes from
 * a per-user setting. The first tap on a visible tag hides it and stores that choice.
 */
package com.evneren.gugu.module.global.createguide.register;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.data.center.SettingsManagement;

public class CreationHeaderRegister extends AbsRecyclerRegister<HeadHolderData> {
    /**
     * This listener is invoked on every header tap without a null check, so it must be supplied.
     */
    private OnHeaderClickListener onHeaderClickListener;

    public CreationHeaderRegister(OnHeaderClickListener onHeaderClickListener) {
        super(R.layout.item_creation_comic_header, R.layout.item_creation_movie_header, R.layout.item_creation_comic_single_header, R.layout.item_creation_drama_header);
        this.onHeaderClickListener = onHeaderClickListener;
    }

    @Override
    public Class<? extends HeadHolderData> getDataClass() {
        return HeadHolderData.class;
    }

    @Override
    public int getLayoutRes(HeadHolderData itemData) {
        // A headType outside the four constants returns 0.
        switch (itemData.headType) {
            case HeadHolderData.TYPE_COMIC_SINGLE:
                return R.layout.item_creation_comic_single_header;
            case HeadHolderData.TYPE_COMIC_SERIAL:
                return R.layout.item_creation_comic_header;
            case HeadHolderData.TYPE_MOVIE:
                return R.layout.item_creation_movie_header;
            case HeadHolderData.TYPE_DRAMA:
                return R.layout.item_creation_drama_header;
        }
        return 0;
    }

    @Override
    public BaseRecyclerHolder<HeadHolderData> onCreateHolder(View itemView, int viewType) {
        return new FooterHolder(itemView, viewType);
    }

    private class FooterHolder extends BaseRecyclerHolder<HeadHolderData> {

        public FooterHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public void setData(final HeadHolderData itemData) {
            super.setData(itemData);
            if (itemData.headType == HeadHolderData.TYPE_DRAMA) {
                View newLabel = itemView.findViewById(R.id.iv_drama_new_tag);
                // The tag shows only when the stored flag is true (it defaults to true when never
                // set) and the user is not a fresh user. Otherwise the tag is GONE.
                newLabel.setVisibility(SettingsManagement.user().getBoolean("SHOULD_SHOW_DRAMA_NEW_LABEL", true)
                        && !BeginnerSettings.isFreshUser() ? View.VISIBLE : View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemData.headType == HeadHolderData.TYPE_DRAMA) {
                        View newLabel = itemView.findViewById(R.id.iv_drama_new_tag);
                        // Only a visible tag triggers the write, so the setting is stored once and
                        // later binds keep the tag hidden.
                        if (newLabel.getVisibility() == View.VISIBLE) {
                            newLabel.setVisibility(View.GONE);
                            SettingsManagement.user().put("SHOULD_SHOW_DRAMA_NEW_LABEL", false);
                        }
                    }
                    // The listener runs after the tag handling on each tap, for every header type.
                    onHeaderClickListener.onHeaderClick(itemData);
                }
            });
        }
    }
}
