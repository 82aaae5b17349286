/*
 * Declares the one callback that receives an ad entry number on each refresh.
 */
package com.c19.diradio;

public interface AdsMediationAction
{
	public void adsRefresh(int number);
}
