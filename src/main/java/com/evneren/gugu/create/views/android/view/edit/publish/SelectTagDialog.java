/*
 * Hosts a SelectTagView in a 280 dp wide dialog, passes tag strings through to the view, and
 * dismisses itself when the view's close button is tapped.
 */
package com.evneren.gugu.create.views.android.view.edit.publish;

import android.content.Context;

import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

public class SelectTagDialog extends BaseDialog implements SelectTagView.SelectTagListener {

    private SelectTagView mSelectTagView;

    public SelectTagDialog(Context context) {
        super(context);
        mSelectTagView = new SelectTagView(context);
        mSelectTagView.setmSelectTagListener(this);
        setContentView(mSelectTagView);
        // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the tag grid.
        setWidthAndHeight(ScreenUtil.dpToPx(280.0F), -2);
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    public void setTags(String tags) {
        mSelectTagView.setTags(tags);
    }

    public String getTags() {
        return mSelectTagView.getTags();
    }
}
