package com.evneren.gugu.modules.spdiy.card;

import java.util.Calendar;

/**
 * Age from a birthday written "yyyy-MM-dd".
 */
public class AgeUtils {

    /**
     * Whole years between the birthday and today, counting a year only once its birthday has
     * come. A date that cannot be read gives 0, as does a birthday in the future.
     */
    public static int getAgeFromBirthTime(String birthTime) {
        try {
            String[] split = birthTime.trim().split("-");
            int year = Integer.parseInt(split[0]);
            int month = split.length > 1 ? Integer.parseInt(split[1]) : 1;
            int day = split.length > 2 ? Integer.parseInt(split[2]) : 1;
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            int nowMonth = now.get(Calendar.MONTH) + 1;
            if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
            return Math.max(age, 0);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
