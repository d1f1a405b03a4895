/*
 * Click handler shared by CloudChooser's buttons: it dismisses the dialog, reads the Service
 * stored as the clicked view's tag and passes it to the host activity.
 */
package eu.zaldarex.operator.fragment;

import android.view.View;

class ServiceClickListener implements View.OnClickListener {
    final CloudChooser chooser;

    ServiceClickListener(CloudChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(View v) {
        chooser.dialog.dismiss();
        CloudChooser.Service service = (CloudChooser.Service) v.getTag();
        ((ServiceChooserListener) chooser.getActivity()).onServiceSelected(service);
    }
}
