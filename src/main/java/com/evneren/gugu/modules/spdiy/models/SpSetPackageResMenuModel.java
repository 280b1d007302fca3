package com.evneren.gugu.modules.spdiy.models;

/**
 * Drill-down into one set or package: its resources, shown as SpPhizResMenuModel shows a set.
 */
public class SpSetPackageResMenuModel extends SpPhizResMenuModel {

    public SpSetPackageResMenuModel(String setId, int sex) {
        super(setId, sex);
    }
}
