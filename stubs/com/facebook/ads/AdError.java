/*
 * Stand-in for Facebook Audience Network's AdError: why an ad could not be had. The stand-in's
 * ads always load, so none is made; the type is part of the listeners the app implements.
 */
package com.facebook.ads;

public class AdError {
}
