/*
 * RecyclerView adapter whose rows come entirely from a presenter: it keeps no items itself and
 * asks the presenter for the count, works type, image, title and content by position. Each row
 * shows a thumbnail sized by works type and a tag label, and it reports row clicks and delete
 * clicks back to the presenter with the row's position. A null presenter gives an empty list.
 */
package com.evneren.gugu.modules.weibo.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.weibo.contract.PublishPostActivityContract;

public class PublishPostComicSerializeAdapter extends RecyclerView.Adapter<PublishPostComicSerializeAdapter.ProductionHolder> {

    private Context context;
    /**
     * May be null; only getItemCount checks it. bind dereferences it without a check, which works
     * only because a null presenter yields a count of 0 and no row is ever bound.
     */
    private PublishPostActivityContract.ComicSerializePresenter presenter;

    public PublishPostComicSerializeAdapter(Context context, @Nullable PublishPostActivityContract.ComicSerializePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public ProductionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_add_blog_production, parent, false);
        return new ProductionHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductionHolder holder, int position) {
        // The holder is passed to its own bind, so the holder parameter there is the same object
        // as this.
        holder.bind(holder, position);
    }

    @Override
    public int getItemCount() {
        return presenter == null ? 0 : presenter.getItemCount();
    }

    public class ProductionHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView sdvImg;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTag;
        /**
         * Shadows ViewHolder.itemView but is assigned the same view in the constructor.
         */
        View itemView;
        View btnDel;

        ProductionHolder(View itemView) {
            super(itemView);
            sdvImg = itemView.findViewById(R.id.img);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTag = itemView.findViewById(R.id.tv_tag);
            this.itemView = itemView;
            btnDel = itemView.findViewById(R.id.btn_del);
        }

        private void bind(final ProductionHolder holder, final int position) {
            // 设置缩略图
            ViewGroup.LayoutParams lp = holder.sdvImg.getLayoutParams();
            // Works type 21 gets a portrait 56x81 dp thumbnail and every other type a landscape
            // 112x71 dp one. The same dp sizes go to parseImg so the requested image matches the
            // view. Both branches set width and height, so a recycled row never keeps the previous
            // row's size.
            if (presenter.getWorksType(position) == 21) {
                lp.width = ScreenUtil.dpToPx(56);
                lp.height = ScreenUtil.dpToPx(81);

                holder.sdvImg.setLayoutParams(lp);
                holder.sdvImg.setImageURI(TPUtil.parseImg(presenter.getComicSerializeImg(position), 56, 81));
            } else {
                lp.width = ScreenUtil.dpToPx(112);
                lp.height = ScreenUtil.dpToPx(71);

                holder.sdvImg.setLayoutParams(lp);
                holder.sdvImg.setImageURI(TPUtil.parseImg(presenter.getComicSerializeImg(position), 112, 71));
            }
            holder.tvTitle.setText(presenter.getComicSerializeTitle(position));
            holder.tvContent.setText(presenter.getComicSerializeContent(position));
            // Maps works types 3, 13 and 21 to string resources; any other value shows the fixed
            // default label.
            switch (presenter.getWorksType(position)) {
                case 3:
                    holder.tvTag.setText(R.string.serials_comic);
                    break;
                case 13:
                    holder.tvTag.setText(R.string.movie_tab_drama);
                    break;
                case 21:
                    holder.tvTag.setText(R.string.comic_drama);
                    break;
                default:
                    holder.tvTag.setText("新版内容");
                    break;
            }

            // The position is captured when the row is bound, so after the presenter removes an
            // item, the remaining rows must be rebound for later clicks and deletes to report
            // current positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onClickComicSerialize(position);
                }
            });
            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onDeleteComicSerialize(position);
                }
            });
        }
    }
}
