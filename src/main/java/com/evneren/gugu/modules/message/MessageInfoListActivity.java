package com.evneren.gugu.modules.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * The older entry to one notice list. Its title and type arrive under "KEY_TITLE" and "KEY_TYPE";
 * they are copied to the keys the newer list reads before it starts.
 */
public class MessageInfoListActivity extends com.evneren.gugu.modules.message.info.MessageInfoListActivity {

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_TYPE = "KEY_TYPE";

    public static void open(@NonNull Context context, String title, int type) {
        Intent intent = new Intent(context, MessageInfoListActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (!intent.hasExtra(EXTRA_TITLE)) {
            intent.putExtra(EXTRA_TITLE, intent.getStringExtra(KEY_TITLE));
        }
        if (!intent.hasExtra(EXTRA_TYPE)) {
            intent.putExtra(EXTRA_TYPE, intent.getIntExtra(KEY_TYPE, 0));
        }
        super.onCreate(savedInstanceState);
    }
}
