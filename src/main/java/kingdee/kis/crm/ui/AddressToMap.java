/*
 * Hands the "address" extra to the device's map app as a geo: search (geo:0,0?q=<address>) and
 * finishes at once; it has no screen of its own. Without a map app nothing opens.
 */
package kingdee.kis.crm.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AddressToMap extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String address = getIntent().getStringExtra("address");
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
		}
		catch(ActivityNotFoundException e){}
		finish();
	}
}
