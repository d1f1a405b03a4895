/*
 * Base dialog for entering one file name, configured by bundle keys and completed by the
 * subclass's onConfirm. An input filter restricts the typed characters. A text watcher copies
 * every edit into value and toggles OK, while the show listener sets OK's first state. The
 * keyboard's Done action and the OK button both lead to onConfirm. A name is accepted only when
 * FileUtils.isValidFileName passes and the name is not in the optional list of names to reject.
 */
package eu.zaldarex.operator.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.utils.FileNameFilter;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.SimpleTextWatcher;
import eu.zaldarex.operator.utils.ValueUtils;

import java.util.ArrayList;

/**
 * This dialog takes the following parameters:
 * <ul>
 * <li>{@link #KEY_TITLE} - dialog title text; required.
 * <li>{@link #KEY_HINT} - hint for edit field; optional.
 * <li>{@link #KEY_VALUE} - value; optional.
 * <li>{@link #KEY_INVALID_FILENAMES} - list of existing filenames;
 * used for disabling OK button if value isn't unique; optional.
 * </ul>
 */
public abstract class FileNameDialog extends DialogFragment {
    /**
     * These keys are shared by the arguments and the saved state, so onCreate reads both bundles
     * the same way.
     */
    protected static String KEY_TITLE = "eu.zaldarex.operator.dialog.TITLE";
    protected static String KEY_VALUE = "eu.zaldarex.operator.dialog.VALUE";
    protected static String KEY_HINT = "eu.zaldarex.operator.dialog.HINT";
    protected static String KEY_INVALID_FILENAMES = "eu.zaldarex.operator.dialog.INVALID_FILENAMES";

    private String title;
    private String hint;
    /**
     * Current text of the edit field, kept in sync by FileNameTextWatcher and read by onConfirm
     * through getValue.
     */
    String value;
    private ArrayList<String> invalidFilenames;

    protected String getValue() {
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first, so a recreated dialog keeps the text typed so far rather than
        // the initial value.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (!args.containsKey(KEY_TITLE)) {
            throw new IllegalArgumentException("Title argument is missing");
        }
        title = args.getString(KEY_TITLE);
        hint = args.getString(KEY_HINT);
        value = args.getString(KEY_VALUE);
        invalidFilenames = args.getStringArrayList(KEY_INVALID_FILENAMES);
    }

    void updateOkButton(AlertDialog alertDialog, String value) {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isValidFilename(value));
    }

    /**
     * Example: with invalidFilenames ["a.txt"], "a.txt" is rejected and "b.txt" passes if
     * FileUtils accepts it; the list check is exact and case-sensitive.
     */
    boolean isValidFilename(String value) {
        if (!FileUtils.isValidFileName(value)) {
            return false;
        }
        if (invalidFilenames != null && invalidFilenames.contains(value)) {
            return false;
        }
        return true;
    }

    private SimpleTextWatcher textWatcher = new FileNameTextWatcher(this);

    private TextView.OnEditorActionListener editorActionListener = new FileNameEditorActionListener(this);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, new FileNameCancelListener(this));
        builder.setPositiveButton(android.R.string.ok, new FileNameOkListener(this));
        View view = getActivity().getLayoutInflater().inflate(R.layout.filename_dialog, null);
        EditText editText = (EditText) view.findViewById(R.id.value);
        editText.setHint(hint);
        editText.setFilters(new InputFilter[] {
                new FileNameFilter()
        });
        // The text is set before the watcher is attached because getDialog() is still null during
        // onCreateDialog, and the watcher casts and uses it.
        editText.setText(value);
        editText.addTextChangedListener(textWatcher);
        editText.setOnEditorActionListener(editorActionListener);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Buttons exist only after show, so OK's first state is set there.
        alertDialog.setOnShowListener(new FileNameShowListener(this));
        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, title);
        // A blank hint or value is left out, and onCreate then reads it as null.
        if (!ValueUtils.isBlank(hint)) {
            outState.putString(KEY_HINT, hint);
        }
        if (!ValueUtils.isBlank(value)) {
            outState.putString(KEY_VALUE, value);
        }
        if (invalidFilenames != null) {
            outState.putStringArrayList(KEY_INVALID_FILENAMES, invalidFilenames);
        }
    }

    protected abstract void onConfirm();
}
