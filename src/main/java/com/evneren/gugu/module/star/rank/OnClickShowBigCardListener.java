/*
 * Receives a RoleUserInfo built from a tapped role avatar in a ranking row.
 */
package com.evneren.gugu.module.star.rank;

import android.support.annotation.NonNull;

import com.evneren.gugu.module.star.rank.model.RoleUserInfo;

interface OnClickShowBigCardListener {

    void onClickShowBigCard(@NonNull RoleUserInfo userInfo);

}
