/*
 * Opens a dialog for editing one text value, with every detail supplied by an
 * IEditDialogController: the title, hint, starting text, maximum length and what the OK button
 * does. show stores the controller before the dialog is added. onCreateView builds the field with
 * a length cap and a counter. onActivityCreated then fills in the text and wires OK, which closes
 * the dialog only when the controller reports the click as handled.
 */
package com.evneren.gugu.modules.channel.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.modules.channel.controllers.AbsEditDialogController;
import com.evneren.gugu.modules.channel.interfaces.IEditDialogController;

public class EditIntroductionDialog extends BaseDialogFragment {

    private TextView tvTitle;
    private TextView tvTextCount;
    private EditText etContent;
    private TextView tvBtnOK;

    private int maxTextCount;
    /**
     * This is set only through show(manager, controller). onCreateView and onActivityCreated
     * dereference it, so a dialog the system rebuilds without it closes in onCreate.
     */
    private IEditDialogController controller;

    /**
     * Makes a new instance on each call and shows it with an empty tag.
     */
    public static void openDialog(FragmentManager manager, AbsEditDialogController controller){
        EditIntroductionDialog introductionDialog = new EditIntroductionDialog();
        introductionDialog.show(manager,controller);
    }

    public void show(FragmentManager manager, IEditDialogController controller){
        this.controller = controller;
        // The controller must be set before super.show, since the lifecycle methods that read it
        // run after the fragment is added.
        super.show(manager,"");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt after a rotation or a restored process, the dialog has no controller and
        // nothing to edit. The removal runs before any view is made.
        if (controller == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_edit_intorduction, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTextCount = (TextView) view.findViewById(R.id.tv_text_count);
        tvBtnOK = (TextView) view.findViewById(R.id.tv_ok);
        etContent = (EditText) view.findViewById(R.id.et_content);
        // The controller's maximum both caps the field through LengthFilter and is the second
        // number in the counter.
        maxTextCount = controller.getMaxCount();
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextCount)});
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = s.length();
                tvTextCount.setText(getString(R.string.preview_image_count,count, maxTextCount));
                // The counter turns red only at exactly the maximum; the filter keeps the length
                // from going above it.
                if(count == maxTextCount){
                    tvTextCount.setTextColor(getResources().getColor(R.color.color_fc6970));
                }else{
                    tvTextCount.setTextColor(getResources().getColor(R.color.color_999999));
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String text = controller.getPreText();
        tvTitle.setText(controller.getDialogTitleRes());
        if(!TextUtils.isEmpty(text)){
            int textCount = text.length();
            // A longer starting text is cut to its first maxTextCount characters; for example, 120
            // characters with a maximum of 100 keeps the first 100. Null or empty text goes
            // straight to setText.
            if(textCount > maxTextCount){
                text = text.substring(0 ,maxTextCount);
            }
        }
        etContent.setHint(controller.getHintText());
        etContent.setText(text);
        etContent.setSelection(etContent.length());

        tvBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller gets the field and this dialog. The dialog closes only when the
                // controller returns true, so a false return leaves it open.
                boolean isHandle = controller.onClickOkBtn(etContent, EditIntroductionDialog.this);
                if(isHandle){
                    dismiss();
                }
            }
        });
    }

}
