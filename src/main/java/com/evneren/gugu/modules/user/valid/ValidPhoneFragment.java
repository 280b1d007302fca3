/*
 * First step of the phone flow. It reads a phone number, asks the server whether that number is
 * already bound, and if the number is allowed, requests a verification code and moves on through
 * PhoneValidActivity.showNextPage with the bound state. When the activity is binding the current
 * number, an already-bound number is turned into an error before any code is sent. Failures from
 * either request, including that rejection, end in one consumer that logs the error and shows it
 * as a toast.
 */
package com.evneren.gugu.modules.user.valid;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.ToastException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class ValidPhoneFragment extends BaseFragment {

    private EditText mPhoneEditText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_valid_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        mPhoneEditText = view.findViewById(R.id.editTextPhone);
        view.findViewById(R.id.btn_Finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = mPhoneEditText.getText().toString();
                sendVerifiedCode(phone);
            }
        });
    }

    //获取验证码
    private void sendVerifiedCode(final String phone) {
        // The keyboard is closed before validation, so it is hidden even when the input is
        // rejected.
        closeKeyboard(mPhoneEditText);
        // Only emptiness is checked here.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.hinttelphone);
            return;
        }
        // Without PhoneValidActivity there is no flag to read and no next page to show, so nothing
        // happens.
        if (!(getActivity() instanceof PhoneValidActivity)) {
            return;
        }
        final PhoneValidActivity phoneValidActivity = (PhoneValidActivity) getActivity();
        RepositoryProvider.providerUser().checkPhone(phone)
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(final Boolean isBind) {
                        // Raising an error here skips sendVerifiedCode entirely. Cases: not bound
                        // sends a code and passes false; bound while changing the number sends a
                        // code and passes true; bound in the current-number mode fails.
                        if (isBind && phoneValidActivity.isBindPhoneByCurrent()) {
                            return Observable.error(new ToastException(R.string.phone_has_register));
                        }
                        // The send result is mapped back to isBind so the subscriber still knows
                        // the bound state.
                        return RepositoryProvider.providerUser().sendVerifiedCode(phone).map(new Function<Object, Boolean>() {
                            @Override
                            public Boolean apply(Object voidApiResult) {
                                return isBind;
                            }
                        });
                    }
                })
                .compose(bindLoadingAndLife("", false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isBind) {
                        // Repeats the check from flatMap. showNextPage receives isBind, which
                        // decides whether the next page asks for a password.
                        if (isBind && phoneValidActivity.isBindPhoneByCurrent()) {
                            ToastUtils.show(R.string.phone_has_register);
                        } else {
                            phoneValidActivity.showNextPage(phone, isBind);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Also receives the ToastException raised for an already-registered
                        // number.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }
}
