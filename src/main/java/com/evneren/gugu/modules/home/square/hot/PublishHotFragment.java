package com.evneren.gugu.modules.home.square.hot;

public class PublishHotFragment extends com.evneren.gugu.common.base.BaseFragment {
}
