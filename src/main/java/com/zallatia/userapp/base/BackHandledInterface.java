/*
 * Lets a host record one BackHandledFragment that gets the first chance at each back press.
 */
package com.zallatia.userapp.base;

public interface BackHandledInterface {
	public void setSelectedFragment(BackHandledFragment selectedFragment);
}
