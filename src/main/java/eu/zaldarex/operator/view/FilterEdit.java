/*
 * Text field with a clear button for typing a filter string. Each text change goes to
 * FilterTextWatcher, which shows the clear button only while there is text and passes the text on
 * to the listener, if one is set. The clear button empties the field, and that change follows the
 * same path. listener and editText are package-private so these helper classes can reach them.
 */
package eu.zaldarex.operator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import eu.zaldarex.operator.R;

public class FilterEdit extends LinearLayout {

	FilterListener listener;
	EditText editText;
	private ImageButton clearButton;

	public FilterEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	final void updateClearButton() {
		int visibility = editText.length() > 0 ? View.VISIBLE : View.GONE;
		clearButton.setVisibility(visibility);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.filter_edit, this);

		editText = (EditText) v.findViewById(R.id.edit_text);
		clearButton = (ImageButton) v.findViewById(R.id.clear_btn);
		clearButton.setOnClickListener(new ClearClickListener(this));
		editText.addTextChangedListener(new FilterTextWatcher(this));
		
		// Matches the button to the field's initial text before any change event arrives.
		updateClearButton();
	}

	public void setListener(FilterListener listener) {
		this.listener = listener;
	}

	public void setText(String text) {
		editText.setText(text);
	}

}
