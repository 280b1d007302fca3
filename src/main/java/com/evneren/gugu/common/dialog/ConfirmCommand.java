/*
 * Plain mutable holder for one dialog's texts, resource ids, icon, style and click listeners; the
 * buttons default to the OK and Cancel strings.
 */
package com.evneren.gugu.common.dialog;

import android.content.DialogInterface;
import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.ResourcesUtils;

public class ConfirmCommand {

    public CharSequence accept = ResourcesUtils.getString(R.string.ok);
    public CharSequence reject = ResourcesUtils.getString(R.string.cancel);
    public CharSequence title = "";
    public CharSequence msg;

    public int titleRes;
    public int msgRes;
    public int acceptRes;
    public int rejectRes;

    public Uri iconUri;
    /**
     * Integer.MIN_VALUE means no offset was set.
     */
    public int iconVerticalOffset = Integer.MIN_VALUE;

    public DialogInterface.OnClickListener onAcceptClickListener;

    public DialogInterface.OnClickListener onRejectClickListener;
    public boolean warningStyle = false;
}
