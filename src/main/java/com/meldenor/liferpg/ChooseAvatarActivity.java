/*
 * Lets the user pick one of two built-in avatars or an image from the gallery, and stores that
 * choice in the shared settings. The three radio buttons are kept mutually exclusive by hand: each
 * click listener, and onActivityResult, unchecks the other two. The upload button launches an
 * image picker. onActivityResult decodes a downsampled bitmap into yourSelectedImage, shows it,
 * and reveals and selects the third button. The save button writes the chosen file name into
 * MainActivity.settings, persists it with Settings.save and returns to MainActivity, so an
 * uploaded image has to be decoded before save.
 */
package com.meldenor.liferpg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.FileOutputStream;
import java.io.InputStream;

public class ChooseAvatarActivity extends Activity {
	
	/**
	 * Request code passed to the picker and matched in onActivityResult, so only that result is
	 * handled.
	 */
	private final static int SELECT_PHOTO = 100;
	private RadioButton manRB, womanRB, userAvatarRB;
	/**
	 * Stays null until a pick has been decoded; the save branch for userAvatarRB compresses it.
	 */
	private Bitmap yourSelectedImage;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chooseavatar);
		
		manRB = (RadioButton) findViewById(R.id.manRB);
		womanRB = (RadioButton) findViewById(R.id.womanRB);
		userAvatarRB = (RadioButton) findViewById(R.id.userAvatarRB);
		manRB.setChecked(true);
		womanRB.setChecked(false);
		// Hidden until a picked image decodes; onActivityResult makes it visible.
		userAvatarRB.setVisibility(View.GONE);
		
		manRB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				womanRB.setChecked(false);
				userAvatarRB.setChecked(false);
				manRB.setChecked(true);
			}
			
		});
		womanRB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				manRB.setChecked(false);
				userAvatarRB.setChecked(false);
				womanRB.setChecked(true);
			}
			
		});
		userAvatarRB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				womanRB.setChecked(false);
				manRB.setChecked(false);
				userAvatarRB.setChecked(true);
			}
			
		});
		
		Button uploadAvatarBtn = (Button) findViewById (R.id.uploadAvatarBtn);
		uploadAvatarBtn.setOnClickListener (new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// ACTION_PICK with an image MIME type asks a gallery app for an image, whose Uri
				// comes back through onActivityResult.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		        photoPickerIntent.setType("image/*");
		        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
			}
			
		});
		
		Button saveAvatarBtn = (Button) findViewById (R.id.saveAvatarBtn);
		saveAvatarBtn.setOnClickListener (new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These are independent ifs, but the listeners leave only one button checked, so
				// at most one branch runs, and each branch saves the settings itself.
				if (manRB.isChecked()) {
					MainActivity.settings.setAvatarImgSource("avatarman.png");
					Settings.save(ChooseAvatarActivity.this.getApplicationContext(), MainActivity.settings);
				}
				if (womanRB.isChecked()) {
					MainActivity.settings.setAvatarImgSource("avatargirl.png");
					Settings.save(ChooseAvatarActivity.this.getApplicationContext(), MainActivity.settings);
				}
				// If yourSelectedImage is null, compress throws. The catch logs it and stays on this
				// screen, so the stored avatar source is left unchanged.
				if (userAvatarRB.isChecked()) {
					// Writes the bitmap as JPEG at quality 90 to an app-private internal file,
					// replacing any earlier upload; try-with-resources closes the stream.
					try (FileOutputStream fos = openFileOutput("uploadedAvatar.jpg",Context.MODE_PRIVATE)) {
						yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						// The source name is switched only after compress has returned, so a
						// failed write keeps the old avatar.
						MainActivity.settings.setAvatarImgSource("uploadedAvatar.jpg");
						Settings.save(ChooseAvatarActivity.this.getApplicationContext(), MainActivity.settings);
					} catch (Exception e) {
						Log.d("SERGANT", "Exception while saving new avatar to internal memory");
						return;
					}
				}
				// MainActivity is started once the choice is saved. With FLAG_ACTIVITY_CLEAR_TOP, an
				// existing MainActivity comes to the front and the activities above it are finished.
				Intent mainActivity = new Intent (ChooseAvatarActivity.this.getApplicationContext(), MainActivity.class);
				mainActivity.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity (mainActivity);
			}
			
		});
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

	    switch(requestCode) { 
	    case SELECT_PHOTO:
	        // A cancelled pick leaves the current image and selection as they were.
	        if(resultCode == RESULT_OK){
	            try {    	            	
	            	Uri selectedImage = imageReturnedIntent.getData();
	            	
	            	BitmapFactory.Options o = new BitmapFactory.Options();
	            	// First pass reads only the size into o.outWidth and o.outHeight without
	            	// allocating pixels; the consumed stream is reopened for the real decode.
	            	o.inJustDecodeBounds = true;
	            	InputStream stream = getContentResolver().openInputStream(selectedImage);
	            	BitmapFactory.decodeStream(stream, null, o);
	            	stream.close();

	            	final int REQUIRED_SIZE = 160;

	            	// Halve the sample size while both sides stay at least REQUIRED_SIZE
	            	int width_tmp = o.outWidth, height_tmp = o.outHeight;
	            	// Example: 1000x600 becomes 500x300 with scale 2, then stops because 300/2 =
	            	// 150 is below 160, so the image is decoded at about 500x300.
	            	int scale = 1;
	            	while(true){
	                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE) 
	                    break;
	                width_tmp/=2;
	                height_tmp/=2;
	                scale*=2;
	            	}

	            	BitmapFactory.Options o2 = new BitmapFactory.Options();
	            	// inSampleSize always ends up as a power of two here: 1, 2, 4 and so on.
	            	o2.inSampleSize=scale;
	            	stream = getContentResolver().openInputStream(selectedImage);
	            	yourSelectedImage = BitmapFactory.decodeStream(stream, null, o2);
	            	stream.close();

	                ImageView uploadedAvatarImgView = (ImageView) findViewById (R.id.imageViewUploadedAvatar);
	                uploadedAvatarImgView.setImageDrawable(new BitmapDrawable(this.yourSelectedImage));
	                userAvatarRB.setVisibility(View.VISIBLE);
	                userAvatarRB.setChecked(true);
	                manRB.setChecked(false);
	                womanRB.setChecked(false);
	            } catch (Exception e) {
	            	// Any failure (bad Uri, unreadable stream) is only logged, and the previous
	            	// choice stays selected.
	            	Log.d("SERGANT", "Exception while downloading avatar");
	            }
	        }
	    }
	}

}
