/*
 * Lifecycle stages a view emits so presenters can end their streams.
 */
package com.evneren.lib.app.lifecycle;

public enum LifecycleEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY,
}
