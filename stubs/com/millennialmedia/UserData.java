/*
 * Stand-in for Millennial Media's UserData: facts about the user handed to MMSDK.setUserData.
 */
package com.millennialmedia;

public class UserData {

	public enum Gender {
		MALE
	}

	private int age;
	private Gender gender;

	public UserData setAge(int age) {
		this.age = age;
		return this;
	}

	public UserData setGender(Gender gender) {
		this.gender = gender;
		return this;
	}
}
