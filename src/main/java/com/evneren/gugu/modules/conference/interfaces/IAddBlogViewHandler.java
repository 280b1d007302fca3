/*
 * View side of the blog-composing screen that the controller drives. It renders the attachment
 * list, hints, the VIP hint, report bar and topic divider, reads back the typed content, emptiness
 * and chosen topics, exposes the activity and fragment manager, and runs a Runnable after a delay;
 * dialog handling comes from IDialogManager.
 */
package com.evneren.gugu.modules.conference.interfaces;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.modules.conference.model.BaseAttachmentData;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;

import java.util.List;

public interface IAddBlogViewHandler extends IDialogManager {
    FragmentActivity getActivity();

    void setAttachmentList(List<BaseAttachmentData> attachmentDatas);

    void setEditTextHint(String hint);

    String getContent();

    boolean getEmpty();

    void closeKeyboard();

    void loadApiSuccess();

    void loadApiFail();

    void setVipHint(CharSequence hint);

    TextView getVipHintTextView();

    FragmentManager getFragmentManager();

    void showReportBar(boolean isShow);

    void delayed(long delayMillis, final Runnable runnable);

    void showTopicDivider(boolean show);

    void hideTopicAndHeadlines();

    List<BlogTopicItem> getTopicList();
}
