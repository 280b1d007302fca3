/*
 * Binds one local audio row: the name, the duration formatted by StringUtil, and an OperationView
 * that shows selected or add status according to the listener. Tapping the OperationView while it
 * is in status 1 asks the listener to select the item and switches the view to selected. Taps in
 * any other status do nothing, so this row can never deselect.
 */
package com.evneren.gugu.module.live.host.view.bgmusic.local;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.movie.LocalAudioInfo;
import com.evneren.gugu.module.live.host.view.bgmusic.widget.OperationView;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class LocalBgMusicAdapterItem extends AdapterItem<LocalAudioInfo> implements View.OnClickListener {
    @NonNull
    private Listener listener;

    LocalBgMusicAdapterItem(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull LocalAudioInfo item, int position) {
        helper.setText(R.id.tv_title, item.name);
        helper.setText(R.id.tv_duration, StringUtil.formatDuration(item.duration));
        OperationView operateView = (OperationView) helper.getView(R.id.operateView);
        // The item travels in the view's tag so the one shared onClick can find it. It is set on
        // every bind because views are recycled.
        operateView.setTag(item);
        operateView.setOnClickListener(this);
        // The status is recomputed from the listener on each bind, so a rebind shows selections
        // made elsewhere.
        if(listener.isSelected(item)) {
            operateView.showSelectedStatus();
        }
        else {
            operateView.showAddStatus();
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.operateView) {
            OperationView operationView = (OperationView) v;
            LocalAudioInfo info = (LocalAudioInfo) operationView.getTag();
            // status 1: not yet added
            if(operationView.getCurrentStatus() == 1) {
                listener.setSelected(info, true);
                operationView.showSelectedStatus();
            }
        }
    }

    @Override
    protected int getLayoutResId(@NonNull LocalAudioInfo item) {
        return R.layout.item_local_bgmusic;
    }

    interface Listener {
        void setSelected(@NonNull LocalAudioInfo info, boolean selected);
        boolean isSelected(@NonNull LocalAudioInfo info);
    }
}
