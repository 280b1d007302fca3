/*
 * Reports a package-list result: an error, or the packages plus an unfinished-set int.
 */
package com.evneren.gugu.modules.spdiy.domain;

import java.util.List;

public interface OnPackageListListener {
    void onPackageListApiError();

    void onPackageListApiSucceed(List<SpDiyPackage> packageList, int has_unfinishedSet);
}
