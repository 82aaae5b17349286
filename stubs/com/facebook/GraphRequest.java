/*
 * Stand-in for the Facebook SDK's GraphRequest, only the "me" request. It answers from the
 * account the access token belongs to: of the fields asked for in the "fields" parameter it
 * gives those the account has (id and name). The answer is delivered on the main looper, as the SDK's executeAsync does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject object = null;
				String error = null;
				try {
					object = me();
				} catch (JSONException e) {
					error = e.getMessage();
				}
				if (callback != null) {
					callback.onCompleted(object, new GraphResponse(object, error));
				}
			}
		});
	}

	private JSONObject me() throws JSONException {
		String fields = parameters.getString("fields");
		JSONObject object = new JSONObject();
		for (String field : fields.split(",")) {
			field = field.trim();
			if (field.equals("id") && accessToken.getUserId() != null) {
				object.put("id", accessToken.getUserId());
			} else if (field.equals("name") && accessToken.userName != null) {
				object.put("name", accessToken.userName);
			}
		}
		return object;
	}
}
