package com.evneren.gugu.modules.lottery.data;

/**
 * The user's birthday under this package's name; it is the same record that Settings stores.
 */
public class BirthdayData extends com.evneren.gugu.module.lottery.data.BirthdayData {
}
