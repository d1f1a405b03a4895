package eu.zaldarex.operator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zaldarex.operator.R;

/**
 * A screen that should be shown when an error has occurred.
 * 
 */
public class ErrorScreen extends LinearLayout {

	private TextView titleText;
	private TextView codeText;
	private ImageView iconImage;

	/**
	 * Creates a new error screen.
	 * 
	 * @param context
	 *            The Android context.
	 * @param attrs
	 *            The attribute set.
	 */
	public ErrorScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout's views to this LinearLayout, so the
		// lookups below can find them.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.error_screen, this);

		// These lookups must come after inflate(); before it the ids are absent and the fields
		// would stay null.
		codeText = (TextView) findViewById(R.id.error_code);
		titleText = (TextView) findViewById(R.id.error_title);
		iconImage = (ImageView) findViewById(R.id.error_icon);
	}

	/**
	 * Sets the error details. Should be a short, to-the-point text.
	 * 
	 * @param details
	 *            The error details.
	 */
	public void setDetails(String details) {
		codeText.setText(details);
	}

	/**
	 * Changes the displayed icon.
	 * 
	 * @param icon
	 *            The image resource of the icon.
	 */
	public void setIcon(int icon) {
		iconImage.setImageResource(icon);
	}

	/**
	 * Sets the error title.
	 * 
	 * @param title
	 *            The error title.
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}

}
