/*
 * Lists the three results a permission check can report: granted, denied or not found.
 */
package com.evneren.gugu.modules.im.utils.permissions;

enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
