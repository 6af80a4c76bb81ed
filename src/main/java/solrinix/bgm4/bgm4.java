package solrinix.bgm4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class bgm4 extends Activity {
  private Handler hd;
  private final Runnable splash = new splashhandler();

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      // The title feature must be requested before setContentView, otherwise Android throws an
      // exception.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.load);
      hd = new Handler();
      // Show the splash screen for 600 milliseconds
      hd.postDelayed(splash, 600); 
  } 

  // Leaving the splash (Back, Home) cancels the jump; coming back starts the 600 ms again.
  @Override
  protected void onStop() {
      super.onStop();
      hd.removeCallbacks(splash);
  }

  @Override
  protected void onRestart() {
      super.onRestart();
      hd.postDelayed(splash, 600);
  }
  
  class splashhandler implements Runnable{ 
	public void run() {  
	// Runs on the main thread after the delay and hands off to bgm4_main.
	Intent intent = new Intent(bgm4.this, bgm4_main.class); //The first parameter is the current state of the class, and the next parameter is the class to jump to  
	bgm4.this.startActivity(intent); // Start   
	// Finishing removes the splash from the back stack, so Back never returns to it.
	bgm4.this.finish();  //End of current class   
	}  
	}  
  
}
