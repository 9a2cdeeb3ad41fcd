/*
 * A read-only cursor over the rows of a PhoneContactsListViewAdapter, for an AlphabetIndexer:
 * one row per adapter item, column 0 "_id" is the row's position and column 1 "sortkey" is the
 * item's sort key ("#" or "A" to "Z"; "#" when the item has none).
 */
package kingdee.kis.crm.entity;

import android.database.AbstractCursor;

import kingdee.kis.crm.adapter.PhoneContactsListViewAdapter;

public class IndexCursor extends AbstractCursor
{
	private PhoneContactsListViewAdapter adapter;

	public IndexCursor(PhoneContactsListViewAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public int getCount()
	{
		return adapter.getCount();
	}

	@Override
	public String[] getColumnNames()
	{
		return new String[] { "_id", "sortkey" };
	}

	@Override
	public String getString(int column)
	{
		if(column == 0)
			return String.valueOf(getPosition());
		PhoneContactItemCommon item = (PhoneContactItemCommon) adapter.getItem(getPosition());
		if(item == null || item.getSortKey() == null)
			return "#";
		return item.getSortKey();
	}

	@Override
	public short getShort(int column)
	{
		return (short) getLong(column);
	}

	@Override
	public int getInt(int column)
	{
		return (int) getLong(column);
	}

	@Override
	public long getLong(int column)
	{
		return column == 0 ? getPosition() : 0;
	}

	@Override
	public float getFloat(int column)
	{
		return getLong(column);
	}

	@Override
	public double getDouble(int column)
	{
		return getLong(column);
	}

	@Override
	public boolean isNull(int column)
	{
		return false;
	}
}
