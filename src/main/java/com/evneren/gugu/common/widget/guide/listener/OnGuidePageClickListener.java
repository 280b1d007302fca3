/*
 * Callback for a tap on a guide page's mask background; it receives the guide and the page.
 */
package com.evneren.gugu.common.widget.guide.listener;

import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public interface OnGuidePageClickListener {
    void onClick(Guide guide, GuidePage guidePage);
}
