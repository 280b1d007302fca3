/*
 * While flagged empty, this adapter replaces its whole list with one placeholder row drawn from a
 * single shared EmptyHolderData. The setEmpty overloads fill that data and set the flag.
 * cancelEmpty clears the flag, and both refresh the list. getItemCount and getDataByPosition check
 * the flag, so the base adapter binds the placeholder through the item_empty register added in the
 * constructor. That register keeps the holder it creates, so the listener setters can update a
 * view already on screen as well as store the listener for the next bind.
 */
package com.evneren.gugu.common.utils.support.recycler.empty;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;

@Deprecated
public class EmptyRecyclerAdapter extends BaseRecyclerAdapter {
    /**
     * A single data object is reused for every empty bind. The setters change it in place and then
     * call notifyDataSetChanged so it is bound again.
     */
    protected EmptyHolderData emptyHolderData = new EmptyHolderData();
    /**
     * Holds the last holder created by the empty register. It stays null until the placeholder has
     * first been inflated.
     */
    protected BaseRecyclerHolder<EmptyHolderData> emptyHolder;
    protected OnLoadingAgainListener onLoadingAgainListener;
    protected ComicLoadingWidget.OnClickMsgListener onClickMsgListener;
    /**
     * When true, the adapter reports exactly one item, the placeholder, whatever the underlying
     * data holds.
     */
    protected boolean isEmpty = false;

    public EmptyRecyclerAdapter() {
        addRegister(new AbsSingleRecyclerRegister<EmptyHolderData>(R.layout.item_empty) {
            @Override
            public Class<? extends EmptyHolderData> getDataClass() {
                return EmptyHolderData.class;
            }

            @Override
            public BaseRecyclerHolder<EmptyHolderData> onCreateHolder(View itemView, int layoutId) {
                // The holder is kept so the listener setters can reach the placeholder view after
                // it has been created.
                emptyHolder = super.onCreateHolder(itemView, layoutId);
                return emptyHolder;
            }

            @Override
            public void bindData(BaseRecyclerHolder<EmptyHolderData> helper, EmptyHolderData item) {
                super.bindData(helper, item);
                // The fields below are applied only when the inflated item_empty root is a
                // ComicLoadingWidget. Any other root keeps what the base bind set.
                if (helper.itemView instanceof ComicLoadingWidget) {
                    ComicLoadingWidget comicLoadingWidget = (ComicLoadingWidget) helper.itemView;

                    // Listeners are read from the fields on every bind, so listeners set before
                    // inflation still reach the view.
                    comicLoadingWidget.setOnLoadingAgainClickListener(onLoadingAgainListener);
                    comicLoadingWidget.setOnClickMsgListener(onClickMsgListener);
                    comicLoadingWidget.setComicLoading(item.getState(), item.getDrawableRes(),
                            item.getMessage(), item.getMsgColor(), item.getMsgBg());
                    // If the widget's state is 0 after setComicLoading, it uses the drawable from
                    // setEmptyBackground. Any other state uses a color, falling back to
                    // color_f2f2f2 when backgroundColor is 0 (never set).
                    if (comicLoadingWidget.getCurrentState() == 0) {
                        comicLoadingWidget.setBackgroundResource(item.getViewBgRes());
                    } else {
                        comicLoadingWidget.setBgViewColor(item.getBackgroundColor() == 0 ?
                                R.color.color_f2f2f2 :
                                item.getBackgroundColor());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: with 20 data rows and isEmpty true, this returns 1 and position 0 maps to
        // emptyHolderData. The underlying rows are untouched and come back after cancelEmpty.
        if (isEmpty) {
            return 1;
        }
        return super.getItemCount();
    }

    @Override
    public Object getDataByPosition(int position) {
        if (isEmpty) {
            return emptyHolderData;
        }
        return super.getDataByPosition(position);
    }

    public EmptyRecyclerAdapter setEmptyBackgroundColor(@ColorRes int res) {
        emptyHolderData.setBackgroundColor(res);
        notifyDataSetChanged();
        return this;
    }

    public EmptyRecyclerAdapter setEmpty(int state, @DrawableRes int drawableRes, @StringRes int message) {
        // A message id of 0 becomes a null message instead of a string lookup.
        return setEmpty(state, drawableRes, message == 0 ? null : GuGuContextUtil.getApplication().getString(message));
    }

    public EmptyRecyclerAdapter setEmpty(int state, @DrawableRes int drawableRes, CharSequence message) {
        // The text color and the message background both default to 0.
        return setEmpty(state, drawableRes, message, 0, 0);
    }

    public EmptyRecyclerAdapter setEmpty(int state, @DrawableRes int drawableRes, CharSequence message, @ColorRes int color, @DrawableRes int res) {
        isEmpty = true;
        emptyHolderData.setState(state);
        emptyHolderData.setDrawableRes(drawableRes);
        emptyHolderData.setMessage(message);
        emptyHolderData.setMsgColor(color);
        emptyHolderData.setMsgBg(res);
        notifyDataSetChanged();
        return this;
    }

    public void setEmptyBackground(@DrawableRes int drawableRes) {
        emptyHolderData.setViewBgRes(drawableRes);
        notifyDataSetChanged();
    }

    /**
     * Only the flag is cleared. The background color and viewBgRes, which setEmpty never
     * overwrites, persist to the next empty display.
     */
    public EmptyRecyclerAdapter cancelEmpty() {
        isEmpty = false;
        notifyDataSetChanged();
        return this;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public EmptyRecyclerAdapter setOnLoadingAgainListener(OnLoadingAgainListener onLoadingAgainListener) {
        this.onLoadingAgainListener = onLoadingAgainListener;
        // An already inflated placeholder is updated at once. Otherwise the stored field is
        // applied at the next bind.
        if (emptyHolder != null && emptyHolder.itemView instanceof ComicLoadingWidget) {
            ((ComicLoadingWidget) emptyHolder.itemView).setOnLoadingAgainClickListener(onLoadingAgainListener);
        }
        return this;
    }

    public EmptyRecyclerAdapter setOnClickEmptyMsgListener(ComicLoadingWidget.OnClickMsgListener onClickMsgListener) {
        this.onClickMsgListener = onClickMsgListener;
        // Follows the same rule as setOnLoadingAgainListener: update now if inflated, otherwise
        // apply at the next bind.
        if (emptyHolder != null && emptyHolder.itemView instanceof ComicLoadingWidget) {
            ((ComicLoadingWidget) emptyHolder.itemView).setOnClickMsgListener(onClickMsgListener);
        }
        return this;
    }
}
