package com.evneren.gugu.modules.spdiy.domain;

public class SpDiyPackage { public static class ActionList {}
}
