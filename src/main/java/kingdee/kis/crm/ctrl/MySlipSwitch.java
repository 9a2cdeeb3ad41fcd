/*
 * An on/off switch drawn from three bitmaps decoded from the resource ids given to
 * setImageResource: the background for on, the background for off, and the cover, which sits at
 * the right end when on and at the left end when off. A tap toggles the state. setSwitchState only
 * stores the state; updateSwitchState also redraws, for a switch already on screen.
 */
package kingdee.kis.crm.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MySlipSwitch extends View
{
	private Bitmap switchOnBg;
	private Bitmap switchOffBg;
	private Bitmap slipBtn;
	private boolean isSwitchOn = false;

	public MySlipSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	public void setImageResource(int switchOnBgId, int switchOffBgId, int slipBtnId)
	{
		switchOnBg = BitmapFactory.decodeResource(getResources(), switchOnBgId);
		switchOffBg = BitmapFactory.decodeResource(getResources(), switchOffBgId);
		slipBtn = BitmapFactory.decodeResource(getResources(), slipBtnId);
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchState)
	{
		isSwitchOn = switchState;
	}

	public void updateSwitchState(boolean switchState)
	{
		isSwitchOn = switchState;
		invalidate();
	}

	public boolean getSwitchState()
	{
		return isSwitchOn;
	}

	@Override
	public boolean performClick()
	{
		isSwitchOn = !isSwitchOn;
		invalidate();
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if(switchOnBg == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			setMeasuredDimension(switchOnBg.getWidth(), switchOnBg.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(isSwitchOn ? switchOnBg : switchOffBg, 0, 0, null);
		float left = isSwitchOn ? switchOnBg.getWidth() - slipBtn.getWidth() : 0;
		canvas.drawBitmap(slipBtn, left, (switchOnBg.getHeight() - slipBtn.getHeight()) / 2, null);
	}
}
