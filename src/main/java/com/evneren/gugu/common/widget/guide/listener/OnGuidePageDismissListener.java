/*
 * Callback run from GuidePage.onDismiss after the page has released its highlight items.
 */
package com.evneren.gugu.common.widget.guide.listener;

import android.support.annotation.NonNull;

import com.evneren.gugu.common.widget.guide.page.GuidePage;

public interface OnGuidePageDismissListener {
    void onDismiss(@NonNull GuidePage guidePage);
}
