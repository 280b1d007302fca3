package com.evneren.gugu.modules.drama.serial.review;

public class DramaInviteFragment {
}
