/*
 * Dialog that describes the two editor levels. The constructor inflates the layout, finds the four
 * text views and only then calls setData, which fills those views from the level list; that order
 * matters because setData writes into them. One HtmlStringBuilder is reused and cleared before
 * each text.
 */
package com.evneren.gugu.module.assessment.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.user.PrestigeLevel;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.List;

public class EditorIntroDialog extends BaseDialog {
    private TextView majorEditorTop;
    private TextView majorEditorBottom;
    private TextView editorTop;
    private TextView editorBottom;
    private HtmlStringBuilder stringBuilder = new HtmlStringBuilder();

    public EditorIntroDialog(Context context, @NonNull List<PrestigeLevel> list) {
        super(context);
        setContentView(R.layout.dialog_editor_intro);
        editorTop = (TextView) findViewById(R.id.editor_top);
        editorBottom = (TextView) findViewById(R.id.editor_bottom);

        majorEditorTop = (TextView) findViewById(R.id.major_editor_top);
        majorEditorBottom = (TextView) findViewById(R.id.major_editor_bottom);

        setData(list);
    }

    public void setData(@NonNull List<PrestigeLevel> data) {
        // Needs at least three levels and uses index 1 and 2. With fewer, it returns and the texts
        // keep whatever the layout set.
        if (data.isEmpty() || data.size() < 3) {
            return;
        }
        PrestigeLevel editor = data.get(1);
        PrestigeLevel majorEditor = data.get(2);

        // Cleared before each build so no parts carry over from the previous text.
        stringBuilder.clear();
        // Each top line holds the level title, an icon and the level's prestige threshold,
        // separated by spaces.
        stringBuilder.appendStr(editor.title)
                .appendSpace()
                .appendDrawable(R.drawable.icon_swz_28)
                .appendSpace()
                .appendInt(editor.prestigeValue);
        editorTop.setText(stringBuilder.build());

        stringBuilder.clear();
        stringBuilder.appendStr(majorEditor.title)
                .appendSpace()
                .appendDrawable(R.drawable.icon_swz_28)
                .appendSpace()
                .appendInt(majorEditor.prestigeValue);
        majorEditorTop.setText(stringBuilder.build());

        stringBuilder.clear();
        // Bottom lines are fixed text with the middle part coloured.
        stringBuilder.appendStr("可").appendColorStr("#fc6970", "加入")
                .appendStr("频道");
        editorBottom.setText(stringBuilder.build());

        stringBuilder.clear();
        stringBuilder.appendStr("可").appendColorStr("#fc6970", "加入/创建")
                .appendStr("频道");
        majorEditorBottom.setText(stringBuilder.build());
    }
}
