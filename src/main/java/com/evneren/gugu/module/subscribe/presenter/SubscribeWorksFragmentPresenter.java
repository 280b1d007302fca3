package com.evneren.gugu.module.subscribe.presenter;

public class SubscribeWorksFragmentPresenter {
}
