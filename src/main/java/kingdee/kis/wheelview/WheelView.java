/*
 * Shows three rows of its adapter's items: the current one in the middle with the label after it,
 * its neighbours above and below. Dragging up or down by a row's height, or tapping above or below
 * the middle row, moves one item; a cyclic wheel wraps around its ends. setCurrentItem stores the
 * new index before telling the listeners, so they can read it back. When a shorter adapter replaces
 * the current one, an index past its end moves to its last item.
 */
package kingdee.kis.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View
{
	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label = "";
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastTouchY;
	private boolean moved;

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter)
	{
		this.adapter = adapter;
		if(currentItem >= adapter.getItemsCount())
			currentItem = adapter.getItemsCount() - 1;
		invalidate();
	}

	public void setCyclic(boolean isCyclic)
	{
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label)
	{
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	public void setCurrentItem(int index)
	{
		int count = adapter.getItemsCount();
		if(isCyclic)
			index = (index % count + count) % count;
		else
			index = Math.max(0, Math.min(index, count - 1));
		if(index != currentItem)
		{
			int old = currentItem;
			currentItem = index;
			for(OnWheelChangedListener listener : changingListeners)
				listener.onChanged(this, old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	private int rowHeight()
	{
		return (int) (paint.getFontSpacing() * 1.5f);
	}

	// The text of the item at index, or null above the first and below the last of a wheel that
	// does not wrap.
	private String itemText(int index)
	{
		int count = adapter.getItemsCount();
		if(isCyclic)
			index = (index % count + count) % count;
		else if(index < 0 || index >= count)
			return null;
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = (int) paint.measureText("0000" + label) + rowHeight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(rowHeight() * 3, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(getBackground() == null)
			canvas.drawColor(Color.WHITE);
		if(adapter == null)
			return;
		int row = rowHeight();
		int top = (getHeight() - row * 3) / 2;
		paint.setColor(0xFFD6E4F5);
		canvas.drawRect(0, top + row, getWidth(), top + row * 2, paint);
		for(int i = -1; i <= 1; i++)
		{
			String text = itemText(currentItem + i);
			if(text == null)
				continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			float baseline = top + row * (i + 1) + (row - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(i == 0 ? text + label : text, getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				moved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int steps = (int) ((lastTouchY - event.getY()) / rowHeight());
				if(steps != 0)
				{
					moved = true;
					lastTouchY -= steps * rowHeight();
					setCurrentItem(currentItem + steps);
				}
				break;
			case MotionEvent.ACTION_UP:
				if(!moved)
				{
					if(event.getY() < getHeight() / 3)
						setCurrentItem(currentItem - 1);
					else if(event.getY() > getHeight() * 2 / 3)
						setCurrentItem(currentItem + 1);
				}
				break;
		}
		return true;
	}
}
