/*
 * Shows a fixed row of five direction icons instead of fetched resources, and turns a tapped icon
 * into a CharacterDirection selection. The icon tables are static and are built when the class
 * loads. They are therefore filled before the inherited constructor calls the overridden
 * bindRecyclerView. A tap is routed as in the base class: to QCharacterMenuView when that is the
 * classify menu, otherwise through the menu root's collapsed selection if a root exists.
 */
package com.evneren.gugu.modules.creation.menu.children.qcharacter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.menu.adapters.DrawableAdapter;
import com.evneren.gugu.modules.creation.menu.classify.QCharacterMenuView;
import com.evneren.gugu.modules.creation.menu.model.CharacterDirection;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.OnItemClickListener;

import java.util.Arrays;

@SuppressLint("ViewConstructor")
public class QDirectionChildrenMenuView extends BaseQChildrenMenuView {

    /**
     * Keyed by drawable id, so the Integer carried by a clicked icon maps straight back to its
     * direction. Every id in ACTION_ICON is a key here.
     */
    private static SparseArray<CharacterDirection> ACTION_MAP = new SparseArray<>();
    private static final Integer[] ACTION_ICON;
    static {
        ACTION_MAP.append(R.drawable.zhuanxiang05, CharacterDirection.LEFT_BACKGROUND);
        ACTION_MAP.append(R.drawable.zhuanxiang02, CharacterDirection.LEFT_FRONT);
        ACTION_MAP.append(R.drawable.zhuanxiang01, CharacterDirection.FRONT);
        ACTION_MAP.append(R.drawable.zhuanxiang03, CharacterDirection.RIGHT_FRONT);
        ACTION_MAP.append(R.drawable.zhuanxiang06, CharacterDirection.RIGHT_BACKGROUND);
        // Array order sets the on-screen order, from LEFT_BACKGROUND through FRONT to
        // RIGHT_BACKGROUND. The adapter receives it as a fixed-size list.
        ACTION_ICON = new Integer[] {
                R.drawable.zhuanxiang05,
                R.drawable.zhuanxiang02,
                R.drawable.zhuanxiang01,
                R.drawable.zhuanxiang03,
                R.drawable.zhuanxiang06,
        };
    }

    public QDirectionChildrenMenuView(@NonNull Context context, CharacterEntityData characterData) {
        super(context);
    }

    @Override
    protected void bindRecyclerView(RecyclerView rvContent) {
        DrawableAdapter drawableAdapter = new DrawableAdapter(getContext(), new OnItemClickListener<Integer>() {
            @Override
            public void onItemClick(Integer data, int position) {
                // data is the tapped drawable id, unboxed to the SparseArray key. Because only
                // ACTION_ICON ids are shown, the lookup finds a direction.
                if (getClassifyMenuView() instanceof QCharacterMenuView) {
                    ((QCharacterMenuView) getClassifyMenuView()).selectResource(
                            ResourceType.DIRECTION,
                            ACTION_MAP.get(data)
                    );
                } else {
                    if (getMenuRootView() != null) {
                        getMenuRootView().selectResourceCollapsed(
                                ResourceType.DIRECTION,
                                ACTION_MAP.get(data)
                        );
                    }
                }
            }
        });
        rvContent.setAdapter(drawableAdapter);
        drawableAdapter.setData(Arrays.asList(ACTION_ICON));
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_q_direction);
    }
}
