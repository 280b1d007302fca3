/*
 * Receives delete taps: a type label and the shown resource, possibly null.
 */
package com.evneren.gugu.module.movie.menu.widget;

import com.evneren.gugu.data.model.menu.TemplateResource;

public interface OnClickDeleteListener {
    void onClickDelete(String type, TemplateResource resource);
}
