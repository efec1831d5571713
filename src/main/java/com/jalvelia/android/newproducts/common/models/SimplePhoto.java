package com.jalvelia.android.newproducts.common.models;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvelia.android.newproducts.common.global.NPGlobal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds up to two bitmaps per photo URL, a thumbnail and a screen-sized one. Each format has its
 * own "loaded" and "loading" flags. Any format string other than FORMAT_JPG_THUMB is filed under
 * the screen flags.
 */
public class SimplePhoto {

	private static final String TAG = "SimplePhoto";

    public static final String FORMAT_JPG_SCREEN = "jpg_mobile_screen";
    public static final String FORMAT_JPG_THUMB = "jpg_mobile_thumb";

	protected boolean photosThumbLoaded = false;
    protected boolean photosScreenLoaded = false;
    protected boolean photosThumbLoading = false;
    protected boolean photosScreenLoading = false;

    private Bitmap jpg_mobile_thumb;
    private Bitmap jpg_mobile_screen;
    String url;

	private Bitmap bitmap;

	private Activity act;

	public SimplePhoto() {}

	public SimplePhoto(String url) {
		super();
		this.url = url;
	}

    /**
     * <p>getBitmap : getter prioritaire de la bitmap</p>
     * <p>Il s'occupe de voir si la bitmap n'est pas déjà en mémoire, et sinon la charge directement ;
     * s'il la trouve, il la met en cache sinon il renvoie null</p>
     *
     * @param format format de la photo
     * @return
     */
	public Bitmap getBitmap(String format) {
		Bitmap bMap = null;

        // The format must be non-null, since equals is called on it. A format marked loaded with
        // no bitmap returns null here, with no new download attempt.
        if ((photosThumbLoaded && format.equals(FORMAT_JPG_THUMB) && getDirectBitmap(format) == null)
                ||
                (photosScreenLoaded && format.equals(FORMAT_JPG_SCREEN) && getDirectBitmap(format) == null)) {
            bMap = getDirectBitmap(format);
		}

		else {
			// The bitmap is already loaded, return it !
            if ((photosThumbLoaded && format.equals(FORMAT_JPG_THUMB) && (getDirectBitmap(format) != null))
                    ||
                    (photosScreenLoaded && format.equals(FORMAT_JPG_SCREEN) && (getDirectBitmap(format) != null))) {
                bMap = getDirectBitmap(format);
			}

			else {
                if ((!photosThumbLoaded && format.equals(FORMAT_JPG_THUMB) && getDirectBitmap(format) != null)
                    ||
                   (!photosScreenLoaded && format.equals(FORMAT_JPG_SCREEN) && getDirectBitmap(format) != null)) {

					/*
					 * This part is only for a photo which was already in
					 * cache, but which was not loaded.
					 */
                    setPhotosLoaded(true, format);
                    bMap = getDirectBitmap(format);
				}

				else {

					// The bitmap is not retrieved, trigger the retrieve !

					if (getUrl() != null && !getUrl().equals("")) {
                        // This call blocks while the image downloads, so this overload must not
                        // run on the UI thread.
                        Bitmap b = loadBitmap(this.getUrl(), format);
                        if (b!=null) {
                            setDirectBitmap(b, format);
                            setPhotosLoaded(true, format);
                            bMap = getDirectBitmap(format);
                        }
						else {
							// The link is bad or there is a problem retrieving photo
							Log.e("SimplePhoto", "Error when retrieving photo, return null  : " + this.getUrl());
						}
					} else {

						/*
						 * This part is for errors we missed
						 */
						Log.e("SimplePhoto", "BAD URL for Photo : " + this.getUrl());

						// Marking it loaded means later calls take the first branch and return
						// null, instead of checking the URL again.
						setPhotosLoaded(true, format);
						setPhotosLoading(false, format);
					}
				}
			}

		}

		return bMap;
	}

    /**
     * Any format other than FORMAT_JPG_THUMB, including null, is answered with the screen flag.
     */
    public boolean isPhotosLoaded(String format) {
        if (format.equals(FORMAT_JPG_THUMB)) {
            return(photosThumbLoaded);
        } else {
            return(photosScreenLoaded);
        }
    }

    public void setPhotosLoaded(boolean pl, String format) {
        if (format.equals(FORMAT_JPG_THUMB)) {
            photosThumbLoaded = pl;
        } else {
            photosScreenLoaded = pl;
        }
    }

