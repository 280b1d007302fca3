/*
 * Location message body: latitude and longitude travel under their own JSON keys, while the shown
 * summary comes from the summary field, falling back to a string resource when that is empty.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import android.text.TextUtils;

import com.evneren.gugu.data.R;
import com.evneren.lib.core.app.AppUtils;
import com.google.gson.annotations.SerializedName;

/**
 * A shared location; shown with the location summary.
 */
public class GBMessageLocationBody extends GBMessageBody {
    @SerializedName("latitude")
    private float latitude;
    @SerializedName("longitude")
    private float longitude;
    private String summary;

    @Override
    public String getContent() {
        if (TextUtils.isEmpty(summary)) {
            // The fallback is written back into summary, so later calls return the stored text;
            // setting an empty or null summary brings the fallback back on the next read.
            summary = AppUtils.getApplication().getString(R.string.chat_msg_summary_location);
        }
        return summary;
    }

    @Override
    public void setContent(String summary) {
        this.summary = summary;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
