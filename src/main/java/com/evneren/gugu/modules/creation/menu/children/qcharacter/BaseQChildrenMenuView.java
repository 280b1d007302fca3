/*
 * Common frame for the Q-character child menu pages. The constructor inflates a title-plus-list
 * layout into contentLayout, writes getTitle() into the title, and hands the list to
 * bindRecyclerView. Subclasses change the title and, by overriding bindRecyclerView, what the list
 * shows. The default list shows QResourceInfo items and forwards a tapped one as a
 * Q_CHARACTER_PART selection.
 */
package com.evneren.gugu.modules.creation.menu.children.qcharacter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.data.model.menu.QResourceInfo;
import com.evneren.gugu.modules.creation.menu.adapters.converts.QResourceAdapterConvert;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.QCharacterMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.recyclerview.OnItemClickListener;

@SuppressLint("ViewConstructor")
public abstract class BaseQChildrenMenuView extends BaseChildrenMenuView {

    /**
     * Resource-type codes that the face and action pages pass to getBaseResList in place of a
     * category id.
     */
    public static final int TYPE_FACE = 1;
    public static final int TYPE_ACTION = 2;

    /**
     * getTitle and bindRecyclerView are called here, before any subclass constructor body or field
     * initializer runs, so overrides must not rely on subclass instance state.
     */
    public BaseQChildrenMenuView(@NonNull Context context) {
        super(context);
        View.inflate(context, R.layout.view_creation_menu_children_q_normal, contentLayout);
        ((TextView) contentLayout.findViewById(R.id.tv_title)).setText(getTitle());
        RecyclerView rvContent = contentLayout.findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        bindRecyclerView(rvContent);
    }

    @Override
    protected boolean canExpanded() {
        return false;
    }

    protected void bindRecyclerView(RecyclerView rvContent) {
        rvContent.setAdapter(MultipleRecyclerAdapter.create()
                .register(new QResourceAdapterConvert().itemClick(new OnItemClickListener<QResourceInfo>() {
                    @Override
                    public void onItemClick(QResourceInfo qResourceInfo, int position) {
                        // A tap goes to the classify menu when it is a QCharacterMenuView.
                        // Otherwise it goes to the root view's collapsed selection, and it is
                        // dropped when there is no root view.
                        if (getClassifyMenuView() instanceof QCharacterMenuView) {
                            ((QCharacterMenuView) getClassifyMenuView()).selectResource(ResourceType.Q_CHARACTER_PART, qResourceInfo);
                        } else {
                            if (getMenuRootView() != null) {
                                getMenuRootView().selectResourceCollapsed(ResourceType.Q_CHARACTER_PART, qResourceInfo);
                            }
                        }
                    }
                }))
        );
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
