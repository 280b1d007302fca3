/*
 * Carries a ReadHistory record as an event payload, set once by the constructor.
 */
package com.evneren.gugu.modules.home.event;

import com.evneren.gugu.modules.user.domain.ReadHistory;

public class ReadHistoryChangeEvent {

    public final ReadHistory history;

    public ReadHistoryChangeEvent(ReadHistory history) {
        this.history = history;
    }
}
