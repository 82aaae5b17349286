/*
 * Stand-in for Millennial Media's MMException, thrown when an ad cannot be made.
 */
package com.millennialmedia;

public class MMException extends Exception {

	public MMException(String message) {
		super(message);
	}
}
