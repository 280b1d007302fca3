/*
 * Report reason filled by Gson from the report_id and message fields, whose equality depends only
 * on the id.
 */
package com.evneren.gugu.modules.im.contact.report.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ReportReason {
    @SerializedName("report_id")
    public String id;
    @SerializedName("message")
    public String message;

    @Override
    public boolean equals(Object o) {
        try {
            // An object of another type makes this cast throw; that case is caught and falls back
            // to identity comparison through super.equals.
            ReportReason reason = (ReportReason) o;
            return TextUtils.equals(reason.id, id);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
