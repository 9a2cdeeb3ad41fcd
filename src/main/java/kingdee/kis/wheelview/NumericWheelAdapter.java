/*
 * The numbers from min to max, both included, as wheel items; index 0 is min.
 */
package kingdee.kis.wheelview;

public class NumericWheelAdapter
{
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount()
	{
		return maxValue - minValue + 1;
	}

	public String getItem(int index)
	{
		return String.valueOf(minValue + index);
	}
}
