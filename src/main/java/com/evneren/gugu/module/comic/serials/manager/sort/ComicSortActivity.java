package com.evneren.gugu.module.comic.serials.manager.sort;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;

/**
 * Hosts ComicDragSortFragment for the comic serial passed in the intent. Finishes with RESULT_OK
 * once the new order is saved.
 */
public class ComicSortActivity extends BaseActivity {
    private static final String EXTRA_COMIC_SERIAL_ID = "extra_comic_serial_id";

    public static Intent intent(Context context, @NonNull String comicSerialId) {
        Intent intent = new Intent(context, ComicSortActivity.class);
        intent.putExtra(EXTRA_COMIC_SERIAL_ID, comicSerialId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_sort);
        String comicSerialId = getIntent().getStringExtra(EXTRA_COMIC_SERIAL_ID);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.sort_container, ComicDragSortFragment.newInstance(comicSerialId))
                    .commitNow();
        }
    }
}
