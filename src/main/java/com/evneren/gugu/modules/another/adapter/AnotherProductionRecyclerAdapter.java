/*
 * Feeds a RecyclerView of ProductionData rows and picks one row kind per item. An item flagged
 * isNull becomes an empty placeholder, an item with a zero comic id and an unset group id becomes
 * a tag heading, and every other item becomes a work card. getItemViewType picks the kind,
 * onCreateViewHolder builds the matching view, and onBindViewHolder fills it from
 * getItem(position). setOnItemClickListener must run before any card holder is created. It sets
 * the card image size, and a card registers its click handler only if the listener already exists
 * then.
 */
package com.evneren.gugu.modules.another.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.model.ProductionData;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.adapterView.AnotherItemViewItem;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.modules.another.widget.AnotherHeaderView;

/**
 * Card taps reach the listener as either a comic click or a group click, depending on which id the
 * item carries.
 */
public class AnotherProductionRecyclerAdapter extends BaseRecyclerViewAdapter<ViewHolder, ProductionData> {

    /**
     * View-type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int TAG = 0;
    private static final int ITEM = 1;
    private static final int TOP = 2;
    private static final int ITEM_TYPE_COMIC_EMPTY = 3;
    private OnItemClickListener onItemClickListener;
    /**
     * Card image width and height in pixels (132 by 82 dp). They stay 0 until
     * setOnItemClickListener runs.
     */
    private int mWidth;
    private int mHeight;

    public AnotherProductionRecyclerAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        mWidth = ScreenUtil.dpToPx(132);
        mHeight = ScreenUtil.dpToPx(82);
    }

    public interface OnItemClickListener {
        void onComicItem(ProductionData production, int position);

        void onGroupItem(ProductionData production, int position);
    }

    @Override
    public int getItemViewType(int position) {
        ProductionData productionData = getItem(position);
        // The isNull flag wins over everything else. For example, isNull true gives 3, comicId 0
        // with an unset group id gives TAG (0), and comicId 5 gives ITEM (1).
        return productionData.isNull ? ITEM_TYPE_COMIC_EMPTY : productionData.getComicId() == 0 && StringUtils.isUnsetID(productionData.getGroupId()) ? TAG : ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = null;
        switch (viewType) {
            case TOP:
                View top = new AnotherHeaderView(getContext());
                vh = new AnotherHeaderHolder(top);
                break;
            case TAG:
                View tagView = LayoutInflater.from(getContext()).inflate(R.layout.listview_user_production_tag, parent, false);
                vh = new AnotherProductionTagViewHolder(tagView);
                break;
            case ITEM:
                AnotherItemViewItem itemView = new AnotherItemViewItem(getContext());
                vh = new AnotherProductionItemViewHolder(itemView);
                break;
            case ITEM_TYPE_COMIC_EMPTY:
                View empty = LayoutInflater.from(getContext()).inflate(R.layout.item_comic_serial_empty, parent, false);
                // Replaces the inflated height with a fixed 300 dp. Inflating against the parent
                // with attach set to false is what gives the view layout params to change here.
                empty.getLayoutParams().height = ScreenUtil.dpToPx(300);
                vh = new EmptyComicViewHolder(empty);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The type is worked out again from the item, so binding matches creation. Empty rows need
        // no binding because their holder sets up the placeholder in its constructor.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TOP:
                topView(((AnotherHeaderHolder) holder).anotherHeaderView, position);
                break;
            case TAG:
                tagView((AnotherProductionTagViewHolder) holder, position);
                break;
            case ITEM:
                itemView(((AnotherProductionItemViewHolder) holder).itemViewItem, position);
                break;
        }
    }

    private void topView(AnotherHeaderView view, int position) {
        ProductionData element = getItem(position);
        view.setHeaderData(element.userInfo);
    }

    private void itemView(AnotherItemViewItem view, int position) {
        ProductionData element = getItem(position);
        String img = QiniuApi.fixImgUrl(element.getTitle_image());
        // Normalises the stored title image address, then asks QiniuApi for a resized URL at
        // mWidth by mHeight, passing 95 as the last argument.
        String url = QiniuApi.getImagePressUrl(img, mWidth, mHeight, 95);
        view.setIcon(Uri.parse(url));
        view.setTitle(element.getName());
        view.setLike(element.getLikes());
        view.setJingxuan(element.superbState);
        view.setMatch(element.matchState);
        // A non-zero comic id shows the item's own description. A set group id then overwrites it
        // with the formatted count text, so when an item has both, the group text wins.
        if (element.getComicId() != 0) {
            view.setDes(element.getDes());
        }
        if (!StringUtils.isUnsetID(element.getGroupId())) {
            String des = getContext().getResources().getString(R.string.user_comic_strip_comic_count);
            des = String.format(des, element.getCount());
            view.setDes(des);
        }
    }

    private void tagView(final AnotherProductionTagViewHolder holder, int position) {
        ProductionData element = getItem(position);
        holder.setTag(element.getName());
    }

    private class AnotherHeaderHolder extends ViewHolder {

        AnotherHeaderView anotherHeaderView;

        AnotherHeaderHolder(View itemView) {
            super(itemView);
            anotherHeaderView = (AnotherHeaderView) itemView;
        }
    }

    private class AnotherProductionTagViewHolder extends ViewHolder {
        private TextView tag;

        AnotherProductionTagViewHolder(View view) {
            super(view);
            tag = (TextView) view.findViewById(R.id.tagName);
        }

        public void setTag(String tagName) {
            tag.setText(tagName);
        }
    }

    private class AnotherProductionItemViewHolder extends ViewHolder implements View.OnClickListener {
        AnotherItemViewItem itemViewItem;

        AnotherProductionItemViewHolder(View view) {
            super(view);
            itemViewItem = (AnotherItemViewItem) view;
            // The click is wired only if a listener exists when this holder is built. Holders
            // created earlier stay unclickable.
            if (null != onItemClickListener) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Only positions above 0 are handled, which also excludes RecyclerView.NO_POSITION
            // (-1) for a holder that is not bound.
            if (getAdapterPosition() > 0) {
                ProductionData element = getList().get(getAdapterPosition());
                // A comic id takes priority over a group id. An item with neither is ignored.
                if (element.getComicId() != 0) {
                    onItemClickListener.onComicItem(element, getAdapterPosition());
                } else if (!StringUtils.isUnsetID(element.getGroupId())) {
                    onItemClickListener.onGroupItem(element, getAdapterPosition());
                }

            }
        }
    }

    private class EmptyComicViewHolder extends ViewHolder {
        ComicLoadingWidget mComicLoadingWidget;

        EmptyComicViewHolder(View inflate) {
            super(inflate);
            mComicLoadingWidget = (ComicLoadingWidget) inflate.findViewById(R.id.comic_loading_widget);
            // The placeholder's drawable and message are set once, when the holder is created.
            mComicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.empty_useranother);
        }
    }
}
