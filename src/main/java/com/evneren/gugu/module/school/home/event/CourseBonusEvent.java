/*
 * Immutable event value that carries one total star count, fixed when it is constructed.
 */
package com.evneren.gugu.module.school.home.event;

public class CourseBonusEvent {

    public final int totalStarNum;

    public CourseBonusEvent(int totalStarNum) {
        this.totalStarNum = totalStarNum;
    }
}
