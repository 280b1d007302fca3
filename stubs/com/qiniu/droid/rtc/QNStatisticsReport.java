// Stand-in for the Qiniu RTC SDK's QNStatisticsReport (com.qiniu.droid.rtc); connects nothing, so a report carries nothing.
package com.qiniu.droid.rtc;

public class QNStatisticsReport {
}
