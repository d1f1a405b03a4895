package eu.zaldarex.operator.view;

/**
 * Implementations must provide all three callbacks, as none has a default.
 */
public interface OnPageChangeListener {

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	public void onPageSelected(int position);

	/**
	 * Called when the scroll state changes.
	 * 
	 * @param state
	 *            The new scroll state
	 */
	public void onPageScrollStateChanged(int state);
}
