/*
 * Progress panel with a bar, a percent line and an item-count line. setTotals stores the overall
 * total and the item count and sets the bar's max to 100. Each updateProgress call then sets the
 * bar from ActionHelper.percent and refreshes both lines. Both totals start at -1, so before
 * setTotals the percent line shows the calculating text and the count line is blank.
 */
package eu.zaldarex.operator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.utils.ActionHelper;

public class ProgressView extends RelativeLayout {

	private long total = -1;
	private int count = -1;

	private ProgressBar progressBar;
	private TextView primaryText;
	private TextView secondaryText;

	public ProgressView(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.progress_view, this);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		primaryText = (TextView) findViewById(R.id.primary_progress_text);
		secondaryText = (TextView) findViewById(R.id.secondary_progress_text);
	}

	private String formatCount(int current) {
		return count <= 0 ? "" : current + "/" + count;
	}

	private String formatPercent(long current) {
		return total <= 0 ? getResources().getString(R.string.calculating) : 
			ActionHelper.percent(current, total) + "%";
	}

	public void setTotals(long total, int count) {
		this.total = total;
		this.count = count;
		progressBar.setMax(100);
	}

	/**
	 * The count parameter is the current item number and shadows the field that holds the total
	 * count; with a field count of 5 and an argument of 2, the second line reads 2/5.
	 */
	public void updateProgress(long current, int count) {
		progressBar.setProgress(ActionHelper.percent(current, total));
		primaryText.setText(formatPercent(current));
		secondaryText.setText(formatCount(count));
	}

}
