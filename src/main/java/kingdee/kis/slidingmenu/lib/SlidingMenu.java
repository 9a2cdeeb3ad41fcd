/*
 * Holds the left menu and the centre content. The centre covers the whole view; when the menu is
 * shown the centre moves right by the menu's width (four fifths of the view) and the menu appears
 * beside it. showLeftView toggles the menu. A call made before the view has been laid out (Main's
 * first CustomerList asks while the screen is still being built) or before the previous toggle
 * has settled (a new CustomerList asks again while it is created right after a menu choice closed
 * the menu) is ignored, so the section just chosen stays showing.
 */
package kingdee.kis.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup
{
	private View mLeftView;
	private View mCenterView;
	private boolean mLeftShowing = false;
	private boolean mSettling = false;

	public SlidingMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setLeftView(View view)
	{
		mLeftView = view;
		// Hidden while the centre covers it, so touches on the centre never reach the menu.
		mLeftView.setVisibility(View.INVISIBLE);
		addView(mLeftView, 0);
	}

	public void setCenterView(View view)
	{
		mCenterView = view;
		addView(mCenterView);
	}

	public void showLeftView()
	{
		if(getWidth() == 0 || mSettling)
			return;
		mLeftShowing = !mLeftShowing;
		mLeftView.setVisibility(mLeftShowing ? View.VISIBLE : View.INVISIBLE);
		// Work already queued (such as the fragment transaction of a menu choice) runs before this.
		mSettling = true;
		post(new Runnable()
		{
			public void run()
			{
				mSettling = false;
			}
		});
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mLeftView.measure(MeasureSpec.makeMeasureSpec(width * 4 / 5, MeasureSpec.EXACTLY), heightSpec);
		mCenterView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;
		mLeftView.layout(0, 0, width * 4 / 5, height);
		int left = mLeftShowing ? width * 4 / 5 : 0;
		mCenterView.layout(left, 0, left + width, height);
	}
}
