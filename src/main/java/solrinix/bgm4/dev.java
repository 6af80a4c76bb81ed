/*
 * Shows the dev layout in an activity without a title bar and has no other behavior.
 */
package solrinix.bgm4;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class dev extends Activity{
	  /** Called when the activity is first created. */
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	      // Must come before setContentView, because window features cannot be requested once
	      // content is added.
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.dev);
	  } 
}
