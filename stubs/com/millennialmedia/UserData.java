/*
 * Stand-in for Millennial Media's UserData: facts about the user handed to MMSDK.setUserData. The
 * stand-in's ads are the same for everyone, so the facts are not kept.
 */
package com.millennialmedia;

public class UserData {

	public enum Gender {
		MALE
	}

	public UserData setAge(int age) {
		return this;
	}

	public UserData setGender(Gender gender) {
		return this;
	}
}
