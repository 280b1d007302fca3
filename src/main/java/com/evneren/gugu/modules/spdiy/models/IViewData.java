package com.evneren.gugu.modules.spdiy.models;

public interface IViewData {
}
