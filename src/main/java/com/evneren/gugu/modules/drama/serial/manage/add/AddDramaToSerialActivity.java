/*
 * Hosts DramaSelectFragment for one drama serial, whose id arrives as an intent extra. open starts
 * the activity directly, and intent builds the same Intent for callers that start it themselves.
 */
package com.evneren.gugu.modules.drama.serial.manage.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;

public class AddDramaToSerialActivity extends BaseActivity {
    private static final String EXTRA_DRAMA_SERIAL_ID = "EXTRA_DRAMA_SERIAL_ID";

    public static void open(@NonNull Context context, @NonNull String dramaSerialId) {
        Intent intent = intent(context, dramaSerialId);
        context.startActivity(intent);
    }

    /**
     * Callers can start the returned intent for a result, which pairs with the RESULT_OK the
     * hosted fragment sets on success.
     */
    public static Intent intent(@NonNull Context context, @NonNull String dramaSerialId) {
        Intent intent = new Intent(context, AddDramaToSerialActivity.class);
        intent.putExtra(EXTRA_DRAMA_SERIAL_ID, dramaSerialId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_drama_to_serial);
        String dramaSerialId = getIntent().getStringExtra(EXTRA_DRAMA_SERIAL_ID);
        // On recreation the fragment manager restores the fragment it already holds, so a new one
        // is added only on first creation; commitNow adds it synchronously before onCreate
        // returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, DramaSelectFragment.newInstance(dramaSerialId))
                    .commitNow();
        }
    }
}
