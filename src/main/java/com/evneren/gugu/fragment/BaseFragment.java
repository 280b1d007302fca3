package com.evneren.gugu.fragment;

import com.evneren.gugu.analytics.UMAnalyticsInfo;

/**
 * The old name of the shared {@link com.evneren.gugu.common.base.BaseFragment}.
 */
public abstract class BaseFragment extends com.evneren.gugu.common.base.BaseFragment {

    /** The page's analytics record, set by pages that are tracked. */
    protected UMAnalyticsInfo mInfo;
}
