/*
 * Dialog that shows the rank introduction layout. showDialog builds one for the given context and
 * shows it immediately.
 */
package com.evneren.gugu.module.live.host.view.rank;

import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class RankIntroDialog extends BaseDialog {

    public static void showDialog(Context context) {
        new RankIntroDialog(context).show();
    }

    public RankIntroDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_live_rank_intro);
    }
}
