/*
 * Builds a rename dialog on top of FileNameDialog. newInstance checks its inputs and fills the
 * arguments Bundle with the title, the hint, the forbidden names, the old name as the starting
 * value, the JSON-encoded root and the source path. When the user confirms, onConfirm decodes
 * those arguments and asks the hosting OperatorActivity to start the rename with the entered
 * value. onAttach rejects any other host so that cast holds.
 */
package eu.zaldarex.operator.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.vfs.VFileLocation;

import java.util.ArrayList;

/**
 * Rename form of FileNameDialog. The arguments Bundle holds the root and the source path so that
 * onConfirm can start the rename, even after the fragment is recreated.
 */
public class RenameDialog extends FileNameDialog {

	private static final String KEY_ROOT_FILESYSTEM = "eu.zaldarex.operator.RenameDialog.root"; //$NON-NLS-1$
	private static final String KEY_FILENAME_TO_CHANGE = "eu.zaldarex.operator.RenameDialog.filename"; //$NON-NLS-1$

	/**
	 * "Rename" dialog factory method.
	 */
	public static RenameDialog newInstance(OperatorActivity context, VFileLocation root, String srcPath, String oldFileName, ArrayList<String> invalidFileNames) {
		// All checks run before any Bundle is built, so a caller never gets a half-configured
		// dialog; a null root throws NullPointerException, while a blank path or name throws
		// IllegalArgumentException.
		if (context == null) {
			throw new IllegalArgumentException("Context argument can't be null");
		}

		if (root == null) {
			throw new NullPointerException("root");
		}

		if (ValueUtils.isBlank(srcPath)) {
			throw new IllegalArgumentException("path");
		}

		if (ValueUtils.isBlank(oldFileName)) {
			throw new IllegalArgumentException("name");
		}

		Bundle args = new Bundle();

		// The old name fills the title placeholder and, through KEY_VALUE, pre-fills the input.
		// For example, "notes.txt" appears in the title and is already typed in the field.
		args.putString(KEY_TITLE, formatTitle(context, oldFileName));
		args.putString(KEY_HINT, context.getResources().getString(R.string.rename_hint));
		args.putStringArrayList(KEY_INVALID_FILENAMES, invalidFileNames);
		args.putString(KEY_VALUE, oldFileName);
		// The root is stored as JSON text and onConfirm turns it back with ValueUtils.fromJson, so
		// both sides must use the same VFileLocation mapping.
		args.putString(KEY_ROOT_FILESYSTEM, ValueUtils.toJson(root));
		args.putString(KEY_FILENAME_TO_CHANGE, srcPath);

		RenameDialog dlg = new RenameDialog();

		dlg.setArguments(args);

		return dlg;
	}

	private static String formatTitle(Context context, String oldFileName) {
		// The rename_dialog_title resource is used as a format pattern whose single argument is
		// oldFileName.
		return String.format(context.getResources().getString(R.string.rename_dialog_title), oldFileName);
	}

	@Override
	protected void onConfirm() {
		Bundle args = getArguments();
		String filesystem = args.getString(KEY_ROOT_FILESYSTEM);
		VFileLocation root = ValueUtils.fromJson(filesystem, VFileLocation.class);
		String srcPath = args.getString(KEY_FILENAME_TO_CHANGE);

		((OperatorActivity) getActivity()).startRenameTask(root, srcPath, getValue());
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		// Required because onConfirm casts getActivity() to OperatorActivity to start the rename.
		if (!(context instanceof OperatorActivity)) {
			throw new IllegalStateException("Hosting activity must be OperatorActivity"); //$NON-NLS-1$
		}
	}

}
