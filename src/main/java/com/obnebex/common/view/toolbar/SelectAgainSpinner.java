package com.obnebex.common.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Spinner that notifies its listener again when the current item is laid out
 * as selected once more, and that accepts
 * {@link AdapterView#INVALID_POSITION} to clear the selection.
 */
public class SelectAgainSpinner extends Spinner {

	/**
	 * The Spinner only ever sees this proxy; the caller's adapter sits behind it.
	 */
	private SpinnerAdapter _wrappedAdapter;
	/**
	 * Starts at 0, so a layout that finds position 0 selected already notifies the listener.
	 */
	private int _lastSelectedPosition = 0;
	
	public SelectAgainSpinner(Context context) {
		super(context);
	}

	public SelectAgainSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectAgainSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Wraps the adapter in a proxy that clamps negative positions passed to getView.
	 */
	protected SpinnerAdapter wrapAdapter(SpinnerAdapter adapter) {
		// The proxy implements only SpinnerAdapter, so instanceof checks for other interfaces of
		// the wrapped adapter fail on it. A null adapter throws here.
		return (SpinnerAdapter) Proxy.newProxyInstance(adapter.getClass().getClassLoader(), new Class[] {
			SpinnerAdapter.class }, new PositionFixingHandler(adapter));
	}

	/**
	 * Spinner does not report a repeated choice of the same item. This calls the listener whenever
	 * the selection equals the one recorded at the last unchanged layout, and does so before super
	 * lays out.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// fire the listener when needed
		if( _lastSelectedPosition == getSelectedItemPosition() && getOnItemSelectedListener() != null )
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), getSelectedItemPosition(), getSelectedItemId());
		
		// update last selected position when needed
		if( ! changed ) {
			_lastSelectedPosition = getSelectedItemPosition();
		}
		
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		this._wrappedAdapter = wrapAdapter(adapter);
		super.setAdapter(this._wrappedAdapter);
		// clear the initial selection through AdapterView's hidden setters
		try {
			// Must run after super.setAdapter, which selects position 0 for a non-empty adapter.
			// Both fields are reset so nothing starts selected, and the proxy turns the resulting
			// getView(-1) into getView(0).
			Method method = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
			method.setAccessible(true);
			method.invoke(this, AdapterView.INVALID_POSITION);
			method = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
			method.setAccessible(true);
			method.invoke(this, AdapterView.INVALID_POSITION);
		}
		catch( Exception e ) {
			// The adapter is already installed when this throws.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setSelection(int position) {
		// INVALID_POSITION (-1) is written into the hidden fields directly instead of going
		// through super.
		if( position == AdapterView.INVALID_POSITION ) {
			try {
				Method method = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
				method.setAccessible(true);
				method.invoke(this, position);
				method = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
				method.setAccessible(true);
				method.invoke(this, position);
			}
			catch( Exception e ) {
				throw new RuntimeException(e);
			}
		}
		else
			super.setSelection(position);
	}
}
