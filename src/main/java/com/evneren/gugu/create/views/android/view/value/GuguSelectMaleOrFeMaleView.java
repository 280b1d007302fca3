package com.evneren.gugu.create.views.android.view.value;

import java.io.Serializable;
import java.util.List;

public class GuguSelectMaleOrFeMaleView implements Serializable {
    //@@GuguSelectMaleOrFeMaleView
    private DIYEditorOperationView selectMaleOrFemaleClick;
    private int visibility;

    public void setSelectMaleOrFemaleClick(DIYEditorOperationView selectMaleOrFemaleClick) {
        this.selectMaleOrFemaleClick = selectMaleOrFemaleClick;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
    //@@end GuguSelectMaleOrFeMaleView
}
