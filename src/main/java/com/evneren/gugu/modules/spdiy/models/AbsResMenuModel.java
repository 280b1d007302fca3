package com.evneren.gugu.modules.spdiy.models;

public abstract class AbsResMenuModel<T> {
}
