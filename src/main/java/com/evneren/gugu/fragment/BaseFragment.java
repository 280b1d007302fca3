package com.evneren.gugu.fragment;

/**
 * The old name of the shared {@link com.evneren.gugu.common.base.BaseFragment}.
 */
public abstract class BaseFragment extends com.evneren.gugu.common.base.BaseFragment {
    //@@BaseFragment
}
