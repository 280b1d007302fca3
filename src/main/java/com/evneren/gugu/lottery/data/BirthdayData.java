package com.evneren.gugu.lottery.data;

/**
 * The old name of {@link com.evneren.gugu.module.lottery.data.BirthdayData}: a birthday as year,
 * month and day.
 */
public class BirthdayData extends com.evneren.gugu.module.lottery.data.BirthdayData {
}
