/*
 * Shows a two-choice dialog for creating a first character: the user picks the boy or girl option,
 * then confirms with a submit button that reports a sex code to an OnCreateSpCharacterListener.
 * The choice is held in currentSelect and is preset from the UserProfile returned by
 * SettingsManagement.user() when one exists. setSelectedSex is the one place that updates both the
 * highlight views and the submit button's background. Cancelling the dialog is forwarded to the
 * listener's onCancel.
 */
package com.evneren.gugu.modules.spdiy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.transfer.UserProfile;

public class CreateFirstSpCharacterDialog extends Dialog implements View.OnClickListener {

    private OnCreateSpCharacterListener         listener;
    private ImageView                           boyIndicator;
    private ImageView                           boyImage;
    private ImageView                           girlIndicator;
    private ImageView                           girlImage;
    private View                                submitBtn;
    /**
     * -1 means nothing is picked, 0 the boy option and 1 the girl option; submit does nothing
     * while it is -1.
     */
    private int                                 currentSelect = -1;

    public CreateFirstSpCharacterDialog(@NonNull Context context) {
        super(context, R.style.base_dialog);
        setContentView(R.layout.dialog_create_first_sp_character);
        // Applied after setContentView so the window spans the full width and takes its height
        // from the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        boyIndicator    = (ImageView) findViewById(R.id.boy_indicator);
        boyImage        = (ImageView) findViewById(R.id.boy_image);
        girlIndicator   = (ImageView) findViewById(R.id.girl_indicator);
        girlImage       = (ImageView) findViewById(R.id.girl_image);
        submitBtn       = findViewById(R.id.submit_btn);

        UserProfile userProfile = SettingsManagement.user().getUserProfile();
        // Profile sex "1" preselects the boy option (index 0) and "0" the girl option (index 1); a
        // null profile or any other value leaves -1.
        if(userProfile != null){
            if("1".equals(userProfile.sex)){
                currentSelect = 0;
            }else if("0".equals(userProfile.sex)){
                currentSelect = 1;
            }
        }
        // Called even for -1 so the indicators and the submit background start out matching the
        // current choice.
        setSelectedSex(currentSelect);
        findViewById(R.id.boy_button).setOnClickListener(this);
        findViewById(R.id.girl_button).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener is read at cancel time, so it may be set after construction; with
                // none set the cancel is dropped.
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Clears both options before highlighting the chosen one, so switching from boy to girl never
     * leaves two highlighted; -1 highlights neither and gives submit its inactive background.
     */
    private void setSelectedSex(int index){
        boyIndicator.setVisibility(View.INVISIBLE);
        girlIndicator.setVisibility(View.INVISIBLE);
        ViewCompat.setBackground(boyImage, new ColorDrawable(Color.TRANSPARENT));
        ViewCompat.setBackground(girlImage, new ColorDrawable(Color.TRANSPARENT));

        if(index == 0){
            boyIndicator.setVisibility(View.VISIBLE);
            boyImage.setBackgroundResource(R.drawable.create_sex_bg);
        }else if(index == 1){
            girlIndicator.setVisibility(View.VISIBLE);
            girlImage.setBackgroundResource(R.drawable.create_sex_bg);

        }
        if(index != -1){
            submitBtn.setBackgroundResource(R.drawable.shape_circle_rect_fc6970);
        }else{
            submitBtn.setBackgroundResource(R.drawable.shape_circle_rect_f2f2f2);
        }
        currentSelect = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.boy_button:
                setSelectedSex(0);
                break;
            case R.id.girl_button:
                setSelectedSex(1);
                break;
            case R.id.submit_btn:
                // Maps the index back to the profile codes: index 0 reports sex 1 and index 1
                // reports sex 0, the reverse of the preselection. The dialog is not dismissed
                // here; it is passed to the listener.
                if(currentSelect == 0){
                    if(listener != null){
                        listener.onCreateCharacter(this, 1);
                    }
                }else if(currentSelect == 1){
                    if(listener != null){
                        listener.onCreateCharacter(this, 0);
                    }
                }
                break;
        }
    }

    public OnCreateSpCharacterListener getOnCreateSpCharacterListener() {
        return listener;
    }

    public void setOnCreateSpCharacterListener(OnCreateSpCharacterListener listener) {
        this.listener = listener;
    }

    /**
     * Receives a confirmed choice, with sex 1 for the boy option and 0 for the girl option, and
     * any cancellation.
     */
    public interface OnCreateSpCharacterListener{
        void onCreateCharacter(CreateFirstSpCharacterDialog dialog, int sex);
        void onCancel();
    }
}
