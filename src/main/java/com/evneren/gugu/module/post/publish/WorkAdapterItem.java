/*
 * Binds a WorkInfo into a cell whose preview shape, placeholder and badge depend on the work type.
 * TYPE_MOVIE gets a portrait frame, TYPE_COMIC a wide 113:72 frame, and every other value,
 * TYPE_DRAMA included, gets the comic frame with no image and a transparent badge. Each branch
 * sets the same five things (width, placeholder, failure image, image and badge), so a recycled
 * cell keeps nothing from a different type. Title, author and the delete tap are then bound for
 * all types.
 */
package com.evneren.gugu.module.post.publish;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

//
// 加载漫画的Adapter  删除按钮
// Adapter loading cartoon delete button
//

class WorkAdapterItem extends AdapterItem<WorkInfo> implements View.OnClickListener{
    interface Listener {
        void onClickDelete(int position);
    }

    @Nullable
    private Listener listener;

    WorkAdapterItem(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull WorkInfo data) {
        return R.layout.item_publish_post_work;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull WorkInfo data, int position) {
        switch (data.type){
            case WorkInfo.TYPE_MOVIE:
                // Only the width is derived, from the layout height, and the cast truncates. A
                // height of 216 gives 216*0.66 = 142.56, so the width is 142.
                holder.getView(R.id.sdv_preview).getLayoutParams().width = (int) (holder.getView(R.id.sdv_preview).getLayoutParams().height * 0.66);
                SimpleDraweeView imgFresco = holder.getView(R.id.sdv_preview);
                // Placeholder and failure image are set on every bind because cells are reused
                // across types with different defaults.
                imgFresco.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                imgFresco.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                //img is height 72 width 48
                holder.setImageURI(R.id.sdv_preview, QiniuUtil.fixQiniuServerUrl(data.image,48,72));
                holder.setImageResource(R.id.iv_icon, R.drawable.biaoqian_manju);
                break;
            case WorkInfo.TYPE_COMIC:
                // Integer math, multiplying before dividing. A height of 144 gives 144*113/72 =
                // 226.
                holder.getView(R.id.sdv_preview).getLayoutParams().width = (holder.getView(R.id.sdv_preview).getLayoutParams().height * 113/72);
                SimpleDraweeView imgFresco2 = holder.getView(R.id.sdv_preview);
                imgFresco2.getHierarchy().setPlaceholderImage(R.drawable.img5);
                imgFresco2.getHierarchy().setFailureImage(R.drawable.img5);
                //img is height 72 width 113
                holder.setImageURI(R.id.sdv_preview, QiniuUtil.fixQiniuServerUrl(data.image,113,72));
                holder.setImageResource(R.id.iv_icon, R.drawable.biaoqian_manhua);
                break;
            // Covers TYPE_DRAMA and any unknown type code.
            default:
                holder.getView(R.id.sdv_preview).getLayoutParams().width = (holder.getView(R.id.sdv_preview).getLayoutParams().height * 113/72);
                SimpleDraweeView imgFresco3 = holder.getView(R.id.sdv_preview);
                imgFresco3.getHierarchy().setPlaceholderImage(R.drawable.img5);
                imgFresco3.getHierarchy().setFailureImage(R.drawable.img5);
                // Passes null instead of a URL, so no remote image is requested for these types.
                holder.setImageURI(R.id.sdv_preview, null);
                // A transparent drawable replaces whatever badge the reused cell last showed.
                holder.setImageResource(R.id.iv_icon, R.drawable.gugu_transparent);
        }
        holder.setText(R.id.tv_work_title, data.title);
        holder.setText(R.id.tv_author_name, data.authorName);
        // The bind-time position is stored on the delete view for onClick to read.
        holder.setTag(R.id.iv_delete, position);
        holder.setOnClickListener(R.id.iv_delete, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_delete) {
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onClickDelete(position);
            }
        }
    }
}
