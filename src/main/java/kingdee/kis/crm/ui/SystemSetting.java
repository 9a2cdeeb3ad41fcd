/*
 * Shows the system settings screen, whose only wired behaviour is closing itself: the return
 * button and the back key both finish the activity.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import kingdee.kis.crm.R;

public class SystemSetting extends Activity {
	private Button bt_sys_setting_return ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting);
		
		initiaViewObjects();
		setCommonListener();
	}
   private void initiaViewObjects()
   {
	   bt_sys_setting_return = (Button)findViewById(R.id.bt_sys_setting_return);
   }
   
   private void setCommonListener(){
	   bt_sys_setting_return.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	});
   }
   
   
	///////////////////拦截返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   boolean isUsed=false;
		  if( keyCode==KeyEvent.KEYCODE_BACK)
		  {
			 this.finish();
			  isUsed=true;
		  }
		
	    // Back is consumed here so the default handler never sees it; every other key falls
	    // through to the default handling.
	    return isUsed ? true: super.onKeyDown(keyCode, event);
	}
}
