package com.evneren.gugu.modules.club.api;

public class IMApi {
}
