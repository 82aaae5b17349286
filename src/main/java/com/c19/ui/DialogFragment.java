package com.c19.ui;

import android.os.Bundle;
import android.view.View;

// Shows the dialog a Dialog.Builder describes. Its positive and negative actions are passed to
// the builder's onPositiveActionClicked and onNegativeActionClicked with this fragment.

public class DialogFragment extends android.support.v4.app.DialogFragment {

	private Dialog.Builder mBuilder;

	public static DialogFragment newInstance(Dialog.Builder builder) {
		DialogFragment fragment = new DialogFragment();
		fragment.mBuilder = builder;
		return fragment;
	}

	/**
	 * The builder is not saved with the fragment, so a fragment recreated by the framework shows
	 * a plain dialog.
	 */
	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mBuilder == null) {
			return super.onCreateDialog(savedInstanceState);
		}
		Dialog dialog = mBuilder.build(getActivity());
		dialog.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBuilder.onPositiveActionClicked(DialogFragment.this);
			}
		});
		dialog.negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBuilder.onNegativeActionClicked(DialogFragment.this);
			}
		});
		return dialog;
	}
}
