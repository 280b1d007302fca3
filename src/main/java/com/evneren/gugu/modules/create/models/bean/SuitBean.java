package com.evneren.gugu.modules.create.models.bean;

public class SuitBean {
}
