/*
 * Shows one editable profile row with a title, a value and an edit hint, all taken from the
 * NewUserEditorVal passed to setData. When that value has a nonzero id, tapping the row posts a
 * NewUserEditorEvent carrying it on the default EventBus, but only while canEdit is true.
 */
package com.evneren.gugu.modules.new_user.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.new_user.event.NewUserEditorEvent;
import com.evneren.gugu.modules.new_user.val.NewUserEditorVal;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人资料可编辑的单项
 */
public class NewUserEditorItem extends LinearLayout {
    private final TextView lmiRLTVName;
    private final TextView lmiRLTVInfo;
    private final View clickTip;
    /**
     * Typed as Object but read only as a NewUserEditorVal, so passing any other non-null type
     * makes init throw a ClassCastException.
     */
    private Object mData;

    public NewUserEditorItem(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.new_user_editor_item, this);
        lmiRLTVName = (TextView) findViewById(R.id.lmiRLTVName);
        lmiRLTVInfo = (TextView) findViewById(R.id.lmiRLTVInfo);
        clickTip = findViewById(R.id.click_tip);
    }

    private void init() {
        final NewUserEditorVal mData = (NewUserEditorVal) this.mData;
        lmiRLTVName.setText(mData.title);
        lmiRLTVInfo.setText(mData.desc);
        clickTip.setVisibility(mData.canEdit ? VISIBLE : GONE);
        if(mData.id != 0) {
            // The lambda captures the local value from this call, so a click posts the value bound
            // at that time. canEdit is read again at click time.
            setOnClickListener(v -> {
                if(mData.canEdit) {
                    NewUserEditorEvent event = new NewUserEditorEvent();
                    event.data = mData;
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    public void setData(Object data) {
        this.mData = data;
        // A null value is stored, but the row keeps showing its previous texts and listener.
        if (mData != null) {
            init();
        }
    }
}
