/*
 * Guards a reply-name prefix of nameLength characters at the start of an EditText. Insertions
 * inside the prefix are rejected. A deletion that starts inside it clears the field, sets a
 * CommentData with reply length 0 as the tag, and posts a CloseCommentBarEvent on the default
 * EventBus.
 */
package com.evneren.gugu.modules.comment.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.comment.event.CloseCommentBarEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * desc ： 回复评论/评论回复 回复作者
 */

public class ReplyNameFilter  implements InputFilter {

    private int nameLength;
    private EditText editText;

    public ReplyNameFilter(int nameLength, EditText editText){
        this.nameLength = nameLength;
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int destinationStart, int destinationEnd) {
        if(destinationStart < nameLength){
            if(charSequence.length() != 0){
                return "";
            }else{
                nameLength = 0;
                // nameLength is set to zero before setText, so the filter run by this setText call
                // takes the return-null path instead of re-entering this branch.
                editText.setText("");
                CommentData commentData = new CommentData();
                commentData.setReplyNameLength(nameLength);
                editText.setTag(commentData);
                // 发送关闭评论栏事件
                EventBus.getDefault().post(new CloseCommentBarEvent(10));
                return "";
            }

        }
        return null;
    }
}
