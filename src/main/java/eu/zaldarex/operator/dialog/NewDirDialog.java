/*
 * FileNameDialog that asks for a new directory name and, on confirm, has OperatorActivity start
 * creating it. newInstance checks its inputs, takes the title and hint from resources, and stores
 * the root location as JSON together with the parent directory. onConfirm joins the parent with
 * the entered name through PathUtils.join and passes the root and the joined path to
 * startNewDirTask.
 */
package eu.zaldarex.operator.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.vfs.VFileLocation;

import java.util.ArrayList;

public class NewDirDialog extends FileNameDialog {
    protected static String KEY_ROOT = "eu.zaldarex.operator.dialog.NewDirDialog.ROOT";
    protected static String KEY_DIR = "eu.zaldarex.operator.dialog.NewDirDialog.DIR";

    /**
     * Title and hint are resolved here with the given context, so the dialog carries plain
     * strings. invalidFileNames may be null, which turns off the duplicate check.
     */
    public static NewDirDialog newInstance(Context context, VFileLocation root, String dir, ArrayList<String> invalidFileNames) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (root == null) {
            throw new NullPointerException("root");
        }
        if (ValueUtils.isBlank(dir)) {
            throw new IllegalArgumentException("dir");
        }
        Bundle args = new Bundle();
        Resources res = context.getResources();
        args.putString(KEY_TITLE, res.getString(R.string.new_directory_title));
        args.putString(KEY_HINT, res.getString(R.string.new_dir_hint));
        args.putStringArrayList(KEY_INVALID_FILENAMES, invalidFileNames);
        args.putString(KEY_ROOT, ValueUtils.toJson(root));
        args.putString(KEY_DIR, dir);
        NewDirDialog dialog = new NewDirDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onConfirm() {
        // Root and parent are read from the creation arguments, which the fragment keeps across
        // recreation; only FileNameDialog's own keys go into saved state.
        Bundle args = getArguments();
        VFileLocation root = ValueUtils.fromJson(args.getString(KEY_ROOT), VFileLocation.class);
        String newDir = PathUtils.join(args.getString(KEY_DIR), getValue());
        ((OperatorActivity) getActivity()).startNewDirTask(root, newDir);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OperatorActivity)) {
            throw new IllegalStateException("Host activity must be OperatorActivity");
        }
    }
}
