package com.evneren.gugu.modules.creation.menu.model;

public enum ResourceType {
}
