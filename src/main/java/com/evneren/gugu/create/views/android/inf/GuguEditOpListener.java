/*
 * Declares no methods, so implementing it adds no behaviour and only marks a type.
 */
package com.evneren.gugu.create.views.android.inf;

public interface GuguEditOpListener {
}
