/*
 * Renders one movie-sharing task entry as a cover image and title. Tapping the row first notifies
 * the optional callback and then opens the movie's serial page for the entry's obj_id through
 * MovieSerialActivity.read.
 */
package com.evneren.gugu.module.task.register;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.task_new.TaskMovieShare;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.lib.app.ContextProxy;

public class TaskShareMovieItemRegister extends AbsSingleRecyclerRegister<TaskMovieShare> {

    /**
     * May be null; the movie page still opens without it.
     */
    private TaskShareMovieCallback mCallback;

    public interface TaskShareMovieCallback {

        void onClick();
    }

    public TaskShareMovieItemRegister(TaskShareMovieCallback mCallback) {
        super(R.layout.view_task_share_movie_item);
        this.mCallback = mCallback;
    }

    @Override
    public Class<? extends TaskMovieShare> getDataClass() {
        return TaskMovieShare.class;
    }

    @Override
    public BaseRecyclerHolder<TaskMovieShare> onCreateHolder(View itemView, int viewType) {
        return new TaskShareMovieHolder(itemView, viewType);
    }

    public class TaskShareMovieHolder extends BaseRecyclerHolder<TaskMovieShare> {

        private SimpleDraweeView mSdvImage;// 封面

        private TextView mTvName;// 标题


        TaskShareMovieHolder(View itemView, int viewType) {
            super(itemView, viewType);
            this.mSdvImage = itemView.findViewById(R.id.img);
            this.mTvName = itemView.findViewById(R.id.name);
        }

        @Override
        public void setData(final TaskMovieShare item) {
            super.setData(item);
            // Both cover and title come from the nested item.item, so a null nested item throws a
            // NullPointerException here. The cover URL goes through QiniuUtil.fixQiniuServerUrl
            // with 200 and 127, as in the comic register.
            mSdvImage.setImageURI(QiniuUtil.fixQiniuServerUrl(item.item.title_image, 200, 127));
            mTvName.setText(item.item.title);
            // Replaced on each bind, so a recycled row always opens the movie it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onClick();
                    }
                    // The view's Context is wrapped in a ContextProxy because this read method
                    // takes one instead of a plain Context. The callback has already run by this
                    // point.
                    MovieSerialActivity.read(new ContextProxy(v.getContext()), item.item.obj_id, false);
                }
            });
        }
    }
}
