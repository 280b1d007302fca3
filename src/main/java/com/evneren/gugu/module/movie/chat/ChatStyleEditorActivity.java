/*
 * Hosts a StyleListFragment started with the ChatStyle passed in by openForResult. The fragment is
 * added only when there is no saved state, since the fragment manager restores it on recreation.
 */
package com.evneren.gugu.module.movie.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.lib.app.ContextProxy;

public class ChatStyleEditorActivity extends BaseActivity {

    public static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_STYLE = "extra_style";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_style);
        // Null when the extra is absent; it is passed to the fragment as is.
        final ChatStyle originalStyle = getIntent().getParcelableExtra(EXTRA_STYLE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, StyleListFragment.newInstance(originalStyle))
                    .commit();
        }
    }

    public static void openForResult(ContextProxy contextProxy, ChatStyle originalStyle, int requestCode) {
        final Intent intent = new Intent(contextProxy.getContext(), ChatStyleEditorActivity.class);
        // The cast selects the Parcelable overload of putExtra, matching getParcelableExtra in
        // onCreate.
        intent.putExtra(EXTRA_STYLE, (Parcelable) originalStyle);
        contextProxy.startActivityForResult(intent, requestCode);
    }

}
