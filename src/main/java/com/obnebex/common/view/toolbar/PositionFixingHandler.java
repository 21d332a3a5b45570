/*
 * Backs a dynamic SpinnerAdapter proxy. The constructor looks up getView once, and invoke compares
 * each intercepted method against it, so only getView with a negative position is rerouted before
 * reaching the wrapped adapter.
 */
package com.obnebex.common.view.toolbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler that clamps negative positions passed to getView to 0 and
 * forwards every other call to the wrapped adapter.
 */
class PositionFixingHandler implements InvocationHandler {
	
	protected SpinnerAdapter adapter;
	protected Method getViewMethod;

	protected PositionFixingHandler(SpinnerAdapter adapter) {
		this.adapter = adapter;
		try {
			// The handler cannot tell getView apart without this Method, so a lookup failure is
			// rethrown unchecked.
			this.getViewMethod = SpinnerAdapter.class.getMethod("getView", Integer.TYPE, View.class, ViewGroup.class);
		} catch( Exception e ) {
			throw new RuntimeException(e);
		}
	}

	protected View getViewClamped(int position, View convertView, ViewGroup parent) {
		if( position < 0 )
			position = 0;
		return adapter.getView(position, convertView, parent);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = null;
		try {
			// Example: getView(-1, v, p) goes to getViewClamped and returns adapter.getView(0, v,
			// p). Every other call, including getView with a position of 0 or more, is forwarded
			// unchanged.
			if (method.equals(this.getViewMethod) && ((Integer) args[0]).intValue() < 0)
				result = getViewClamped(((Integer) args[0]).intValue(), (View) args[1], (ViewGroup) args[2]);
			else
				result = method.invoke(this.adapter, args);
		} catch( InvocationTargetException e ) {
			// Unwraps reflective failures so callers of the proxy see the adapter's own exception
			// rather than InvocationTargetException.
			throw e.getTargetException();
		} catch( Exception e ) {
			throw new RuntimeException(e);
		}
		return result;
	}

}
