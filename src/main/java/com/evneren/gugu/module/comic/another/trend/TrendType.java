/*
 * Source-only int annotation that limits marked values to TYPE_SELF (100) or TYPE_ANOTHER (101);
 * lint checks it, not the runtime.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
        TrendAdapterItemGroup.TYPE_SELF,
        TrendAdapterItemGroup.TYPE_ANOTHER
})
@Retention(RetentionPolicy.SOURCE)
public @interface TrendType {

}
