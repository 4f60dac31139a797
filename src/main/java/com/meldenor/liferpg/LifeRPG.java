/*
 * Application subclass that starts ACRA crash reporting in onCreate, sending reports to the form
 * URI given in the annotation.
 */
package com.meldenor.liferpg;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", 
formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY")

public class LifeRPG extends Application{

	@Override
	public void onCreate(){
		super.onCreate();
		ACRA.init(this);
	}
}
