package com.evneren.gugu.modules.create.views.android.view;

import com.evneren.gugu.modules.create.views.EditorView;

/**
 * Lets a component be given the EditorView it works with.
 */
public interface IView {
	void setEditorView(EditorView editorView);
}
