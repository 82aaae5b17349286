/*
 * Stand-in for Branch's Branch. initSession resolves the link the app was opened with (the Uri
 * it is given) into a BranchUniversalObject whose metadata are the link's query parameters, with
 * the link itself as its id "~id", as the SDK names each link; a link without any gives no
 * object, as an unknown link does. The result is reported on the main looper, as the SDK reports
 * it later.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {

	public interface BranchUniversalReferralInitListener {
		void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
	}

	private static Branch instance;

	private Branch() {
	}

	public static synchronized Branch getAutoInstance(Context context) {
		if (instance == null) {
			instance = new Branch();
		}
		return instance;
	}

	public static synchronized Branch getInstance() {
		return instance;
	}

	public static Branch getInstance(Context context) {
		return getAutoInstance(context);
	}

	public boolean initSession(final BranchUniversalReferralInitListener callback, final Uri data, Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BranchUniversalObject object = null;
				LinkProperties linkProperties = null;
				if (data != null && data.isHierarchical() && !data.getQueryParameterNames().isEmpty()) {
					object = new BranchUniversalObject();
					for (String name : data.getQueryParameterNames()) {
						object.addContentMetadata(name, data.getQueryParameter(name));
					}
					object.addContentMetadata("~id", data.toString());
					linkProperties = new LinkProperties();
				}
				if (callback != null) {
					callback.onInitFinished(object, linkProperties, null);
				}
			}
		});
		return true;
	}
}
