package com.evneren.gugu.modules.im.ease.utils.permissions;

/**
 * The outcome of looking up one permission: one of three states.
 */
enum Permissions {
        GRANTED,
        /* permission is denied*/
        DENIED,
        /* permission not found*/
        NOT_FOUND
    }
