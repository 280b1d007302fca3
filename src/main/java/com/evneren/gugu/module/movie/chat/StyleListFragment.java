/*
 * Shows a paged 3-column grid of chat styles from the creation repository and puts a check mark on
 * the style passed to `newInstance`. Tapping any style sets it on the host activity as a
 * `RESULT_OK` result under "extra_result" and finishes that activity. The base
 * `RefreshListFragment` drives paging and refresh. This class supplies the grid setup, the item
 * register, the per-page request and the two equality checks used to compare old and new items.
 */
package com.evneren.gugu.module.movie.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

public class StyleListFragment extends RefreshListFragment {
    private static final String ARG_DEFAULT = "arg_default";

    /**
     * With a null style no arguments are set, so `getDefaultChatStyle` returns null and no item is
     * checked.
     */
    public static StyleListFragment newInstance(@Nullable ChatStyle selected) {
        StyleListFragment fragment = new StyleListFragment();
        if (selected != null) {
            Bundle arg = new Bundle();
            arg.putParcelable(ARG_DEFAULT, selected);
            fragment.setArguments(arg);
        }
        return fragment;
    }

    @Nullable
    private ChatStyle getDefaultChatStyle() {
        if (getArguments() != null) {
            return getArguments().getParcelable(ARG_DEFAULT);
        }
        return null;
    }

    @Override
    public void setupRecyclerView(RecyclerView view) {
        // Three columns with 15dp side padding and 10dp top padding, and 20dp spacing between
        // items.
        view.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        view.setPadding(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(15), 0);
        view.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(20)));
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new StyleItemRegister());
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object extra, int page) {
        return RepositoryProvider.providerCreationRepository()
                .getChatStyleList(page)
                .flatMap(new Function<List<ChatStyle>, ObservableSource<ChatStyle>>() {
                    @Override
                    public ObservableSource<ChatStyle> apply(List<ChatStyle> styles) {
                        return Observable.fromIterable(styles);
                    }
                })
                .map(new Function<ChatStyle, StyleWrapper>() {
                    @Override
                    public StyleWrapper apply(ChatStyle chatStyle) {
                        // The default is checked for null before its id is read. Both calls read
                        // the same fragment argument.
                        boolean selected = getDefaultChatStyle() != null && TextUtils.equals(chatStyle.id, getDefaultChatStyle().id);
                        return new StyleWrapper(selected, chatStyle);
                    }
                }).map(new Function<StyleWrapper, Object>() {
                    @Override
                    public Object apply(StyleWrapper styleWrapper) {
                        return styleWrapper;
                    }
                })
                .toList()
                .toObservable();
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof StyleWrapper && newItem instanceof StyleWrapper) {
            return TextUtils.equals(((StyleWrapper) oldItem).style.id, ((StyleWrapper) newItem).style.id);
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        // The selected flag, id, name and image are compared, so a style whose name or image
        // changed under the same id is rebound.
        if (oldItem instanceof StyleWrapper && newItem instanceof StyleWrapper) {
            return ((StyleWrapper) oldItem).selected == ((StyleWrapper) newItem).selected && TextUtils.equals(((StyleWrapper) oldItem).style.id, ((StyleWrapper) newItem).style.id)
                    && TextUtils.equals(((StyleWrapper) oldItem).style.name, ((StyleWrapper) newItem).style.name)
                    && TextUtils.equals(((StyleWrapper) oldItem).style.image, ((StyleWrapper) newItem).style.image);
        }
        return false;
    }

    /**
     * Does nothing when the fragment is detached from its activity. The cast picks the
     * `Parcelable` overload of `putExtra`.
     */
    private void selectCurrentData(StyleWrapper wrapper) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_result", (Parcelable) wrapper.style);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Pairs a style with whether it is the preselected one, so each grid cell can show the check
     * mark.
     */
    private class StyleWrapper {
        final boolean selected;
        final ChatStyle style;

        StyleWrapper(boolean selected, ChatStyle style) {
            this.selected = selected;
            this.style = style;
        }
    }

    private class StyleItemRegister extends AbsSingleRecyclerRegister<StyleWrapper> {
        StyleItemRegister() {
            super(R.layout.recycle_item_chat_style_select);
        }

        @Override
        public Class<? extends StyleWrapper> getDataClass() {
            return StyleWrapper.class;
        }

        @Override
        public BaseRecyclerHolder<StyleWrapper> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<StyleWrapper> {
            final SimpleDraweeView image;
            final View checkMark;
            final TextView styleName;

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                image = itemView.findViewById(R.id.image);
                checkMark = itemView.findViewById(R.id.check_mark);
                styleName = itemView.findViewById(R.id.style_name);
            }

            @Override
            public void setData(final StyleWrapper data) {
                super.setData(data);
                // The image is requested through `QiniuUtil` at 102 × 180 dp converted to pixels.
                image.setImageURI(QiniuUtil.fixQiniuPublicUrl(data.style.image, ScreenUtil.dpToPx(102), ScreenUtil.dpToPx(180)));
                styleName.setText(data.style.name);
                // Both branches set visibility, because a reused holder may still show the mark
                // from an earlier item.
                if (data.selected) {
                    checkMark.setVisibility(View.VISIBLE);
                } else {
                    checkMark.setVisibility(View.GONE);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectCurrentData(data);
                    }
                });
            }
        }
    }
}
