package com.evneren.gugu.modules.user.domain;

public class ReadHistory {
}
