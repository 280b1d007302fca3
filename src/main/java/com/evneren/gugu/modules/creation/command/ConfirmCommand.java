/*
 * Plain holder for a confirmation prompt's title, message and button labels, with the labels
 * defaulting to app string resources.
 */
package com.evneren.gugu.modules.creation.command;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.AppUtils;

public class ConfirmCommand {
    public String accept = AppUtils.getApplication().getString(R.string.ok);
    public String reject = AppUtils.getApplication().getString(R.string.cancel);
    public String title = "";
    public String msg;
}
