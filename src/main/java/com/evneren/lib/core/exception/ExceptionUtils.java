/*
 * Turns any throwable into a displayable message, falling back to string resources, and preferring
 * the throwable's own message only when it implements AnyException.
 */
package com.evneren.lib.core.exception;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.lib.core.R;
import com.evneren.lib.core.app.ResourcesUtils;

public class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * Later checks overwrite earlier ones: a JsonParserException gets the JSON-parse text even if
     * it carried a message, and any throwable that is not an AnyException, or whose message is
     * empty, gets the default text.
     */
    public static String getDescription(@Nullable Throwable throwable) {
        if (throwable == null) {
            return ResourcesUtils.getString(R.string.lib_core_error_unknown);
        }
        String msg = null;
        if (throwable instanceof AnyException) {
            msg = throwable.getMessage();
        }
        if (throwable instanceof JsonParserException) {
            msg = ResourcesUtils.getString(R.string.lib_core_error_json_parse);
        }
        if (TextUtils.isEmpty(msg)) {
            msg = ResourcesUtils.getString(R.string.lib_core_error_default);
        }
        return msg;
    }
}
