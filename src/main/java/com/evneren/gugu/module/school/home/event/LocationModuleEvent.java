/*
 * Immutable event value that carries one course id string, fixed when it is constructed.
 */
package com.evneren.gugu.module.school.home.event;

public class LocationModuleEvent {

    public final String courseId;

    public LocationModuleEvent(String courseId) {
        this.courseId = courseId;
    }
}
