/*
 * Callback that CloudChooser's host activity must implement to receive the service the user
 * picked.
 */
package eu.zaldarex.operator.fragment;

public interface ServiceChooserListener {
    void onServiceSelected(CloudChooser.Service service);
}