    public boolean isPhotosLoading(String format) {
        if (format.equals(FORMAT_JPG_THUMB)) {
            return(photosThumbLoading);
        } else {
            return(photosScreenLoading);
        }
    }

    public void setPhotosLoading(boolean pl, String format) {
        if (format.equals(FORMAT_JPG_THUMB)) {
            photosThumbLoading = pl;
        } else {
            photosScreenLoading = pl;
        }
    }

    /**
     * Unlike the flag accessors, a null or unrecognised format maps to the thumbnail here.
     */
    public Bitmap getDirectBitmap(String format) {
        if (format!=null && format.equals(FORMAT_JPG_SCREEN)) {
            return(jpg_mobile_screen);
        } else {
            return(jpg_mobile_thumb);
        }
    }

    public void setDirectBitmap(Bitmap b, String format) {
        if (format!=null && format.equals(FORMAT_JPG_SCREEN)) {
            jpg_mobile_screen  = b;
        } else {
            jpg_mobile_thumb = b;
        }
    }

    /**
     * <p>getBitmap : getter prioritaire de la bitmap</p>
     * <p>Il s'occupe de voir si la bitmap n'est pas déjà en mémoire, et sinon la charge dans l'arrière plan ;
     * s'il la trouve, il la renvoie sinon il envoie un logo de "No Pic is available"</p>
     *
     * @param defaultPictureId id du logo noPicture
     * @param act activity
     * @param format format de la photo
     * @return
     */
    public Bitmap getBitmap(int defaultPictureId, Activity act, String format) {
        // The activity is kept because AsyncPhotoManager needs it later, to reach the application
        // and to send its broadcast.
        this.act = act;
        NPGlobal application = (NPGlobal) act.getApplication();

        Bitmap bMap = null;


        // The download finished without a bitmap, so the default picture is shown in its place.
        if ((photosThumbLoaded && format.equals(FORMAT_JPG_THUMB) && getDirectBitmap(format) == null)
                ||
                (photosScreenLoaded && format.equals(FORMAT_JPG_SCREEN) && getDirectBitmap(format) == null)) {
            try {
                bMap = BitmapFactory.decodeResource(act.getResources(), defaultPictureId);
            }
            catch (OutOfMemoryError e) {
                // With inSampleSize 8 each side is decoded at one eighth, for example 800x800
                // becomes 100x100, which is 64 times fewer pixels.
                System.gc();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                bMap = BitmapFactory.decodeResource(act.getResources(), defaultPictureId, options);
            }
        }

        else{
            // The bitmap is already loaded, return it !
            if ((photosThumbLoaded && format.equals(FORMAT_JPG_THUMB) && (getDirectBitmap(format) != null))
                    ||
                    (photosScreenLoaded && format.equals(FORMAT_JPG_SCREEN) && (getDirectBitmap(format) != null))) {
                bMap = getDirectBitmap(format);
            }

            else {
                if ((!photosThumbLoaded && format.equals(FORMAT_JPG_THUMB) && getDirectBitmap(format) != null)
                        ||
                        (!photosScreenLoaded && format.equals(FORMAT_JPG_SCREEN) && getDirectBitmap(format) != null)) {

					/*
					 * This part is only for a photo which was already in
					 * cache, but which was not loaded.
					 */
                    setPhotosLoaded(true, format);
                    bMap = getDirectBitmap(format);
                }

                else{

                    // The loading flag makes sure only one background download starts per format,
                    // however often this is called while it runs.
                    if (    (!photosThumbLoading && format.equals(FORMAT_JPG_THUMB))
                            ||
                            (!photosScreenLoading && format.equals(FORMAT_JPG_SCREEN))){

                        // The bitmap is not retrieved, trigger the retrieve !
                        setPhotosLoading(true, format);
                        if (getUrl() != null && !getUrl().equals("")) {
                            // The task returns at once. Its onPostExecute later stores the bitmap
                            // on the UI thread.
                            new AsyncPhotoManager(format).execute();
                            Log.d(TAG, "Retrieving new Photo : "+getUrl());
                        } else {
                            // The link is bad or there is a problem when retrieving photo
							Log.e(TAG, "BAD URL for Photo, not retrieving photo");
                            // Marking it loaded with a null bitmap makes later calls return the
                            // default picture without retrying.
                            setDirectBitmap(null, format);
                            setPhotosLoading(false, format);
                            setPhotosLoaded(true, format);
                        }

                    }
                    // The default picture is returned both on the call that starts the download
                    // and on every call made while it is still running.
                    try {
                        bMap = BitmapFactory.decodeResource(act.getResources(), defaultPictureId);
                    }
                    catch (OutOfMemoryError e) {
                        System.gc();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        bMap = BitmapFactory.decodeResource(act.getResources(), defaultPictureId, options);
                    }
                }
            }

        }

        return bMap;
    }


