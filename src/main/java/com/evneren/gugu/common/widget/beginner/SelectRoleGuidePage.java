/*
 * Shows a role choice with no highlights. Each of the two buttons dismisses the guide, stores a
 * role type, notifies the listener given to the constructor and records the click. The reader
 * button stores and reports 1 and the creator button 2, so the value written by
 * Settings.setUserRoleType matches what the listener receives.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class SelectRoleGuidePage extends GuidePage {

    /**
     * Receives the chosen role value, 1 or 2, after the guide has been dismissed.
     */
    public interface OnOperationListener {
        void onOperation(int action);
    }

    private OnOperationListener mOnOperationListener;

    public SelectRoleGuidePage(@NonNull OnOperationListener listener) {
        mOnOperationListener = listener;
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull final Guide guide) {
        View tipsView = View.inflate(guide.getContext(), R.layout.v_beginner_select_role, null);

        View btnReader = tipsView.findViewById(R.id.btn_reader);
        btnReader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes before the setting and the callback, so the listener runs after
                // the guide has been told to close.
                guide.dismiss();
                Settings.setUserRoleType(1);
                mOnOperationListener.onOperation(1);
                UmengTrackUtils.clickSelectReader();
            }
        });

        View btnCreator = tipsView.findViewById(R.id.btn_creator);
        btnCreator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guide.dismiss();
                Settings.setUserRoleType(2);
                mOnOperationListener.onOperation(2);
                UmengTrackUtils.clickSelectCreator();
            }
        });
        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_55";
    }
}
