/*
 * Holds one boolean permission result, which is false when the payload omits it.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ComicClubPermissionItem implements Serializable {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
