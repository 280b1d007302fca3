/*
 * Serializable DIYCharacter subclass whose only change is reporting true from isSpdiy.
 */
package com.evneren.gugu.modules.spdiy.domain;

import com.evneren.gugu.modules.plan.model.DIYCharacter;

import java.io.Serializable;

public class SpDIYCharacter extends DIYCharacter implements Serializable {
    @Override
    public boolean isSpdiy() {
        return true;
    }
}
