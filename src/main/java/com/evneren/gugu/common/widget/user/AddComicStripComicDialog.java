/*
 * Shows a dialog with two ways to add a comic to a comic strip group: pick comics for the group
 * through ComicAddGroupActivity, or create a new one through CreationPresenter. The group id, name
 * and auto-open flag should be set before a click, since both actions pass them on; unset, they
 * stay null and false. Each choice dismisses the dialog and records analytics events before
 * opening the next screen.
 */
package com.evneren.gugu.common.widget.user;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.serials.ComicAddGroupActivity;

/**
 * 漫画条组—添加漫画弹窗
 */
public class AddComicStripComicDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private String groupId;
    private String groupName;
    private boolean isAutoOpenSerialize;

    public AddComicStripComicDialog(Context context) {
        super(context);
        this.mContext = context;
        iniView();
    }

    public AddComicStripComicDialog(Context context, String groupId) {
        // Only the id is set here; groupName stays null until setGroupInfo is called.
        this(context);
        this.groupId = groupId;
    }

    private void iniView() {
        View view = View.inflate(getContext(), R.layout.view_add_topic_comic, null);
        setContentView(view);
        view.findViewById(R.id.mine_comic).setOnClickListener(this);
        view.findViewById(R.id.add_comic).setOnClickListener(this);
    }

    /**
     * 设置组ID和组名
     */
    public void setGroupInfo(String id, String name) {
        this.groupId = id;
        this.groupName = name;
    }

    public void setGroupInfo(String groupId, String groupName, boolean isAutoOpenSerialize) {
        this.setGroupInfo(groupId, groupName);
        this.isAutoOpenSerialize = isAutoOpenSerialize;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_comic:
                dismiss();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A328);
                // Uses the context given to the constructor, while the other branch uses the
                // dialog's own getContext().
                ComicAddGroupActivity.open(mContext, groupId);
                break;
            case R.id.add_comic:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A798);
                dismiss();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A328);
                // The flag, false unless set through the three-argument setGroupInfo, picks which
                // creation entry point gets the group.
                if (isAutoOpenSerialize) {
                    CreationPresenter.createComicForSerialAutoOpenSerialize(getContext(), groupId, groupName);
                } else {
                    CreationPresenter.createComicForSerial(getContext(), groupId, groupName);
                }
                break;
        }
    }
}
