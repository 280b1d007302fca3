/*
 * Builds its launch intent with the serial id. On first creation only, it puts
 * DramaDragSortFragment into sort_container, using commitNow so the fragment is attached before
 * onCreate returns. After a recreation the fragment manager restores the existing fragment, so
 * skipping the transaction avoids a second copy.
 */
package com.evneren.gugu.modules.drama.serial.manage.sort;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;

/**
 * Hosts DramaDragSortFragment for the drama serial passed in the intent. Finishes with RESULT_OK
 * once the new order is saved.
 */
public class DramaSortActivity extends BaseActivity {
    private static final String EXTRA_DRAMA_SERIAL_ID = "extra_drama_serial_id";

    public static Intent intent(Context context, @NonNull String dramaSerialId) {
        Intent intent = new Intent(context, DramaSortActivity.class);
        intent.putExtra(EXTRA_DRAMA_SERIAL_ID, dramaSerialId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_sort);
        String dramaSerialId = getIntent().getStringExtra(EXTRA_DRAMA_SERIAL_ID);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.sort_container, DramaDragSortFragment.newInstance(dramaSerialId))
                    .commitNow();
        }
    }
}
