package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

public class ClothingAction {
}
