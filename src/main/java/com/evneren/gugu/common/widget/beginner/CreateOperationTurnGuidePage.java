/*
 * Second step of the operation-gesture guide: a plain page whose "know" button calls the shared
 * listener's onClickNext, gated by the guide flag for its own event id. Its constructor is
 * package-private, so it is reached from the gesture page in this package.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class CreateOperationTurnGuidePage extends GuidePage {

    private CreateOperationGestureGuidePage.Listener listener;

    CreateOperationTurnGuidePage(View authorView, CreateOperationGestureGuidePage.Listener listener) {
        super(authorView);
        this.listener = listener;
    }

    @Override
    protected
    @NonNull
    View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.v_beginner_create_operation_turn, null);
    }

    @Override
    protected void onClickKnow(View v, Guide guide) {
        // The listener is called without a null check, so the gesture page must be given a
        // non-null listener.
        listener.onClickNext();
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_20";
    }
}
