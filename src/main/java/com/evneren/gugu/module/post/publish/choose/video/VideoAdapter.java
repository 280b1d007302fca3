/*
 * Renders one grid cell per local video, with a cover loaded from the video file's own Uri and the
 * duration shown as a minutes and seconds label.
 */
package com.evneren.gugu.module.post.publish.choose.video;

import android.support.annotation.NonNull;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class VideoAdapter extends AdapterItem<LocalVideoInfo> {
    @Override
    protected int getLayoutResId(@NonNull LocalVideoInfo data) {
        return R.layout.school_item_choose_video;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull LocalVideoInfo data, int position) {
        holder.setImageURI(R.id.sdv_cover, UriUtil.getUriForFile(data.videoFile));
        holder.setText(R.id.tv_title, formatDuration(data.duration));
    }

    /**
     * Formats whole seconds. Below a minute the minutes part is a fixed 00; from a minute up,
     * minutes are not padded. For example, 7 gives 00:07, 45 gives 00:45, 125 gives 2:05 and 600
     * gives 10:00.
     */
    private static String formatDuration(long duration){
        String ret;
        if(duration < 10) {
            ret = "00:0" + duration;
        } else if(duration < 60) {
            ret = "00:" + duration;
        } else {
            long s = duration % 60;
            if(s < 10) {
                ret = duration / 60 + ":0" + s;
            } else {
                ret = duration / 60 + ":" + s;
            }
        }
        return ret;
    }
}
