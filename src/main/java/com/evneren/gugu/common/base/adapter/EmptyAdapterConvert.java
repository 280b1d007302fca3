/*
 * Binds an EmptyHolderData to the item_empty layout, driving its root view as a ComicLoadingWidget
 * that shows the state, icon, message and colors the holder carries. The two listeners are set
 * beforehand through the chained setters and handed to the widget on every bind.
 */
package com.evneren.gugu.common.base.adapter;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class EmptyAdapterConvert extends AdapterConvert<EmptyHolderData> {
    private OnLoadingAgainListener onLoadingAgainListener;
    private ComicLoadingWidget.OnClickMsgListener onClickMsgListener;

    public EmptyAdapterConvert() {
        super(R.layout.item_empty, EmptyHolderData.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, EmptyHolderData data, int position) {
        // The root of item_empty must be a ComicLoadingWidget, or this cast throws
        // ClassCastException.
        ComicLoadingWidget contentView = (ComicLoadingWidget) helper.itemView;
        contentView.setOnLoadingAgainClickListener(onLoadingAgainListener);
        contentView.setOnClickMsgListener(onClickMsgListener);


        contentView.setComicLoading(data.getState(), data.getDrawableRes(), data.getMessage(),data.getMsgColor(),data.getMsgBg());

        // state 0: loading
        if (contentView.getCurrentState() == 0) {
            contentView.setBackgroundResource(data.getViewBgRes());
        } else {
            // A background color of zero or below falls back to R.color.color_f2f2f2; any positive
            // value is passed through unchanged.
            contentView.setBgViewColor(data.getBackgroundColor() <= 0 ? R.color.color_f2f2f2 : data.getBackgroundColor());
        }
    }

    public EmptyAdapterConvert onLoadingAgain(OnLoadingAgainListener onLoadingAgainListener) {
        this.onLoadingAgainListener = onLoadingAgainListener;
        return this;
    }

    public EmptyAdapterConvert onClickEmptyMsg(ComicLoadingWidget.OnClickMsgListener onClickMsgListener) {
        this.onClickMsgListener = onClickMsgListener;
        return this;
    }
}
