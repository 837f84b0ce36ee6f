/*
 * Shows a ProgressDialog inside a DialogFragment. The builder collects title, message and request
 * code in a Bundle, show attaches it as the fragment's arguments, and onCreateDialog reads title
 * and message back. The fragment is added under the tag "progress", which LoginActivityTest looks
 * up to see whether the dialog is present.
 */
package com.garralin.xhcim.view.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 进度对话框: 标题, 消息和转圈
 */
public class ProgressDialogFragment extends DialogFragment {

	/**
	 * The Context is not kept; only the FragmentManager is used.
	 */
	public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new ProgressDialogBuilder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// Reading from the arguments lets the dialog be rebuilt after Android recreates the
		// fragment.
		dialog.setTitle(getArguments().getString("title"));
		dialog.setMessage(getArguments().getString("message"));
		return dialog;
	}

	public static class ProgressDialogBuilder {
		private final FragmentManager fragmentManager;
		private final Bundle args = new Bundle();

		ProgressDialogBuilder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public ProgressDialogBuilder setTitle(String title) {
			args.putString("title", title);
			return this;
		}

		public ProgressDialogBuilder setMessage(String message) {
			args.putString("message", message);
			return this;
		}

		public ProgressDialogBuilder setRequestCode(int requestCode) {
			args.putInt("requestCode", requestCode);
			return this;
		}

		/**
		 * Each call creates a new fragment that shares this builder's Bundle.
		 */
		public DialogFragment show() {
			ProgressDialogFragment fragment = new ProgressDialogFragment();
			fragment.setArguments(args);
			fragment.show(fragmentManager, "progress");
			return fragment;
		}
	}
}
