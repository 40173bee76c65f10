/*
 * Contract for a view that can be asked to reload its content.
 */
package com.android.sensu.medical.base;

public interface IRefreshView {

	public void refresh();
	
}
