/*
 * Runs a background loop that drains photos queued through addPhoto. For each photo whose key lies
 * in a window around indexDisplay, it starts a download task, and it discards photos outside the
 * window. The background loop waits while MAX_THREADS tasks are listed in runningThreads. Each
 * task removes itself from that list when it finishes and broadcasts an intent so the mosaic can
 * refresh. After each pass the loop waits for more photos, and it ends once the buffer is still
 * empty after that wait.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalvelia.android.newproducts.common.models.SimplePhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
* This class is used for downloading photos in the mosaic view
*/
public class FEPhotoManager extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "FEPhotoManager";

	//Variable for managing the photo needed for the display 
	private int indexDisplay = 0;
	/**
	 * Volatile because the background loop reads it while other threads call setMoving.
	 */
	private volatile boolean isMoving = false;
	private ConcurrentHashMap <Integer,SimplePhoto> photoBuffer = new ConcurrentHashMap<Integer,SimplePhoto>();
	private Activity currentActivity; 

	//task management 
	private boolean loop = false;
	private int waitTimer = 0;

	private int WAIT_BEFORE_DIE = 10000;
	private int REACTIVITY_WHILE_WAITING = 90;
	private int MAX_THREADS = 3;	

	/**
	 * putAll replaces any photo already queued under the same index.
	 */
	synchronized public void addPhoto(HashMap<Integer,SimplePhoto> photo){
		photoBuffer.putAll(photo);
	}

	private synchronized  ConcurrentHashMap <Integer,SimplePhoto> getPhotoBuffer(){
		return photoBuffer;
	}

	synchronized public void setIndexDisplay(int index){
		indexDisplay = index;
	}


	synchronized public boolean isRunning(){
		return loop;
	}

	public FEPhotoManager (Activity currentActivity, String photoType){
		this.currentActivity = currentActivity;
		this.photoType = photoType;
	}

	/**
	 * Synchronized because the background loop adds tasks while each task removes itself in
	 * onPostExecute on the main thread.
	 */
	private List<FEPhotoDowloaderTask> runningThreads = Collections.synchronizedList(new ArrayList<FEPhotoDowloaderTask>());

	private int DELTA_DISPLAY_TOP = 3;
    private int DELTA_DISPLAY_BOTTOM = 9;

	private String photoType = "jpg_mobile_thumb";

	@Override
	protected Void doInBackground(Void... params) {
		loop = true;	

		while (loop) {
			
			if (getPhotoBuffer().size() > 0 ){

				Iterator<Integer> it;
				Set<Integer> indexSet;

				// ConcurrentHashMap key iteration is weakly consistent, so addPhoto and the
				// removals below can run during the walk without a
				// ConcurrentModificationException.
				indexSet = getPhotoBuffer().keySet();
				it = indexSet.iterator();

				try {

					while(it.hasNext()){
						Integer currentIndex = it.next();
						// Strict bounds: with indexDisplay 10 and the default deltas 3 and 9, keys
						// 8 through 18 are downloaded and all others are dropped.
						if (currentIndex > (indexDisplay - DELTA_DISPLAY_TOP) && currentIndex < (indexDisplay + DELTA_DISPLAY_BOTTOM)){

							if (isMoving || runningThreads.size() >= MAX_THREADS){
								// Polls every REACTIVITY_WHILE_WAITING ms until a finished task
								// has freed a slot in runningThreads.
								while (runningThreads.size() >= MAX_THREADS){
									try {
										Thread.sleep(REACTIVITY_WHILE_WAITING);
									} catch (Exception e){

									}
								}
							}

							SimplePhoto photo = getPhotoBuffer().get(currentIndex);
							// The shared list lets the task remove itself and free its slot.
							FEPhotoDowloaderTask newTask = new FEPhotoDowloaderTask(photo, photoType, runningThreads);
							runningThreads.add(newTask);
							newTask.execute();

							// The two-argument remove only drops the entry if it still maps to
							// this photo, so a photo re-queued meanwhile stays for the next pass.
							getPhotoBuffer().remove(currentIndex, photo);

						} else {
							//Remove photo out of view range
							getPhotoBuffer().remove(currentIndex);
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}


			//Wait for new data 
			while (waitTimer < WAIT_BEFORE_DIE && photoBuffer.size() == 0 && !isMoving){
				try {
					Thread.sleep(REACTIVITY_WHILE_WAITING);
					// With the defaults, 112 sleeps of 90 ms bring waitTimer to 10080, past the
					// 10000 limit.
					waitTimer += REACTIVITY_WHILE_WAITING;
				} catch (Exception e){
				}
			}

			if (photoBuffer.size() > 0){
				//Reset timer for more photo
				waitTimer = 0;
			} else {
				loop = false;
			}
		}//While loop
		return null;
	}



	private class FEPhotoDowloaderTask extends AsyncTask<Void, Void, Void> {
		private SimplePhoto photo;
		List<FEPhotoDowloaderTask> threadsList;
		String type;

		FEPhotoDowloaderTask(SimplePhoto photo, String type, List<FEPhotoDowloaderTask> threadsList){
			this.photo = photo;
			this.threadsList = threadsList;
			this.type = type;
		}

		@Override
		protected Void doInBackground(Void... params) {
			photo.getBitmap(type);
			return null;
		}

		@Override
		protected void onPostExecute(Void ret) {
			// Runs on the main thread; removing the task lets a waiting loop start the next
			// download.
			threadsList.remove(this);

			//Trigger refresh display 
			Intent intent = new Intent("com.jalvelia.meetme.android.service.PHOTO_ADDED_MOSAIC");
			currentActivity.sendBroadcast(intent);
		}
	}

	public int getDELTA_DISPLAY_TOP() {
		return DELTA_DISPLAY_TOP;
	}

	public void setDELTA_DISPLAY_TOP(int dELTA_DISPLAY_TOP) {
		DELTA_DISPLAY_TOP = dELTA_DISPLAY_TOP;
	}

	public int getDELTA_DISPLAY_BOTTOM() {
		return DELTA_DISPLAY_BOTTOM;
	}

	public void setDELTA_DISPLAY_BOTTOM(int dELTA_DISPLAY_BOTTOM) {
		DELTA_DISPLAY_BOTTOM = dELTA_DISPLAY_BOTTOM;
	}

	public boolean isMoving() {
		return isMoving;
	}

	public void setMoving(boolean isMoving) {
		this.isMoving = isMoving;
	}
}
