/*
 * Second page in the beginner chain. It inflates a login prompt whose button closes the guide and
 * opens the welcome screen. It is offered while the HL_2 flag is set.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

public class LoginGuidePage extends GuidePage {

    LoginGuidePage(View authorView) {
        super(authorView);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        // The layout is inflated with a null parent, and its root is returned as the page view.
        View view = View.inflate(inflater.getContext(), R.layout.v_beginner_login, null);
        view.findViewById(R.id.btn_login).setOnClickListener(v -> {
            // The guide is dismissed before the welcome screen opens, so the overlay does not stay
            // over the app.
            guide.dismiss();
            WelcomeActivity.openWelcome(v.getContext(), false);
        });
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_2";
    }
}
