/*
 * Immutable EventBus message carrying a course id and whether its video was finished.
 */
package com.evneren.gugu.module.school.course;

/**
 * 视频学习完成事件
 */
public class CourseLearnEvent {
  public final String courseId;
  public final boolean done;

  public CourseLearnEvent(String courseId, boolean done) {
    this.courseId = courseId;
    this.done = done;
  }
}
