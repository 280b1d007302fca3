/*
 * Renders one comic-sharing task entry as a cover image and title. Tapping the row first notifies
 * the optional callback and then opens the comic's serial page for the entry's obj_id.
 */
package com.evneren.gugu.module.task.register;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.task_new.TaskComicShare;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;

public class TaskShareComicItemRegister extends AbsSingleRecyclerRegister<TaskComicShare> {

    /**
     * May be null; navigation still happens without it.
     */
    private TaskShareComicCallback mCallback;

    public interface TaskShareComicCallback {

        void onClick();
    }

    public TaskShareComicItemRegister(TaskShareComicCallback mCallback) {
        super(R.layout.view_task_share_comic_item);
        this.mCallback = mCallback;
    }

    @Override
    public Class<? extends TaskComicShare> getDataClass() {
        return TaskComicShare.class;
    }

    @Override
    public BaseRecyclerHolder<TaskComicShare> onCreateHolder(View itemView, int viewType) {
        return new TaskShareComicHolder(itemView, viewType);
    }

    public class TaskShareComicHolder extends BaseRecyclerHolder<TaskComicShare> {

        private SimpleDraweeView mSdvImage;// 漫画封面

        private TextView mTvName;// 漫画标题


        TaskShareComicHolder(View itemView, int viewType) {
            super(itemView, viewType);
            this.mSdvImage = itemView.findViewById(R.id.img);
            this.mTvName = itemView.findViewById(R.id.name);
        }

        @Override
        public void setData(final TaskComicShare item) {
            super.setData(item);
            // Reads the nested item.item for both cover and title, so a null nested item throws
            // here. The cover URL is passed through QiniuUtil.fixQiniuServerUrl with 200 and 127
            // before loading.
            mSdvImage.setImageURI(QiniuUtil.fixQiniuServerUrl(item.item.title_image, 200, 127));
            mTvName.setText(item.item.title);
            // Rebound on every setData so the tap opens the comic currently shown. The callback
            // runs before ComicSerialsActivity.read starts.
            itemView.setOnClickListener(v -> {
                if (mCallback != null) {
                    mCallback.onClick();
                }
                ComicSerialsActivity.read(v.getContext(), item.item.obj_id);
            });
        }
    }
}
