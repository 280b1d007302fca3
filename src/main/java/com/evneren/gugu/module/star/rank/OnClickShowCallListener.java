/*
 * Receives the role id, the name and the free-call flag when a call button is tapped.
 */
package com.evneren.gugu.module.star.rank;

import android.support.annotation.NonNull;

interface OnClickShowCallListener {

    void onClickShowCall(@NonNull String roleId, @NonNull String name, boolean hasFreeCall);

}
