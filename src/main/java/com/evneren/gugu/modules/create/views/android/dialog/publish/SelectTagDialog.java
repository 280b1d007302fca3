/*
 * Wraps a SelectTagView in a dialog 290 dp wide whose height fits its content. The view's cancel
 * button dismisses it, and setTags and getTags pass the comma-separated tag string straight
 * through to the view.
 */
package com.evneren.gugu.modules.create.views.android.dialog.publish;

import android.content.Context;
import android.view.ViewGroup;

import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;

public class SelectTagDialog extends BaseDialog implements SelectTagView.SelectTagListener {
    private SelectTagView mSelectTagView;
    public SelectTagDialog(Context context) {
        super(context);
        mSelectTagView = new SelectTagView(context);
        mSelectTagView.setmSelectTagListener(this);
        setContentView(mSelectTagView);
        setWidthAndHeight(ScreenUtil.dpToPx(290), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    public void setTags(String tags){
        mSelectTagView.setTags(tags);
    }

    public String getTags(){
        return mSelectTagView.getTags();
    }
}
