/*
 * Settings page holding one on/off switch for the allow-invite option. Each resume reads the
 * current value from the server and sets the switch, so the displayed state is re-synced whenever
 * the page returns to the foreground. A tap by a registered user sends a toggle request and flips
 * the switch locally at once, without waiting for the reply. Unregistered users are sent to the
 * welcome screen instead.
 */
package com.evneren.gugu.modules.home.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.modules.club.model.ComicClubSwitchAllowInviteData;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

public class NotAddComicClubSetFragment extends BaseFragment implements View.OnClickListener {
    private OnOffView mOnOffView;

    public static NotAddComicClubSetFragment newInstance() {
        return new NotAddComicClubSetFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_not_add_comic_club_set, container, false);
        mOnOffView = v.findViewById(R.id.onOffView);
        // The fragment itself handles taps, dispatched in onClick by the switch's view id.
        mOnOffView.setViewOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Request.build("?m=Api&c=User&a=is_allow_invite")
                .setMethod(0)
                .sendRequest(new SingleTypeCallback<ComicClubSwitchAllowInviteData>(getActivity()) {

                    @Override
                    public void onFail(String msg) {
                    }

                    @Override
                    public void onSuccess(ComicClubSwitchAllowInviteData result) {
                        // The reply is asynchronous, so the isAdded check avoids touching the
                        // switch after the fragment has been detached.
                        if (isAdded()) {
                            // Only the exact strings "true" and "false" change the switch; any
                            // other result, and any failure, leaves its current state.
                            if ("true".equals(result.getResult())) {
                                mOnOffView.switchStatus(0, 1);
                            } else if ("false".equals(result.getResult())) {
                                mOnOffView.switchStatus(0, 0);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onOffView:
                if (Settings.isRegistered()) {
                    Request.build("?m=Api&c=User&a=switch_allow_invite")
                            .setMethod(0)
                            .sendRequest(new SingleTypeCallback<ComicClubSwitchAllowInviteData>(getActivity()) {

                                @Override
                                public void onFail(String msg) {
                                }

                                @Override
                                public void onSuccess(ComicClubSwitchAllowInviteData result) {

                                }
                            });
                    // The switch is flipped from its own current type rather than from the server
                    // reply: type 1 becomes status (0, 0), and anything else becomes (0, 1).
                    if (mOnOffView.getType() == 1) {
                        mOnOffView.switchStatus(0, 0);
                    } else {
                        mOnOffView.switchStatus(0, 1);
                    }
                } else {
                    WelcomeActivity.openWelcome(getActivity(), true);
                }
                break;
        }
    }
}
