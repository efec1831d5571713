package com.jalvelia.android.common.network;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Object that represents the Photo.
 */
public class RESTPhotoParam {

	/**
	 * TAG for logging
	 */
	private static final String TAG = "RESTPhotoParam";
	
	/**
	 * Cap in pixels for the longer side; the shorter side is scaled in proportion.
	 */
	private static final int PHOTO_MAXIMUM_SIZE = 1500;

	/**
	 * The name of the photo param
	 */
	private String name;
	
	/**
	 * The bitmap
	 */
	private Bitmap bitmap;
	
	/**
	 * Get the name of photo
	 * @return name of photo
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Set the name of the photo
	 * @param name name of photo
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Get the bitmap
	 * @return bitmap of photo
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Set the bitmap of the photo
	 * @param photo bitmap of the photo
	 */
	public void setBitmap(Bitmap photo) {
		this.bitmap = photo;
	}
	
	/**
	 * Resize a Bitmap to reasonable specification
	 * @return success or not
	 */
	public boolean resizeBitmap(){

		boolean resized = false;
		
		try{
			
			int width = getBitmap().getWidth();
			int height = getBitmap().getHeight();
			int widthNew = width;
			int heightNew = height;

			if(width > height){ // Landscape
				if(width > PHOTO_MAXIMUM_SIZE){
					widthNew = PHOTO_MAXIMUM_SIZE;
					// The integer division runs before floor, so floor changes nothing. Example:
					// 3000x2000 gives 1500x1000; 3001x2000 gives 1500x999.
					double temp = Math.floor((height * widthNew) / width);
					heightNew = (int) temp;
					Log.i(TAG, "Image is being resized");
				}
			}
			else if(width < height){ // Portrait
				if(height > PHOTO_MAXIMUM_SIZE){
					heightNew = PHOTO_MAXIMUM_SIZE;
					double temp = Math.floor((width * heightNew) / height);
					widthNew = (int) temp;
				}
			}
			else if(width == height){ // Perfect square
				if(height > PHOTO_MAXIMUM_SIZE){
					heightNew = PHOTO_MAXIMUM_SIZE;
					widthNew = PHOTO_MAXIMUM_SIZE;
				}
			}
			
			// Runs even when neither side exceeds the cap; false turns off filtering.
			Bitmap scaledBit = Bitmap.createScaledBitmap(bitmap, widthNew, heightNew, false);
			// Clearing the field first lets the original be collected if nothing else holds it.
			setBitmap(null);
			System.gc();
			setBitmap(scaledBit);
			Log.d(TAG, "[PHOTO_UPLOAD] NEW SIZE | Width: " + getBitmap().getWidth() + " - Height: " + getBitmap().getHeight());
			
		} catch (OutOfMemoryError e){
			Log.d(TAG, "Impossible to resize: Out of memory");
			System.gc();
			return resized;
		} catch(RuntimeException e){
			Log.d(TAG, "Impossible to resize");
			e.printStackTrace();
			return resized;
		}
		
		// True whenever scaling finished, including when the size was already within the cap.
		if(getBitmap() != null){
			resized = true;
		}
	 
		return resized;
	}
	
}
