/*
 * Callback interface with one method that takes a non-null URL string.
 */
package com.evneren.gugu.module.star.rank;

import android.support.annotation.NonNull;

interface OnClickPlayVideoListener {

    void onClickPlayVideo(@NonNull String url);

}
