/*
 * Hosts MovieDragSortFragment for the serial id passed in the intent extra. open starts the screen
 * directly, while intent builds the Intent for callers that want the fragment's RESULT_OK back.
 */
package com.evneren.gugu.module.movie.serial.manager.sort;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;

public class MovieSortActivity extends BaseActivity {
    private static final String EXTRA_DRAMA_SERIAL_ID = "extra_drama_serial_id";

    public static void open(Context context, @NonNull String dramaSerialId) {
        context.startActivity(intent(context, dramaSerialId));
    }

    public static Intent intent(Context context, @NonNull String dramaSerialId) {
        Intent intent = new Intent(context, MovieSortActivity.class);
        intent.putExtra(EXTRA_DRAMA_SERIAL_ID, dramaSerialId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_sort);
        String dramaSerialId = getIntent().getStringExtra(EXTRA_DRAMA_SERIAL_ID);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one. commitNow attaches it before onCreate returns.
        if(savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.sort_container, MovieDragSortFragment.newInstance(dramaSerialId))
                    .commitNow();
        }
    }
}
