/*
 * Callback that receives the role id of a tapped support-group row.
 */
package com.evneren.gugu.module.star.rank;

import android.support.annotation.NonNull;

interface OnClickOpenSupportClubListener {
    void onClickOpenSupportClub(@NonNull String roleId);
}
