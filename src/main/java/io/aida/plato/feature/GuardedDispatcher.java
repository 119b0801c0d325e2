/*
 * Wraps a BaseFragment so that results passed to dispatch reach the subclass's onDispatch only
 * while that fragment reports itself attached. Results that arrive after it detaches are dropped.
 */
package io.aida.plato.feature;

import io.aida.plato.base.BaseFragment;

abstract public class GuardedDispatcher<T> {

	private final BaseFragment session;

	public GuardedDispatcher(BaseFragment session) {
		this.session = session;
		// A null session is rejected at construction, so every instance holds a fragment.
		if (this.session == null) {
			throw new IllegalStateException('R' + "equired value was null."
			.toString());
		}

	}

	public final BaseFragment getSession() {
		return this.session;
	}

	// Forwards the data only while the session is still attached
	final public void dispatch(boolean isOnline, T data) {
		BaseFragment s = this.session;
		if (s != null && s.isAttached()) {
			this.onDispatch(isOnline, data);
		}

	}

	abstract protected void onDispatch(boolean isOnline, T data);
}
