/*
 * Picks one of three row renderers for each joined entry from its numeric type, and connects row
 * taps to the open callbacks of a single Listener. The same Listener is handed to every renderer,
 * and their follow buttons call its follow callbacks, so one implementation handles all six
 * actions.
 */
package com.evneren.gugu.module.comic.another.userjoin;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.user.home.UserJoinItem;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;

class UserJoinAdapterItemGroup extends AdapterItemGroup<UserJoinItem> {
    /**
     * Passed to every sub item created below and called by their row-tap lambdas.
     */
    private Listener listener;

    UserJoinAdapterItemGroup(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getSubType(@NonNull UserJoinItem item) {
        // The item's type field is the sub type handed to onCreateSubItem, so each type value
        // picks its own renderer.
        return item.type;
    }

    // Sub type 1 is a club, 3 a channel, anything else a topic
    @NonNull
    @Override
    protected AdapterItem<UserJoinItem> onCreateSubItem(int subType) {
        if (subType == 1) {
            return new UserJoinClubAdapterItem(listener).itemClick((item, position) -> listener.openClub(item));
        } else if (subType == 3) {
            return new UserJoinChannelAdapterItem(listener).itemClick((item, position) -> listener.openChannel(item));
        }
        return new UserJoinTopicAdapterItem(listener).itemClick((item, position) -> listener.openTopic(item));
    }

    public interface Listener {

        void openClub(@NonNull UserJoinItem item);

        void onClickFollowClub(@NonNull UserJoinItem item);

        void openChannel(@NonNull UserJoinItem item);

        void onClickFollowChannel(@NonNull UserJoinItem item);

        void openTopic(@NonNull UserJoinItem item);

        void onClickFollowTopic(@NonNull UserJoinItem item);
    }
}
