/*
 * Subclasses XListView and turns off both pull-up load-more and pull-down refresh in every
 * constructor, leaving XListView's other behaviour unchanged.
 */
package kingdee.kis.crm.ctrl;

import android.content.Context;
import android.util.AttributeSet;

import zlib.widget.listview.XListView;

/**xlist,没有上拉加载更多和下拉刷新 */
public class MyListView extends XListView {

	public MyListView(Context c) {
		super(c);
		SetEn();
	}

	public MyListView(Context c, AttributeSet attrs) {
		super(c, attrs);
		SetEn();
	}

	public MyListView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		SetEn();
	}
	
	private void SetEn()
	{
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
	}
}
