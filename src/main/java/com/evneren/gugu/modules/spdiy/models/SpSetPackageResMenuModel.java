package com.evneren.gugu.modules.spdiy.models;

public class SpSetPackageResMenuModel implements ISpResMenuModel {
}
