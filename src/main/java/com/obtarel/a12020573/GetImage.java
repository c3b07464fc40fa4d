package com.obtarel.a12020573;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the picture for the ID passed as params[0]. On IOException, or an answer that is no image,
 * it returns null and sets no image on the friend.
 */
class GetImage extends AsyncTask<String, Integer, Bitmap> {
	
	private static final String TAG = "facebook_test";
	private facebookFriend mFriend = null;
	private String mID = null;

	
	public GetImage(facebookFriend friendInfo) {
		mFriend = friendInfo;
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap	image = null;
		try {
			mID = params[0];
			String img_addr = System.getProperty("facebook.graph.url", "https://graph.facebook.com") + "/" + mID +"/picture";
			URL image_url = new URL(img_addr);
			InputStream is = image_url.openStream();
	        Bitmap strm_image = BitmapFactory.decodeStream(is);
	        is.close();
	        if (strm_image == null) {
	            throw new IOException("not an image");
	        }
	        // Converts to ARGB_8888, then scales to a fixed 64x64 without filtering, whatever the
	        // source size.
	        image = Bitmap.createScaledBitmap(strm_image.copy(Bitmap.Config.ARGB_8888, false), 64, 64, false);
	        // Tasks that share one friend object take turns setting images.
	        synchronized(mFriend) {
				mFriend.setImage(mID, image);
			}
		} catch (IOException e) {
			image = null;
		}
		return image;
	}
	 
	@Override
    protected void onCancelled() {
		mFriend.cancel(mID);
	}
	 
	 

}
