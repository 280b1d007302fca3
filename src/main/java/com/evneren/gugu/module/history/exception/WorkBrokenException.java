/*
 * Checked exception marking a broken work, whose message doubles as the description AnyException
 * asks for.
 */
package com.evneren.gugu.module.history.exception;

import com.evneren.lib.core.exception.AnyException;

public class WorkBrokenException extends Exception implements AnyException {
    @Override
    public String getDescription() {
        return getMessage();
    }
}
