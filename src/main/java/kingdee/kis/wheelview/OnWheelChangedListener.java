/*
 * Told by a WheelView each time its current item changes, with the old and the new index.
 */
package kingdee.kis.wheelview;

public interface OnWheelChangedListener
{
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