	/**
	 * <p>getBitmap : getter prioritaire de la bitmap</p>
	 * <p>Il s'occupe de voir si la bitmap n'est pas déjà en mémoire, et sinon la charge dans l'arrière plan ;
	 * s'il la trouve, il la renvoie, sinon il renvoie null pendant le chargement</p>
	 *
	 * @param defaultPictureId id du logo noPicture
	 * @param act activity
	 * @param no_return
	 * @param format format de la photo
	 * @return
	 */
	public Bitmap getBitmap(int defaultPictureId, Activity act, int no_return, String format) {
		// Same as the overload above, except that null is returned while loading, in place of the
		// default picture.
		Bitmap bMap = null;

		this.act = act;
		NPGlobal application = (NPGlobal) act.getApplication();

        if ((photosThumbLoaded && format.equals(FORMAT_JPG_THUMB) && getDirectBitmap(format) == null)
                ||
            (photosScreenLoaded && format.equals(FORMAT_JPG_SCREEN) && getDirectBitmap(format) == null)) {

			bMap = BitmapFactory.decodeResource(act.getResources(), defaultPictureId);
		}

		else{
			// The bitmap is already loaded, return it !
            if ((photosThumbLoaded && format.equals(FORMAT_JPG_THUMB) && (getDirectBitmap(format) != null))
                ||
                (photosScreenLoaded && format.equals(FORMAT_JPG_SCREEN) && (getDirectBitmap(format) != null))) {
				bMap = getDirectBitmap(format);
			}

			else {
                if ((!photosThumbLoaded && format.equals(FORMAT_JPG_THUMB) && getDirectBitmap(format) != null)
                    ||
                    (!photosScreenLoaded && format.equals(FORMAT_JPG_SCREEN) && getDirectBitmap(format) != null)) {

					/*
					 * This part is only for a photo which was already in
					 * cache, but which was not loaded.
					 */
                    setPhotosLoaded(true, format);
                    bMap = getDirectBitmap(format);
				}

				else {

                    if (    (!photosThumbLoading && format.equals(FORMAT_JPG_THUMB))
                            ||
                            (!photosScreenLoading && format.equals(FORMAT_JPG_SCREEN))){

						// The bitmap is not retrieved, trigger the retrieve !
                        setPhotosLoading(true, format);
						// The URL is not checked here. With an empty URL the task logs an error
						// and still marks the format loaded.
						new AsyncPhotoManager(format)
                                .execute();
						Log.d(TAG, "Retrieving new Photo : "+getUrl());
					}
				}

			}

		}

		return bMap;
	}


	 
	 /**
	  * Returns null on an IOException, or when the stream does not decode as an image.
	  */
	 public static Bitmap getBitmapFromURL(String src) {
		    try {
		        URL url = new URL(src);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        InputStream input = null;
		        try {
		            connection.setDoInput(true);
		            connection.connect();
		            input = connection.getInputStream();
		            Bitmap myBitmap = BitmapFactory.decodeStream(input);
		            return myBitmap;
		        } finally {
		            if (input != null) {
		                try {
		                    input.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
		            connection.disconnect();
		        }
		    } catch (IOException e) {
		        e.printStackTrace();
		        return null;
		    }
		}
	 
	 public static Bitmap loadBitmap(String url){
		 Bitmap bm = null;
		 return bm;
	 }

     public static Bitmap loadBitmap(String urlString, String format){
        Bitmap bm = null;
        // 0 means no size limit
        int maxLength=0;
        try {
            HttpGet httpRequest = new HttpGet(new URL(urlString).toURI());
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            // Buffering reads the whole response into memory, so the length is known before
            // decoding.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            long file_size = bufHttpEntity.getContentLength();
            // With maxLength 0 any non-negative length is accepted. A negative length leaves the
            // result null.
            if (file_size >= 0 && (maxLength == 0 || file_size < maxLength)) {
                InputStream is = bufHttpEntity.getContent();
                bm = BitmapFactory.decodeStream(is);
            }
         } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError, a collection is requested and null is returned.
            System.gc();
            bm = null;
		} catch (IOException e) {
		    e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
         // Null on any IOException or URISyntaxException, as well as on undecodable data.
         return bm;
    }


	/**
	 *
	 * Libération du bitmap
	 *
	 */
    public void recycleThumbnail() {
        // The bitmap is only recycled when its format is marked loaded. Clearing both flags makes
        // the next getBitmap call download it again.
        if (jpg_mobile_thumb != null && photosThumbLoaded && !jpg_mobile_thumb.isRecycled()) {
            photosThumbLoaded = false;
            photosThumbLoading = false;
            jpg_mobile_thumb.recycle();
            jpg_mobile_thumb = null;
        } else if (jpg_mobile_thumb != null && jpg_mobile_thumb.isRecycled()) {
            jpg_mobile_thumb = null;
        }
    }

    public void recycleFullScreen() {
        if (jpg_mobile_screen!=null && photosScreenLoaded && !jpg_mobile_screen.isRecycled()) {
            photosScreenLoaded = false;
            photosScreenLoading = false;
            jpg_mobile_screen.recycle();
            jpg_mobile_screen = null;
        } else if (jpg_mobile_screen!=null && jpg_mobile_screen.isRecycled()) {
            jpg_mobile_screen = null;
        }
    }
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String myUrl) {
		this.url = myUrl;
	}
	
	/**
	 * Returns whatever AsyncLoadBitmap stored. It is unrelated to the per-format bitmaps.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}


	protected class AsyncLoadBitmap extends AsyncTask<Void, Void, Bitmap> {


        String format;
        String url;

        public AsyncLoadBitmap(String url) {
            this.url = url;
        }


	
		@Override
	    protected Bitmap doInBackground(Void... nothing) {
			// The worker thread is renamed so it can be identified in thread dumps.
			Thread.currentThread().setName(getClass().getName().toString() + "-SimplePhoto");
	    	Bitmap b = null;
	        if (this.url != null && !this.url.equals("")) {
                b = loadBitmap(this.url, FORMAT_JPG_THUMB);
			}
	        else {
				// The link is bad or there is a problem when retrieving photo

				Log.e("SimplePhoto", "BAD URL for Photo");
				
			}
			return b;
	    }


		@Override
		protected void onPostExecute(Bitmap b) {
            // Runs on the UI thread. It stores the result, null included, into the field read by
            // getBitmap().
            setBitmap(b);
	    }

	}


    protected class AsyncPhotoManager extends AsyncTask<Void, Void, Bitmap> {

        String format;

        public AsyncPhotoManager(String format) {
            this.format = format;
        }

        @Override
        protected Bitmap doInBackground(Void... nothing) {
            Thread.currentThread().setName(getClass().getName().toString() + "-SimplePhoto");
            Bitmap b = null;
            // act must already be set by one of the getBitmap overloads, or this dereference fails
            // on the worker thread.
            NPGlobal application = (NPGlobal) act.getApplication();
            if (SimplePhoto.this.getUrl() != null && !SimplePhoto.this.getUrl().equals("")) {
                b = loadBitmap(SimplePhoto.this.getUrl(), FORMAT_JPG_THUMB);
            }
            else {
                // The link is bad or there is a problem when retrieving photo

                Log.e(TAG, "BAD URL for Photo");

            }
            return b;
        }


        @Override
        protected void onPostExecute(Bitmap b) {
            if (b != null) {
                setDirectBitmap(b, format);
            }
            else {
                // The link is bad or there is a problem when retrieving photo, the default photo stays
                Log.e(TAG, "Error when retrieving photo, apply default photo");
            }

            // The format is marked loaded even on failure, so later getBitmap calls return the
            // default picture or null instead of retrying.
            setPhotosLoaded(true, format);
            setPhotosLoading(false, format);

            // The flags are updated before the broadcast, so receivers calling getBitmap see the
            // finished state.
            Intent i = new Intent("com.jalvelia.meetme.android.service.PHOTO_ADDED_SENT_OK");

            act.sendBroadcast(i);
        }

    }

}
