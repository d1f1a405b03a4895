/*
 * Shows a cancelable alert dialog that asks the user to pick one of two cloud services, each
 * offered as an image button tagged with its Service value. onCreateDialog builds the dialog and
 * keeps it in the dialog field. A single ServiceClickListener handles both buttons: it dismisses
 * that dialog and reports the tag to the host activity. onAttach rejects any host activity that
 * does not implement ServiceChooserListener.
 */
package eu.zaldarex.operator.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import eu.zaldarex.operator.R;

public class CloudChooser extends DialogFragment {
    /**
     * Assigned in onCreateDialog and package-visible so ServiceClickListener can dismiss it; it
     * stays null until the dialog has been created.
     */
    AlertDialog dialog;

    public static enum Service {
        DRIVE, DROPBOX
    }

    /**
     * One listener instance serves both buttons; it tells them apart only by the Service stored in
     * the view tag.
     */
    private View.OnClickListener clickListener = new ServiceClickListener(this);

    /**
     * Each button gets weight 1 with wrap-content size, so the two buttons split the spare space
     * of the linear layout equally.
     */
    private ImageButton createServiceButton(LayoutInflater inflater, int resourceId, Service service) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

        // Inflated without a parent, so the layout params are set explicitly below instead of
        // coming from the XML.
        ImageButton imageButton = (ImageButton) inflater.inflate(R.layout.chooser_button, null);
        imageButton.setTag(service);
        imageButton.setImageResource(resourceId);
        imageButton.setLayoutParams(layoutParams);
        imageButton.setOnClickListener(clickListener);
        return imageButton;
    }

    public static CloudChooser newInstance() {
        return new CloudChooser();
    }

    private View createChooserView() {
        Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cloud_service_chooser, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.icon_layout);

        ImageButton driveButton = createServiceButton(inflater, R.drawable.ic_drive, Service.DRIVE);
        ImageButton dropboxButton = createServiceButton(inflater, R.drawable.ic_dropbox, Service.DROPBOX);

        layout.addView(driveButton);
        layout.addView(dropboxButton);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.cloud_chooser_title);
        builder.setView(createChooserView());
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking at attach time makes a wrong host fail at once, rather than with a
        // ClassCastException on the first button click.
        if (!(activity instanceof ServiceChooserListener))
            throw new IllegalArgumentException("Activity doesn't implement Listener interface");
    }
}
