/*
 * Stand-in for Branch's BranchUniversalObject: a piece of content (its metadata) that a link
 * opens. getShortUrl makes the link, diradio://open?<metadata as query parameters> (the scheme
 * and host the app's SplashActivity opens), and showShareSheet shares it through an ordinary
 * ACTION_SEND chooser. Serializable, because the app stores it and passes it in an Intent.
 */
package io.branch.indexing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> metadata = new LinkedHashMap<String, String>();
	private String title;

	public BranchUniversalObject setTitle(String title) {
		this.title = title;
		return this;
	}

	public BranchUniversalObject addContentMetadata(String key, String value) {
		metadata.put(key, value);
		return this;
	}

	public HashMap<String, String> getMetadata() {
		return metadata;
	}

	public String getShortUrl(Context context, LinkProperties linkProperties) {
		Uri.Builder link = new Uri.Builder().scheme("diradio").authority("open");
		for (Map.Entry<String, String> entry : metadata.entrySet()) {
			link.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return link.build().toString();
	}

	public void showShareSheet(Activity activity, LinkProperties linkProperties) {
		String url = getShortUrl(activity, linkProperties);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
			send.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
		} else {
			send.putExtra(Intent.EXTRA_TEXT, url);
		}
		activity.startActivity(Intent.createChooser(send, title));
	}

	@Override
	public String toString() {
		return "BranchUniversalObject" + metadata;
	}
}
