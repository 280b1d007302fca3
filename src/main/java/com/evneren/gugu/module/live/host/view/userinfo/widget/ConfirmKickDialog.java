/*
 * A frameless dialog that asks the user to confirm a kick. showDialog creates the fragment, puts
 * the callback straight into a field and shows it under the "confirm_kick" tag. The right button
 * only dismisses the dialog. Both click streams are bound to the fragment lifecycle, so they stop
 * emitting once the view is torn down.
 */
package com.evneren.gugu.module.live.host.view.userinfo.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ConfirmKickDialog extends BaseDialogFragment {

    private ActionCallback mCallback;

    public interface ActionCallback {
        void onKick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.dialog);
    }

    public static void showDialog(FragmentManager manager, ActionCallback callback) {
        ConfirmKickDialog dialog = new ConfirmKickDialog();
        // The callback is held only in this field and is not put in the arguments, so a fragment
        // the system recreates has a null mCallback. The null check before onKick covers that
        // case, and the dialog then just closes.
        dialog.mCallback = callback;
        dialog.show(manager, "confirm_kick");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout params are not resolved
        // against any container.
        return inflater.inflate(R.layout.dialog_confirm_kick, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The right button is the cancel path: it never touches mCallback.
        RxView.clicks((TextView) view.findViewById(R.id.btn_right))
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> dismiss());

        RxView.clicks((TextView) view.findViewById(R.id.btn_left))
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The left button confirms: it calls onKick first when a callback is set, then
                    // dismisses.
                    if (mCallback != null) {
                        mCallback.onKick();
                    }
                    dismiss();
                });
    }
}
