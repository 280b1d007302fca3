/*
 * Hosts CommentTaskFragment. openForResult starts it with a fixed request code, and handleOnResult
 * lets the caller's onActivityResult recognise that code.
 */
package com.evneren.gugu.module.assessment.commenttask;

import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;

public class CommentTaskActivity extends BaseActivity {

  public static void openForResult(BaseActivity activity) {
    Intent intent = new Intent(activity, CommentTaskActivity.class);
    activity.startActivityForResult(intent, REQUEST_CODE);
  }

  private static final int REQUEST_CODE = 233;

  /**
   * Calls back with true and returns true only for a matching code with RESULT_OK. A null
   * callback, another code or a cancelled result returns false with no callback.
   */
  public static boolean handleOnResult(int requestCode, int resultCode, Intent data,
                                       OnResultCallback<Boolean> callback) {
    if (callback == null) return false;
    if (requestCode == REQUEST_CODE) {
      if (resultCode == RESULT_OK) {
        callback.onResult(true);
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comment_task);
    // Adds the fragment only on a fresh start, because after recreation the fragment manager
    // restores the existing one.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.content, CommentTaskFragment.newInstance())
          .commit();
    }
  }
}
