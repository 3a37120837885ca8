/*
 * Base for holders that keep their target only through a WeakReference, so the target can still be
 * garbage-collected, and that give subclasses a PanelCommandSender for sending requests.
 */
package com.zenrevo.welcome.panel.request;

import com.zenrevo.welcome.panel.command.PanelCommandSender;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class WeakReferenceHolder<T> {
	protected Reference<T> reference;
	protected PanelCommandSender requestSender = new PanelCommandSender();

	public void setReference(T reference) {
		this.reference = new WeakReference<>(reference);
	}

	public void clearReference() {
		if (reference != null) {
			reference.clear();
			reference = null;
		}
	}
}
