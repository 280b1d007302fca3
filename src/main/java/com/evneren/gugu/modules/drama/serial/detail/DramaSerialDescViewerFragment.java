/*
 * Reuses the manage fragment's description screen for viewers, hiding the inner channel list and
 * both reward views after each data bind.
 */
package com.evneren.gugu.modules.drama.serial.detail;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.modules.drama.serial.manage.DramaSerialDescManageFragment;

public class DramaSerialDescViewerFragment extends DramaSerialDescManageFragment {

    public static DramaSerialDescViewerFragment newInstance(String serialId) {
        DramaSerialDescViewerFragment f = new DramaSerialDescViewerFragment();
        f.setArguments(createBundle(serialId));
        return f;
    }

    @Override
    public void setData(@NonNull ArtSerialInfo val) {
        super.setData(val);
        innerChannelListView.setVisibility(View.GONE);
        rewardForEditor.setVisibility(View.GONE);
        rewardForViewer.setVisibility(View.GONE);
    }
}
