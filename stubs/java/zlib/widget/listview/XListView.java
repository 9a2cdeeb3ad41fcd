/*
 * Stands in for zlib.widget.listview.XListView, an outside pull-to-refresh / load-more ListView
 * that no registry serves. Only what the app uses: the three View constructors and
 * setPullRefreshEnable / setPullLoadEnable, which show or hide a hint in the header / footer row.
 * The list always has exactly one header row before the items (item clicks arrive at position + 1)
 * and one footer row after them, both built in code and of zero height while their hint is hidden.
 * The OnScrollListener set by the app is told data rows only: firstVisibleItem,
 * visibleItemCount and totalItemCount leave out the header and footer rows, and setSelection
 * takes a data row index, so an AlphabetIndexer over the items lines up with both.
 */
package zlib.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView
{
	private TextView mHeaderHint;
	private TextView mFooterHint;
	private OnScrollListener mScrollListener;

	public XListView(Context context)
	{
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context)
	{
		mHeaderHint = hint(context, "下拉刷新");
		addHeaderView(wrap(context, mHeaderHint));
		mFooterHint = hint(context, "查看更多");
		addFooterView(wrap(context, mFooterHint));
		super.setOnScrollListener(new OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if(mScrollListener != null)
					mScrollListener.onScrollStateChanged(view, scrollState);
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if(mScrollListener == null)
					return;
				int headers = getHeaderViewsCount();
				int items = Math.max(0, totalItemCount - headers - getFooterViewsCount());
				int from = Math.max(firstVisibleItem, headers);
				int to = Math.min(firstVisibleItem + visibleItemCount, headers + items);
				mScrollListener.onScroll(view, Math.min(Math.max(firstVisibleItem - headers, 0), items),
						Math.max(0, to - from), items);
			}
		});
	}

	private static TextView hint(Context context, String text)
	{
		TextView hint = new TextView(context);
		hint.setText(text);
		hint.setGravity(Gravity.CENTER);
		hint.setPadding(0, 20, 0, 20);
		hint.setVisibility(View.GONE);
		return hint;
	}

	// A hidden hint leaves its row zero pixels high, while the row itself stays in the list.
	private static View wrap(Context context, TextView hint)
	{
		LinearLayout row = new LinearLayout(context);
		row.addView(hint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	public void setPullRefreshEnable(boolean enable)
	{
		mHeaderHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable)
	{
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		mScrollListener = l;
	}

	@Override
	public void setSelection(int position)
	{
		super.setSelection(position + getHeaderViewsCount());
	}
}
