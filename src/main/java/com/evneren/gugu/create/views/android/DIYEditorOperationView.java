/*
 * Android panel that starts DIY character editing. It can ask for a gender, build a default
 * character for a gender from the database, or load an existing CharacterData, and then shows the
 * resource selection view in place of the gender picker. Every entry point posts its work through
 * a new Handler on the main Looper, so UI and controller access run on the main thread in message
 * order. The controller is stored only when its posted message runs, so setDIYController must be
 * posted before any call that reaches createDIYByGender or showSelectGender, which both use it.
 */
package com.evneren.gugu.create.views.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.create.controllers.DIYController;
import com.evneren.gugu.create.events.DIYEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.create.game.data.PartData;
import com.evneren.gugu.create.manager.ConversionModelManager;
import com.evneren.gugu.create.views.android.inf.DIYEditorViewInterface;
import com.evneren.gugu.create.views.android.view.edit.CreateSelectResView;
import com.evneren.gugu.create.views.android.view.value.GuguSelectMaleOrFeMaleView;
import com.evneren.gugu.create.views.diy.DiySelectSexDialog;
import com.evneren.gugu.db.EditDBManage;
import com.evneren.gugu.model.resatom;

import java.util.ArrayList;
import java.util.List;

public class DIYEditorOperationView extends FrameLayout implements DIYEditorViewInterface, GuguSelectMaleOrFeMaleView.OnSelectMaleOrFemaleClick, DialogInterface.OnClickListener, DiySelectSexDialog.SelectSexListener {
    private CreateSelectResView _createSelectResView;
    private GuguSelectMaleOrFeMaleView _selectMaleOrFeMaleView;
    private DIYController _diyController;
    /**
     * Stays true until onCharacterData has shown the selection view or an existing character has
     * been loaded.
     */
    private boolean _isInit = true;
    private DiySelectSexDialog _genderDialog;

    public DIYEditorOperationView(Context context) {
        super(context);
        initView();
    }

