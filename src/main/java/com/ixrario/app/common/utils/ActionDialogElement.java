/*
 * Holds an immutable pairing of a label with an action that receives a DialogInterface. Both are
 * set once in the constructor and only read afterwards.
 */
package com.ixrario.app.common.utils;

import android.content.DialogInterface;

import rx.functions.Action1;

public class ActionDialogElement {
	private final String label;
	private final Action1<DialogInterface> action;

	public Action1<DialogInterface> getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public ActionDialogElement(String label, Action1<DialogInterface> action) {
		this.label = label;
		this.action = action;
	}
}
