package com.evneren.gugu.modules.club.event;

public class UpdateShopCoinEvent {
}
