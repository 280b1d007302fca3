/*
 * Immutable bus event whose single flag, isEmpty, is fixed at construction.
 */
package com.evneren.gugu.modules.drama.event;

public class GetListDataEvent {
    public final boolean isEmpty;
    public GetListDataEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
