/*
 * Shows the attachments of a blog post being composed in one RecyclerView list: picked local
 * photos, linked works and add-buttons. Each item reports its own type code, which getItemViewType
 * passes straight through as the view type. onCreateViewHolder inflates one layout per type, and
 * onBindViewHolder routes each item to a typed bind overload. The adapter keeps no list state
 * beyond what the base class holds. User actions (delete, preview, open a work, add something) are
 * forwarded to the IAddBlogController given at construction, together with the adapter position or
 * the item's ids.
 */
package com.evneren.gugu.modules.conference.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.conference.interfaces.IAddBlogController;
import com.evneren.gugu.modules.conference.model.AddBlogBtn;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.conference.model.BaseAttachmentData;
import com.evneren.lib.core.common.ToastUtils;

import java.io.File;

public class AddBlogAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, BaseAttachmentData> {

    /**
     * These view-type codes must equal the values items return from getType(), since those values
     * are used unchanged as view types.
     */
    public static final int TYPE_PRODUCTION = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_BTN = 3;

    private IAddBlogController controller;

    public AddBlogAdapter(Context context, IAddBlogController controller){
        super(context);
        this.controller = controller;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code is the view type, so photo, work and button entries can sit in
        // any order in one list.
        return getList().get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_PRODUCTION:{
                // attachToRoot is false so RecyclerView adds the view itself while the parent's
                // layout params still apply.
                View v = LayoutInflater.from(getContext())
                        .inflate(R.layout.view_add_blog_production, parent, false);
                return new ProductionHolder(v);
            }
            case TYPE_PHOTO:{
                View v = LayoutInflater.from(getContext())
                        .inflate(R.layout.view_add_blog_photo, parent, false);
                return new PhotoHolder(v);
            }
            case TYPE_BTN:{
                View v = LayoutInflater.from(getContext())
                        .inflate(R.layout.view_add_blog_btn, parent, false);
                return new BtnHolder(v);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the item, so the cast below matches the holder that
        // onCreateViewHolder built for this view type.
        int type = getItemViewType(position);
        switch (type){
            case TYPE_PRODUCTION:{
                bind((ProductionHolder) holder, getList().get(position), position);
                break;
            }
            case TYPE_PHOTO:{
                bind((PhotoHolder) holder, getList().get(position), position);
                break;
            }
            case TYPE_BTN:{
                bind((BtnHolder) holder, getList().get(position));
            }

        }
    }

    /**
     * Loads the photo from its local path with a center crop and wires delete and preview to the
     * position this row was bound at. The type check repeats the caller's, so a mismatched item
     * leaves the row untouched.
     */
    private void bind(PhotoHolder holder, BaseAttachmentData attachmentData, final int position){
        if (attachmentData.getType() == TYPE_PHOTO){
            final ImageItem imageItem = (ImageItem) attachmentData;
            
            // imageItem.path is a filesystem path, wrapped as a file Uri before Glide loads it.
            GlideApp.with(getContext()).load(Uri.fromFile(new File(imageItem.path)))
                    .centerCrop()
                    .into(holder.pic);

            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.onDelete(position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.onPreviewImg(position);
                }
            });
        }
    }

    /**
     * Sizes the thumbnail by work type before loading it, fills in title, owner and a type tag,
     * and routes a row click by sy_type.
     */
    private void bind(ProductionHolder holder, BaseAttachmentData attachmentData, final int position){
        if (attachmentData.getType() == TYPE_PRODUCTION){
            final AddBlogProduction production = (AddBlogProduction) attachmentData;

            ViewGroup.LayoutParams lp = holder.sdvImg.getLayoutParams();
            // sy_type 21 gets a tall 56x81 dp frame and every other type a wide 112x71 dp frame.
            // Both branches write width and height, since a recycled holder may still carry the
            // other shape from its last item.
            if (production.getSy_type() == 21) {
                lp.width = ScreenUtil.dpToPx(56);
                lp.height = ScreenUtil.dpToPx(81);
                holder.sdvImg.setLayoutParams(lp);
                // The same dp numbers as the frame are passed to parseImg with the image value.
                holder.sdvImg.setImageURI(TPUtil.parseImg(production.getObj_img(), 56, 81));
            } else {
                lp.width = ScreenUtil.dpToPx(112);
                lp.height = ScreenUtil.dpToPx(71);
                holder.sdvImg.setLayoutParams(lp);
                holder.sdvImg.setImageURI(TPUtil.parseImg(production.getObj_img(), 112 , 71));
            }
            holder.tvTitle.setText(production.getObj_title());
            holder.tvContent.setText(production.getObj_owner());
            // Known sy_type values take their tag from a string resource; anything else gets a
            // fixed literal label.
            switch (production.getSy_type()){
                case 2: holder.tvTag.setText(R.string.pf_top_update);break;
                case 3: holder.tvTag.setText(R.string.serials_comic);break;
                case 4: holder.tvTag.setText(R.string.new_comic);break;
                case 10: holder.tvTag.setText(R.string.plan_title);break;
                case 13: holder.tvTag.setText(R.string.movie_tab_drama);break;
                case 21:holder.tvTag.setText(R.string.comic_drama);break;
                default:holder.tvTag.setText("新版内容");break;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types 3, 13 and 21 all go to onClickArtSerial with the type and obj_id. Of
                    // the rest, 10 opens a plan, 4 a comic, and any other type only shows the
                    // message_update toast. For example, sy_type 13 calls onClickArtSerial(13,
                    // obj_id).
                    if (production.getSy_type() == 3 || production.getSy_type() == 13 || production.getSy_type() == 21) {
                        controller.onClickArtSerial(production.getSy_type(), production.getObj_id());
                    } else {
                        switch (production.getSy_type()){
                            case 3:controller.onClickSerial(production.getObj_id());break;
                            case 10:controller.onClickPlan(production.getObj_id());break;
                            case 4:controller.onClickComic(production.getObj_id());break;
                            default: ToastUtils.show(R.string.message_update);
                        }
                    }
                }
            });
            // Delete passes the adapter position captured when this row was bound.
            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.onDelete(position);
                }
            });
        }
    }

    /**
     * Shows the VIP tag only when is_vip equals 2, and on click maps sy_type to an add action. An
     * sy_type other than 1, 3, 4 or 10 does nothing.
     */
    private void bind(BtnHolder holder, BaseAttachmentData attachmentData){
        if (attachmentData.getType() == TYPE_BTN){
            final AddBlogBtn addBlogBtn = (AddBlogBtn) attachmentData;
            holder.vipTag.setVisibility(addBlogBtn.getIs_vip() == 2 ? View.VISIBLE : View.GONE);
            holder.text.setText(addBlogBtn.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (controller != null){
                        switch (addBlogBtn.getSy_type()){
                            case 1:{
                                controller.onAddImg();
                                break;
                            }
                            // Type 3 calls both the no-argument onAddSerial and the overload that
                            // receives the button item, in that order.
                            case 3:{
                                controller.onAddSerial();
                                controller.onAddSerial(addBlogBtn);
                                break;
                            }
                            case 4:{
                                controller.onAddComic();
                                break;
                            }
                            case 10:{
                                controller.onAddPlan();
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Its itemView field hides RecyclerView.ViewHolder.itemView and points at the btn_vip_add
     * child. The click listener set in bind therefore attaches to that child, not to the whole
     * row.
     */
    private class BtnHolder extends RecyclerView.ViewHolder{
        public View itemView;
        public TextView text;
        public View vipTag;
        public BtnHolder(View itemView) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.btn_vip_add);
            text = (TextView) itemView.findViewById(R.id.text);
            vipTag = itemView.findViewById(R.id.bq_vip);
        }
    }

    private class ProductionHolder extends RecyclerView.ViewHolder{
        public View itemView;
        public SimpleDraweeView sdvImg;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvTag;
        public View btnDel;
        public ProductionHolder(View itemView) {
            super(itemView);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.img);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
            // Here itemView is the inflated root, the same view the base class holds.
            this.itemView = itemView;
            btnDel = itemView.findViewById(R.id.btn_del);
        }
    }

    /**
     * Its fields are private, yet bind reads them; Java allows this because both are nested in
     * AddBlogAdapter.
     */
    private class PhotoHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private AppCompatImageView pic;
        private View btnDel;
        public PhotoHolder(View itemView) {
            super(itemView);
            pic = (AppCompatImageView) itemView.findViewById(R.id.img);
            btnDel = itemView.findViewById(R.id.btn_del);
            this.itemView = itemView;
        }
    }
}
