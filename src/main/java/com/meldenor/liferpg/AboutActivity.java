/*
 * Shows the about screen without a window title and wires its single button to return to the main
 * screen.
 */
package com.meldenor.liferpg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class AboutActivity extends Activity {
		
	 public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    //убираем заголовок окна
		    requestWindowFeature(Window.FEATURE_NO_TITLE);    
		    //включаем экран about
		    setContentView(R.layout.about);
		    
		    Button toMain = (Button)findViewById(R.id.toMain); 
		    toMain.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mainActivity = new Intent(getApplicationContext(),MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the
					// front and finishes the activities above it, this one included, instead of
					// stacking a new copy.
					mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainActivity);
				}
			});
		    
		 }
}
