package com.evneren.gugu.modules.spdiy.models;

public class SpPackageMenuModel implements ISpResMenuModel {
}
