/*
 * Keeps one colour swatch checked in BookmarkDialog. A click unchecks every other button, then
 * tints the label and refreshes OK with the new selection.
 */
package eu.zaldarex.operator.dialog;

import android.view.View;
import android.widget.RadioButton;

class ColorClickListener implements View.OnClickListener {
    final BookmarkDialog owner;

    ColorClickListener(BookmarkDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        for (RadioButton button : owner.colorButtons) {
            // The clicked button stays checked, so getSelectedColor returns its colour next.
            if (button != v) {
                button.setChecked(false);
            }
        }
        owner.setLabelColor(owner.getSelectedColor());
        owner.updateOkButton(owner.labelEditText.getText());
    }
}