    public DIYEditorOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflates into this layout, so both child views exist before any setter uses them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_diy_create_edit, this);
        _createSelectResView = (CreateSelectResView)findViewById(R.id.createSelect);
        _selectMaleOrFeMaleView = (GuguSelectMaleOrFeMaleView)findViewById(R.id.selectMaleOrFeMale);
        _selectMaleOrFeMaleView.setSelectMaleOrFemaleClick(this);
    }

    public void setDIYController(final DIYController diyController) {
        // Runs later on the main thread; _diyController stays null until this message is handled.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                _createSelectResView.setType(0);
                _diyController = diyController;
                _createSelectResView.setDIYController(diyController);
            }
        };
        handler.sendEmptyMessage(0);
    }

    @Override
    public void startDIY(String gender) {
        // "none" asks for a gender first; any other value goes straight to building a default
        // character for it.
        if (gender.equals("none"))
            showSelectGender();
        else
            createDIYByGender(gender);
    }

    @Override
    public void startDIY(final CharacterData characterData) {
        CreateUtils.trace(this, "startDIY() load existing " + characterData);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Clearing the flag keeps onCharacterData from calling show on the selection view
                // again.
                _isInit = false;
                _createSelectResView.setVisibility(View.VISIBLE);
                _selectMaleOrFeMaleView.setVisibility(View.GONE);
                // Gender is encoded as 1 for "male" and 0 for anything else.
                int gender = 0;
                if (characterData.getGender().equals("male"))
                    gender = 1;

                // Body and face ids come from the character's own parts rather than from database
                // defaults.
                PartData partData = characterData.findPartDataByPart(PartData.Part.bodies);
                _createSelectResView.setBodyId(partData.getDbId());
                _createSelectResView.setBodyResId(partData.getResId());

                partData = characterData.findPartDataByPart(PartData.Part.faces);
                _createSelectResView.setFaceId(partData.getDbId());
                _createSelectResView.setFaceResId(partData.getResId());
                _createSelectResView.setGender(gender);
                _createSelectResView.setCharacterData(characterData);
                _createSelectResView.show(0, 0);
            }
        };
        handler.sendEmptyMessage(0);
    }

    private void createDIYByGender(final String gender) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                _createSelectResView.setVisibility(View.VISIBLE);
                _selectMaleOrFeMaleView.setVisibility(View.GONE);
                // A new EditDBManage is created per call, and the lookups below run on the main
                // thread.
                EditDBManage editDBManage = new EditDBManage(getContext());
                List<PartData> partDatas = new ArrayList<PartData>();
                // Only the body is required. Face, hands_gesture and unders parts are added after
                // it, in that order, when the database has a default for that body.
                resatom _resatomBody = editDBManage.getDefaultBodyByGender(gender);
                if (_resatomBody != null) {
                    CreateUtils.trace(DIYEditorOperationView.this, "createDIYByGender() resatom body found " + _resatomBody);
                    PartData bodyData = ConversionModelManager.createPartDummyPartData(_resatomBody);
                    partDatas.add(bodyData);

                    resatom _resatomFace = editDBManage.getDefaultPartByBody(_resatomBody, PartData.Part.faces);
                    if (_resatomFace != null) {
                        PartData faceData = ConversionModelManager.createPartDummyPartData(_resatomFace);
                        partDatas.add(faceData);
                    }

                    resatom _resatomHand = editDBManage.getDefaultPartByBody(_resatomBody, PartData.Part.hands_gesture);
                    if (_resatomHand != null) {
                        PartData handData = ConversionModelManager.createPartDummyPartData(_resatomHand);
                        partDatas.add(handData);
                    }

                    resatom _resatomunders = editDBManage.getDefaultPartByBody(_resatomBody, PartData.Part.unders);
                    if (_resatomunders != null) {
                        PartData undiesData = ConversionModelManager.createPartDummyPartData(_resatomunders);
                        partDatas.add(undiesData);
                    }

                    // Any gender other than "female" dispatches createMale; for example, "male"
                    // gives createMale and genderVal 1.
                    String eventName = "createMale";
                    if (gender.equals("female"))
                        eventName = "createFemale";

                    _diyController.dispatchEvent(new DIYEvent(eventName, partDatas, this));

                    int genderVal = 0;
                    if (gender.equals("male"))
                        genderVal = 1;

                    // Ids are set after the event is dispatched; face ids are set only when a
                    // default face was found.
                    _createSelectResView.setBodyId(_resatomBody.getDb_id());
                    _createSelectResView.setBodyResId(_resatomBody.getRes_id());
                    if (_resatomFace != null) {
                        _createSelectResView.setFaceId(_resatomFace.getDb_id());
                        _createSelectResView.setFaceResId(_resatomFace.getRes_id());
                    }
                    _createSelectResView.setGender(genderVal);

                } else {
                    // With no default body there is no part list and no event, though the
                    // selection view was already made visible above.
                    CreateUtils.trace(DIYEditorOperationView.this, "createDIYByGender() resatom body failed " + gender);
                }
            }
        };
        handler.sendEmptyMessage(0);
    }

    private void showSelectGender() {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                CreateUtils.trace(DIYEditorOperationView.this, "showSelectGender()");
                // Needs _diyController, so setDIYController's message must have run already.
                _genderDialog = new DiySelectSexDialog(_diyController.getActivity());
                _genderDialog.setmSelectSexListener(DIYEditorOperationView.this);
                _genderDialog.show();
            }
        };
        handler.sendEmptyMessage(0);
    }

    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onCharacterData(final CharacterData characterData) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Character data is passed on every time; only a call while _isInit is set also
                // opens the view with show(0, 0).
                _createSelectResView.setCharacterData(characterData);
                if (_isInit) {
                    _createSelectResView.show(0, 0);
                    _isInit = false;
                }
            }
        };
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onSelectMale() {
        // The dialog is closed before startDIY posts the default-character build.
        hideGenderDialog();
        startDIY("male");
    }

    @Override
    public void onSelectFemale() {
        hideGenderDialog();
        startDIY("female");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    public void hideGenderDialog() {
        // hide and dismiss, then nulled, so repeated calls do nothing.
        if (_genderDialog != null) {
            _genderDialog.hide();
            _genderDialog.dismiss();
            _genderDialog = null;
        }
    }
}
