/*
 * Recycler adapter for the track screen. Position 0 is always a header built from SerialsInfo,
 * followed by one row per SerialsTrack entry, and each row is bound by the register that matches
 * its data class. When the list is empty it reports exactly two items, the header and an empty
 * placeholder, and the loading widget is resized so it sits below the header. Track rows draw a
 * timeline whose connector lines are hidden at the ends, and they cycle through two parallel
 * three-color palettes by position.
 */
package com.evneren.gugu.module.works.serials.track;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.text.MixtureTextView;
import com.evneren.gugu.data.model.track.SerialsTrack;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;

class TrackAdapter extends HeadFootRecyclerAdapter {
    /**
     * Decides which cover placeholder image the header uses.
     */
    private WorksClassify worksClassify;

    TrackAdapter(WorksClassify worksClassify) {
        this.worksClassify = worksClassify;
        addRegister(new HeaderItem());
        addRegister(new ContentItem());
        // Seeds an empty header so the header row exists before the real details arrive.
        setHeadData(new SerialsInfo());
    }

    /**
     * A null argument keeps the current header; the list is redrawn either way.
     */
    public void setHeadData(SerialsInfo data) {
        if (data != null) {
            clearHead();
            addHead(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // In the empty state, the header and one placeholder row are shown whatever the base class
        // counts.
        if (isEmpty) {
            return 2;
        }
        return super.getItemCount();
    }

    @Override
    public Object getDataByPosition(int position) {
        // In the empty state, position 1 maps to the placeholder data instead of a track entry.
        if (isEmpty && position == 1) {
            return emptyHolderData;
        }
        return super.getDataByPosition(position);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = super.onCreateViewHolder(parent, viewType);
        // Wrapping the height and adding 60dp of top padding lets the loading widget sit below the
        // header instead of taking the full row height.
        if (holder.itemView instanceof ComicLoadingWidget) {
            ComicLoadingWidget itemView = (ComicLoadingWidget) holder.itemView;
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setPadding(0, DisplayUtils.dp2px(60), 0, 0);
        }
        return holder;
    }

    private final class HeaderItem extends AbsSingleRecyclerRegister<SerialsInfo> {

        HeaderItem() {
            super(R.layout.item_serials_my_works_track_head);
        }

        @Override
        public Class<SerialsInfo> getDataClass() {
            return SerialsInfo.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<SerialsInfo> holder, SerialsInfo models) {
            super.bindData(holder, models);
            SimpleDraweeView sdvCover = holder.getView(R.id.sdv_serials_cover);
            TextView tvSerialsTitle = holder.getView(R.id.tv_serials_title);
            TextView tvSerialsCreateDate = holder.getView(R.id.tv_serials_create_date);
            // Movie covers use one placeholder and failure image, and every other classify uses
            // another.
            if (worksClassify == WorksClassify.Movie) {
                sdvCover.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                sdvCover.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
            } else {
                sdvCover.getHierarchy().setFailureImage(R.drawable.img5);
                sdvCover.getHierarchy().setPlaceholderImage(R.drawable.img5);
            }
            sdvCover.setImageURI(TPUtil.parseImg(models.imageCover, 375, 235));
            tvSerialsTitle.setText(models.title);
            // The creation-date line is filled only when a date is present, with a label in front
            // of it.
            if (!TextUtils.isEmpty(models.createDate)) {
                tvSerialsCreateDate.setText("创建于" + models.createDate);
            }
        }
    }

    private final class ContentItem extends AbsSingleRecyclerRegister<SerialsTrack> {

        ContentItem() {
            super(R.layout.item_serials_my_works_track_content);
        }

        @Override
        public Class<SerialsTrack> getDataClass() {
            return SerialsTrack.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<SerialsTrack> holder, SerialsTrack models) {
            super.bindData(holder, models);
            // Subtracting the single header row gives this entry's index among the tracks, so the
            // first track is 0.
            int position = holder.getLayoutPosition() - 1;
            SimpleDraweeView sdvIcon = holder.getView(R.id.sdv_icon);
            sdvIcon.setImageURI(TPUtil.parseImgUrl(models.typeIcon, DisplayUtils.dp2px(30),
                    DisplayUtils.dp2px(30), 0));
            // The connector above the icon is hidden on the first entry and the one below on the
            // last, so the timeline starts and ends at an icon. With a single entry, both are
            // hidden.
            holder.getView(R.id.view_icon_top_line).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.getView(R.id.view_icon_bottom_line).setVisibility(position == getSrcDataCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            TextView tvDate = holder.getView(R.id.tv_date);
            tvDate.setText(models.createDate);
            // The star icon and count appear only when a change value is present.
            if (!TextUtils.isEmpty(models.starChangeNumber)) {
                holder.getView(R.id.iv_star).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_star_number).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.tv_star_number)).setText(models.starChangeNumber);
            } else {
                holder.getView(R.id.iv_star).setVisibility(View.GONE);
                holder.getView(R.id.tv_star_number).setVisibility(View.GONE);
            }
            ViewGroup layoutIcons = holder.getView(R.id.layout_icons);
            // Rows are recycled, so icons added by an earlier binding are cleared before this
            // entry's icons are added.
            layoutIcons.removeAllViews();
            if (!CollectionUtils.isEmpty(models.messageIcons)) {
                for (String iconUrl : models.messageIcons) {
                    // Each message icon gets its own 23 by 18 dp image with 5dp right padding,
                    // showing the same default picture while loading or on failure.
                    SimpleDraweeView draweeView = new SimpleDraweeView(holder.itemView.getContext());
                    GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
                    hierarchy.setPlaceholderImage(R.drawable.ic_status_default_mrt1);
                    hierarchy.setFailureImage(R.drawable.ic_status_default_mrt1);
                    draweeView.setImageURI(TPUtil.parseImgUrl(iconUrl, DisplayUtils.dp2px(30), DisplayUtils.dp2px(30), R.drawable.ic_status_default_mrt1));
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(DisplayUtils.dp2px(23), DisplayUtils.dp2px(18));
                    draweeView.setPadding(0, 0, DisplayUtils.dp2px(5), 0);
                    draweeView.setLayoutParams(layoutParams);
                    layoutIcons.addView(draweeView);
                }
            }

            MixtureTextView mtvMessage = holder.getView(R.id.mtv_message);
            mtvMessage.setText(models.message);

            // Colors repeat every three entries; index 4 gives 4 % 3 = 1, the second color in each
            // palette.
            int color = ICON_COLOR[position % ICON_COLOR.length];
            sdvIcon.getHierarchy().setBackgroundImage(new ColorDrawable(color));

            // The message background is tinted with SRC_IN, so its shape keeps the palette color.
            color = BG_COLOR[position % BG_COLOR.length];
            holder.getView(R.id.layout_message)
                    .getBackground()
                    .setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
    
    /**
     * The icon and background palettes are used together, so the same index picks matching entries
     * from both.
     */
    private static final int[] ICON_COLOR = new int[]{Color.parseColor("#FFA2AC"), Color.parseColor("#FFCD6D"), Color.parseColor("#B1EBDD")};
    private static final int[] BG_COLOR = new int[]{Color.parseColor("#FDEFF2"), Color.parseColor("#FDFBEF"), Color.parseColor("#EFFDF8")};
}
