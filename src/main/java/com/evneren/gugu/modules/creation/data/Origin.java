package com.evneren.gugu.modules.creation.data;

public class Origin {
}
