/*
 * Keeps a collection of IActivityLife listeners and reports the current lifecycle stage as one of
 * the ACTIVITY_LIFE constants, running from INIT at -1 to DESTROY at 7 in the order the stages
 * occur.
 */
package com.evneren.gugu.common.interfaces;

public interface IActivityLifeMgr {

    int ACTIVITY_LIFE_INIT = -1;

    int ACTIVITY_LIFE_CREATE = 0;

    int ACTIVITY_LIFE_RESTART = 1;

    int ACTIVITY_LIFE_START = 2;

    int ACTIVITY_LIFE_RESUME = 3;

    int ACTIVITY_LIFE_POST_RESUME = 4;

    int ACTIVITY_LIFE_PAUSE = 5;

    int ACTIVITY_LIFE_STOP = 6;

    int ACTIVITY_LIFE_DESTROY = 7;

    void addActivityLife(IActivityLife activityLife);

    void removeActivityLife(IActivityLife activityLife);

    boolean isContainsActivityLife(IActivityLife activityLife);

    int getCurrentLifeState();

}
