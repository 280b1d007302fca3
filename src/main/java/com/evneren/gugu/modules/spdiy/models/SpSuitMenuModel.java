package com.evneren.gugu.modules.spdiy.models;

public class SpSuitMenuModel implements ISpResMenuModel {
}
