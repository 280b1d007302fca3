package com.evneren.gugu.modules.spdiy.card;

public class AgeUtils {
}
