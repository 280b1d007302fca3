/*
 * Binds one BgMusicInfo row: it shows the name and duration, marks the title selected when the
 * listener reports the item as playing, and sends remove-icon clicks to the listener's onDelete.
 * Each row stores its item in the remove view's tag, so one click handler shared by every row can
 * tell which item was tapped.
 */
package com.evneren.gugu.module.live.host.view.bgmusic.addmusic;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.media.BgMusicInfo;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class AddBgMusicAdapterItem extends AdapterItem<BgMusicInfo> implements View.OnClickListener {
    @NonNull
    private Listener listener;

    public AddBgMusicAdapterItem(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull BgMusicInfo item, int position) {
        helper.setText(R.id.tv_title, item.name);
        helper.setText(R.id.tv_duration, item.duration);
        helper.setSelected(R.id.tv_title, isSelected(item));
        // The tag carries this row's item so the shared onClick can find it, and it is set again
        // on every bind because recycled views move between items.
        helper.setTag(R.id.iv_remove, item);
        helper.setOnClickListener(R.id.iv_remove, this);
    }

    @Override
    public void onClick(final View v) {
        // Only the remove icon gets this listener in convert, so any other id is ignored.
        if (v.getId() == R.id.iv_remove) {
            BgMusicInfo bgMusicInfo = (BgMusicInfo) v.getTag();
            listener.onDelete(bgMusicInfo);
        }
    }

    private boolean isSelected(@NonNull BgMusicInfo info) {
        return listener.isPlaying(info);
    }

    @Override
    protected int getLayoutResId(@NonNull BgMusicInfo item) {
        return R.layout.item_add_bgmusic;
    }

    public interface Listener {
        boolean isPlaying(@NonNull BgMusicInfo info);
        void onDelete(@NonNull BgMusicInfo info);
    }
}
