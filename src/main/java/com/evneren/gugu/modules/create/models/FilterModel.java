package com.evneren.gugu.modules.create.models;

public class FilterModel {
}
