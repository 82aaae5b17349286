/*
 * Carries one push notification as serializable data. The constructor fills the action id, request
 * code, title, message and body, and each field has a getter and setter.
 */
package com.c19.diradio.serialize;

import java.io.Serializable;

public class PushMessage implements Serializable {

	private static final long serialVersionUID = 9030766477943039530L;
	private int mRequestCode;
	private String mActionId;
	private String mMessage;
	private String mBody;

	public String getmBody() {
		return mBody;
	}

	public void setmBody(String mBody) {
		this.mBody = mBody;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public void setRequestCode(int mRequestCode) {
		this.mRequestCode = mRequestCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * Declared below its accessors, but it is an ordinary field and is filled by the constructor.
	 */
	private String mTitle;


	/**
	 * Argument order differs from field order: the title comes before the message and the body.
	 */
	public PushMessage(String aActionId, int aReqCode, String aTitle, String aMessage, String aBody) {
		mActionId = aActionId;
		mRequestCode = aReqCode;
		mMessage=aMessage;
		mBody = aBody;
		mTitle = aTitle;

	}

	public String getActionId() {
		return mActionId;
	}

	public void setActionId(String mActionId) {
		this.mActionId = mActionId;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}
}
