/*
 * Declares what implementers give the character editing pages: the character drawable as an
 * Observable or a captured instance, fragment navigation, Intent setup, the shared
 * EditSpCharacterModel and going back.
 */
package com.evneren.gugu.modules.spdiy.controllers;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.spdiy.models.EditSpCharacterModel;

import io.reactivex.Observable;

public interface IEditSpCharacterController {
    Observable<CharacterDrawable> getCharacterDrawable();
    CharacterDrawable getCaptureCharacterDrawable();
    void gotoPage(Class<? extends Fragment> pageClass, boolean addToBackStack);
    void init(Intent intent);
    EditSpCharacterModel getEditSpCharacterModel();
    void goBack();
}
