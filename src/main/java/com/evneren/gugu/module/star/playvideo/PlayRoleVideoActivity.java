package com.evneren.gugu.module.star.playvideo;

public class PlayRoleVideoActivity {
}
