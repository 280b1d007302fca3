/*
 * Contract for a resource preview panel. It exposes visibility control, the description and submit
 * text views, optional left and right buttons, and the currently selected resource, any of which
 * marked nullable may be absent.
 */
package com.evneren.gugu.modules.creation.menu.base;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.data.model.menu.ResourceInfoAtom;

public interface IResourcePreviewView {
    void setVisibility(int trash_bin);
    TextView getDescriptionView();
    TextView getSubmitView();
    @Nullable
    View getBtnRightView();
    @Nullable
    View getBtnLeftView();
    @Nullable
    ResourceInfoAtom getCurrentSelected();
}
