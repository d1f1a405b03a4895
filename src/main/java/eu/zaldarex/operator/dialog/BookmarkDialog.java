/*
 * Lets the user label a bookmark for a path, pick its colour from the FileTables palette, and add
 * it through OperatorActivity. The path and root location travel in the arguments, the root as
 * JSON, and are restored from saved state; without a root key, FileTables.rootDir is used.
 * createView builds one radio button per palette colour, kept in parallel lists of buttons and
 * values. Listeners in the same package use these lists and the label field to keep one colour
 * checked, tint the label, and enable OK only when the label is not blank and a colour is
 * selected.
 */
package eu.zaldarex.operator.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import eu.zaldarex.operator.FileTables;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.vfs.VFileLocation;

import java.util.ArrayList;

public class BookmarkDialog extends DialogFragment {
    VFileLocation root;
    String path;

    public static BookmarkDialog newInstance(VFileLocation tokenFileLocation, String path) {
        // A blank path is refused here, before any dialog exists.
        if (ValueUtils.isBlank(path)) {
            throw new IllegalArgumentException("Path can't be empty");
        }
        Bundle args = new Bundle();
        args.putString("eu.zaldarex.operator.KEY_PATH", path);
        args.putString("eu.zaldarex.operator.KEY_ROOT", ValueUtils.toJson(tokenFileLocation));
        BookmarkDialog dlg = new BookmarkDialog();
        dlg.setArguments(args);
        return dlg;
    }

    private AlertDialog alertDialog;
    EditText labelEditText;
    private LinearLayout colorPicker;
    /**
     * Parallel to colorButtons: index i holds the colour of button i.
     */
    private ArrayList<Integer> colorValues = new ArrayList<Integer>();
    ArrayList<RadioButton> colorButtons = new ArrayList<RadioButton>();

    private void addColorButton(int color) {
        RadioButton button = createColorButton(color);
        colorPicker.addView(button);
        colorButtons.add(button);
        colorValues.add(color);
    }

    void updateOkButton(CharSequence s) {
        // getSelectedColor returns 0 when no button is checked, so 0 counts as no colour.
        boolean hasColor = getSelectedColor() != 0;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(ValueUtils.isNotBlank(s) && hasColor);
    }

    private RadioButton createColorButton(int color) {
        Resources resources = getResources();
        // A mutated drawable gets its own colour, so tinting one button does not tint every user
        // of the shared drawable.
        GradientDrawable bg = ((GradientDrawable) resources.getDrawable(R.drawable.bg_color_picker)
                .getConstantState().newDrawable().mutate());
        bg.setColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.color_picker_width),
                resources.getDimensionPixelSize(R.dimen.color_picker_height)
        );
        // Each swatch gets the same margin on both sides.
        lp.leftMargin = lp.rightMargin = resources.getDimensionPixelSize(R.dimen.color_picker_margin);
        RadioButton button = new RadioButton(getActivity());
        button.setLayoutParams(lp);
        button.setBackgroundDrawable(bg);
        // The tinted shape is the background, and btn_color_picker is drawn as the button image
        // over it.
        button.setButtonDrawable(R.drawable.btn_color_picker);
        // The buttons sit in a plain LinearLayout, not a RadioGroup, so ColorClickListener
        // unchecks the others to keep one selected.
        button.setOnClickListener(colorClickListener);
        return button;
    }

    final void setLabelColor(int color) {
        // A fresh mutated copy is made on each call, so the label takes the picked colour without
        // changing the shared drawable.
        GradientDrawable bg = ((GradientDrawable) getResources().getDrawable(R.drawable.bg_bookmark_label)
                .getConstantState().newDrawable().mutate());
        bg.setColor(color);
        labelEditText.setBackgroundDrawable(bg);
    }

    private View.OnClickListener colorClickListener = new ColorClickListener(this);

    private TextView.OnEditorActionListener editorActionListener = new BookmarkEditorActionListener(this);

    /**
     * Clicking the enabled OK button runs BookmarkOkListener and the normal dismissal, exactly as
     * a tap would; false tells the caller that nothing happened.
     */
    final boolean tryConfirm() {
        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton.isEnabled()) {
            okButton.performClick();
            return true;
        }
        return false;
    }


    private View createView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.new_bookmark, null);
        colorPicker = ((LinearLayout) view.findViewById(R.id.color_picker));
        labelEditText = ((EditText) view.findViewById(R.id.label));
        // The label starts from ValueUtils.getNamePrefix(path), with the cursor placed at its end.
        labelEditText.setText(ValueUtils.getNamePrefix(path));
        labelEditText.setSelection(labelEditText.length());
        labelEditText.setOnEditorActionListener(editorActionListener);
        labelEditText.addTextChangedListener(new BookmarkTextWatcher(this));
        // The palette must not be empty: the first button is checked and its colour applied to the
        // label below.
        for (int color : FileTables.colors) {
            addColorButton(color);
        }
        colorButtons.get(0).setChecked(true);
        setLabelColor(colorValues.get(0));
        return view;
    }

    final int getSelectedColor() {
        // Linear scan that returns the colour at the first checked index, or 0 when none is
        // checked.
        for (int i = 0; i < colorButtons.size(); i++) {
            if (colorButtons.get(i).isChecked()) {
                return colorValues.get(i);
            }
        }
        return 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.new_bookmark_dialog_title);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new BookmarkOkListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(createView());
        alertDialog = builder.create();
        // OK can only be enabled or disabled after show, when AlertDialog has created its buttons.
        alertDialog.setOnShowListener(new BookmarkShowListener(this));
        return alertDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // BookmarkOkListener casts the host to OperatorActivity, so any other host is rejected.
        if (!(activity instanceof OperatorActivity)) {
            throw new IllegalArgumentException("This dialog can be created only from OperatorActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first, so a recreated dialog keeps its root and path; the path key
        // is required and the root key is optional.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (!args.containsKey("eu.zaldarex.operator.KEY_PATH")) {
            throw new IllegalArgumentException("Path argument is missing");
        }
        root = args.containsKey("eu.zaldarex.operator.KEY_ROOT")
                ? ValueUtils.fromJson(args.getString("eu.zaldarex.operator.KEY_ROOT"), VFileLocation.class)
                : FileTables.rootDir;
        path = args.getString("eu.zaldarex.operator.KEY_PATH");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("eu.zaldarex.operator.KEY_ROOT", ValueUtils.toJson(root));
        outState.putString("eu.zaldarex.operator.KEY_PATH", path);
    }

}
