/*
 * Supplies a placeholder row that replaces all of a MultipleTypeRecyclerAdapter's rows with a
 * loading, error or empty state. Each static show method clears headers, contents and footers. It
 * then adds one EmptyHolderData with state 0, 1 or 2 as the only content item and returns it, so
 * the caller can set further fields on it. convert renders that holder through a
 * ComicLoadingWidget, using the listeners set by the chained setters, and hideLoading takes the
 * holder out again.
 */
package com.evneren.gugu.common.base.adapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 界面状态变化数据提供者
 */
public class EmptyAdapterItem extends AdapterItem<EmptyHolderData> {
    private OnLoadingAgainListener onLoadingAgainListener;
    private ComicLoadingWidget.OnClickMsgListener onClickMsgListener;

    @Override
    protected int getLayoutResId(@NonNull EmptyHolderData data) {
        return R.layout.item_empty;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull EmptyHolderData data, int position) {
        ComicLoadingWidget contentView = (ComicLoadingWidget) helper.itemView;
        contentView.setOnLoadingAgainClickListener(onLoadingAgainListener);
        contentView.setOnClickMsgListener(onClickMsgListener);

        // The branch below reads the state back from the widget after this call rather than using
        // data.getState() directly.
        contentView.setComicLoading(data.getState(), data.getDrawableRes(),data.getMessage(),data.getMsgColor(),data.getMsgBg());

        // state 0: loading
        if (contentView.getCurrentState() == 0) {
            // In state 0 the whole view takes the holder's background drawable resource; other
            // states only color the widget's background view through setBgViewColor.
            contentView.setBackgroundResource(data.getViewBgRes());
        } else {
            // Only an exact zero selects the default R.color.color_f2f2f2; negative values are
            // passed on as given.
            contentView.setBgViewColor(data.getBackgroundColor() == 0 ? R.color.color_f2f2f2 : data.getBackgroundColor());
        }
    }

    public EmptyAdapterItem onLoadingAgain(OnLoadingAgainListener onLoadingAgainListener) {
        this.onLoadingAgainListener = onLoadingAgainListener;
        return this;
    }

    public EmptyAdapterItem onClickEmptyMsg(ComicLoadingWidget.OnClickMsgListener onClickMsgListener) {
        this.onClickMsgListener = onClickMsgListener;
        return this;
    }

    /**
     * Every show method empties all three sections first, so existing headers and footers are
     * dropped and the list holds exactly one item afterwards.
     */
    public static EmptyHolderData showLoading(MultipleTypeRecyclerAdapter adapter) {
        adapter.getHeaders().clear();
        adapter.getContents().clear();
        adapter.getFooters().clear();

        EmptyHolderData mEmptyHolderData = new EmptyHolderData();
        mEmptyHolderData.setState(0);
        adapter.getContents().add(mEmptyHolderData);
        return mEmptyHolderData;
    }

    public static EmptyHolderData showError(MultipleTypeRecyclerAdapter adapter) {
        return showError(adapter, null);
    }

    /**
     * The message may be null, which is what the one-argument overload passes, and is stored as
     * given together with state 1.
     */
    public static EmptyHolderData showError(MultipleTypeRecyclerAdapter adapter, String message) {
        adapter.getHeaders().clear();
        adapter.getContents().clear();
        adapter.getFooters().clear();

        EmptyHolderData mEmptyHolderData = new EmptyHolderData();
        mEmptyHolderData.setState(1);
        mEmptyHolderData.setMessage(message);
        adapter.getContents().add(mEmptyHolderData);
        return mEmptyHolderData;
    }

    public static EmptyHolderData showEmpty(MultipleTypeRecyclerAdapter adapter) {
        adapter.getHeaders().clear();
        adapter.getContents().clear();
        adapter.getFooters().clear();

        EmptyHolderData mEmptyHolderData = new EmptyHolderData();
        mEmptyHolderData.setState(2);
        adapter.getContents().add(mEmptyHolderData);
        return mEmptyHolderData;
    }

    /**
     * Same as the plain empty state, plus a custom icon resource and message stored on the holder.
     */
    public static EmptyHolderData showEmpty(MultipleTypeRecyclerAdapter adapter, @DrawableRes int emptyIconRes, CharSequence emptyMsg) {
        adapter.getHeaders().clear();
        adapter.getContents().clear();
        adapter.getFooters().clear();

        EmptyHolderData mEmptyHolderData = new EmptyHolderData();
        mEmptyHolderData.setState(2);
        mEmptyHolderData.setDrawableRes(emptyIconRes);
        mEmptyHolderData.setMessage(emptyMsg);
        adapter.getContents().add(mEmptyHolderData);
        return mEmptyHolderData;
    }

    /**
     * Removes a placeholder only when it sits at content index 0; any other first item is left
     * alone, headers and footers are untouched, and no notify method is called here.
     */
    public static void hideLoading(MultipleTypeRecyclerAdapter adapter) {
        if (adapter.getContents().size() > 0 && adapter.getContents().get(0) instanceof EmptyHolderData) {
            adapter.getContents().remove(0);
        }
    }
}
