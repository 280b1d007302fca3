package com.evneren.gugu.modules.lottery.game;

public class CardSprite {
}
