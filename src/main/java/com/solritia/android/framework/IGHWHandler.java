/*
 * The base class for handlers that Commander stores by identify. identify can be set only once,
 * and later calls are ignored. clone returns a shallow copy, and newInstance creates a fresh
 * object through the no-argument constructor, returning null when that fails.
 */
package com.solritia.android.framework;

public abstract class IGHWHandler implements Cloneable {
	protected String identify = null;

	public abstract boolean renewable();

	public Object clone() {
		IGHWHandler o = null;
		try {
			o = (IGHWHandler) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return o;
	}

	public abstract boolean reload();

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identifier) {
		if (identify != null)
			return;

		identify = identifier;
	}

	public Object newInstance() {
		Object o = null;
		try {
			o = getClass().newInstance();
		} catch (IllegalAccessException | InstantiationException e) {
		}

		return o;
	}
}
