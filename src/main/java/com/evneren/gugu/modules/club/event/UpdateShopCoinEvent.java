package com.evneren.gugu.modules.club.event;

/**
 * Posted after something in the club shop was bought; shop screens reload the coin balance.
 */
public class UpdateShopCoinEvent {
}
