/*
 * Shows one job ad on a tablet screen and lets the user save, unsave or share it. onCreateView
 * inflates the layout with only a spinning loading overlay visible, and loads a banner ad when
 * Play Services is available. displayFirstAd then fills the title, company and locations, salary,
 * contract, description, date and site views from a ClientAdOnline, stores the ad, and starts
 * loading its URL into a WebView that stays hidden until "more details" is pressed. The star
 * toggles between the saveAd and deleteAd listeners, whose tasks send the request off the UI
 * thread and then update the star, the saved-ads manager and the host activity. fromSavedAds, set
 * by the host, decides whether deleting asks for confirmation and which activity is told
 * afterwards.
 */
package com.jalvelia.android.view.tablet;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteSavedAd;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAd;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.jalvelia.android.newproducts.common.utils.ListTagHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DetailJobFragment extends Fragment {
	
	/**
	 * Log tag, also appended to the background thread names of both tasks.
	 */
	private static final String TAG = "DetailJobFragment";
	/**
	 * Set in onCreateView and used by every listener and task, so none of them may run before the
	 * view is created.
	 */
	private CJGlobal cjGlobal;
	private WebView webview;
	/**
	 * Current ad, stored by setAd at the end of displayFirstAd; loadWebview, save, delete and
	 * share all read it, so they rely on displayFirstAd having run first.
	 */
	private ClientAdOnline ad;
	private Animation spinnerAnimation;
	private ImageView spinnerHeader;
	/**
	 * Loading overlay; loadWebview looks it up again from the same view id and reassigns it.
	 */
	private RelativeLayout loadingView;
	/**
	 * Star icon view, looked up in displayFirstAd, so updateStarIcon and the task callbacks need
	 * that call first.
	 */
	private TextView job_star;
	private TextView job_sharing;
	private LinearLayout mainLayout;
	/**
	 * True when the ad is shown from the saved-jobs screen; it picks the confirm dialog on delete
	 * and whether JobResultsTablet or SavedJobsTablet is notified.
	 */
	private boolean fromSavedAds;
    /**
     * Stays null on API 8 and lower or when checkPlayServices fails, which is why every lifecycle
     * method and displayFirstAd test it before use.
     */
    private AdView adView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the application class to be CJGlobal.
		cjGlobal = (CJGlobal) getActivity().getApplication();
		View view = inflater.inflate(R.layout.detail_job_fragment, container, false);

        spinnerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_forever);
        spinnerHeader = (ImageView) view.findViewById(R.id.loadingSpinner);
        // Until displayFirstAd runs, only the spinning overlay is visible and the main layout is
        // gone.
        spinnerHeader.startAnimation(spinnerAnimation);
        
        loadingView = (RelativeLayout) view.findViewById(R.id.loadingViewResults);
        loadingView.setVisibility(View.VISIBLE);
        
        mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        mainLayout.setVisibility(View.GONE);
        // Tapping the blank area of the main layout hides the keyboard; the cast requires the host
        // to be a TabletActivity.
        mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TabletActivity) getActivity()).hideKeyboard();
			}
		});
        
		// Logs a "learn_more" analytics event, then swaps the text scroll view for the WebView
		// that loadWebview has already started loading.
		Button moreDetails = (Button) view.findViewById(R.id.button_more_details);
        moreDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
        		t.send(new HitBuilders.EventBuilder()
        		    .setCategory("AdViewUI")
        		    .setAction("learn_more")
        		    .setLabel("learn_more")
        		    .build());
        		((ScrollView)getView().findViewById(R.id.jobview)).setVisibility(View.GONE);
    			((WebView)getView().findViewById(R.id.webview)).setVisibility(View.VISIBLE);
            }
        });
        
        // SDK_INT above 8 means API 9 or later; older devices get no banner and adView stays null.
        if (Build.VERSION.SDK_INT > 8) {
	        if (checkPlayServices()) {
	        	adView = (AdView) view.findViewById(R.id.adView);
		        // The request registers the emulator and two listed device ids as test devices.
		        AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("F6F845474941EF1D15513FDDFDCCCA75")
					.addTestDevice("8AFDBE8161C47AC7417A916F328D058E")
					.build();
		        adView.loadAd(adRequest);
	        } else {
	        	Log.d(TAG, "++++++++++++  GOOGLE PLAY SERVICES NOT SUPPORTED ++++++++++++");
	        }
        }

		return view;
	}
	
	@Override
	public void onPause() {
		// Pauses the banner before the fragment itself pauses.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		((TextView) getView().findViewById(R.id.item_share)).setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));         
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Returns true only when Play Services reports SUCCESS; a user-recoverable error returns false
	 * without showing anything, and any other error finishes the host activity and also returns
	 * false.
	 */
	private boolean checkPlayServices() {
		boolean playServicesAvailable = true;
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	playServicesAvailable = false;
	        } else {
	            Log.i(TAG, "This device is not supported.");
	            // This runs while onCreateView is still building the view; returning false keeps
	            // the banner from loading.
	            getActivity().finish();
	            playServicesAvailable = false;
	        }
	    }
	    
	    return playServicesAvailable;
	}
	
	/**
	 * Hides the overlay without showing the main layout, for hosts that have no ad to display.
	 */
	public void removeLoadingView(){
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Must be called after onCreateView because every lookup goes through getView(); it hides the
	 * overlay, shows the main layout, and resets the text view to the top with the WebView hidden.
	 */
	public void displayFirstAd(final ClientAdOnline ad) {
		
        loadingView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        
        // The banner is reloaded each time a new ad is shown.
        if (adView != null) {
	        AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("F6F845474941EF1D15513FDDFDCCCA75")
				.addTestDevice("8AFDBE8161C47AC7417A916F328D058E")
				.build();
	        adView.loadAd(adRequest);
        }
        
		((ScrollView)getView().findViewById(R.id.jobview)).setVisibility(View.VISIBLE);
		((ScrollView)getView().findViewById(R.id.jobview)).scrollTo(0, 0);
		((WebView)getView().findViewById(R.id.webview)).setVisibility(View.GONE);
		
		//***** JOB TITLE ************************************

		TextView job_title = (TextView) getView().findViewById(R.id.item_title);
		// A null title shows as empty text; the view stays visible either way.
		if (ad.getTitle() == null) {
			job_title.setText("");
		} else {
			job_title.setText(ad.getTitle());
		}
		
		//***** JOB LOCATION ************************************

		TextView job_location = (TextView) getView().findViewById(R.id.item_location);
		
		// Builds "company - location | location". Example: company "N" and locations "A","B" give
		// "N - A | B"; with no company name it is "A | B"; with neither, the view is hidden.
		String company_locations = "";
		if ((ad.getCompany() == null) || (ad.getCompany().getName() == null)) {
			
		} else {
			company_locations += ad.getCompany().getName();
		}
		String locations = "";
    	// getLocations() must not be null; an empty array leaves locations as "".
    	for (int i = 0 ; i < ad.getLocations().length ; i++) {
    		locations += ad.getLocations()[i].getBasename();
    		// The separator goes only between entries, never after the last one.
    		if (i < ad.getLocations().length-1) {
    			locations += " | ";
    		}
		}
    	if (!locations.equals("")) {
	    	if (!company_locations.equals(""))  {
	    		company_locations += " - " + locations;
	    	} else  {
	    		company_locations += locations;
	    	}
		}    	
		if (company_locations.equals("")) {
			job_location.setVisibility(View.GONE);
		} else {
			job_location.setText(company_locations);
			job_location.setVisibility(View.VISIBLE);
		}

		//***** JOB SALARY ************************************

		TextView job_salary = (TextView) getView().findViewById(R.id.item_salary);
		if (ad.getDisplay_salary() == null) {
			job_salary.setVisibility(View.GONE);
		} else {
			job_salary.setText(ad.getDisplay_salary());
			job_salary.setVisibility(View.VISIBLE);
		}

		//***** JOB CONTRACT ************************************

		String contract = "";
		// Only the period "P" adds text; any other period is skipped. getContract() must not be
		// null.
		if (ad.getContract().getPeriod() != null) {
			if (ad.getContract().getPeriod().equals("P")) { 
				contract += cjGlobal.getContractPeriodStr(ad.getContract().getPeriod());			
			}
		}
		if (ad.getContract().getType() != null) {
			// The type follows the period after " - " when a period was added, otherwise it stands
			// alone.
			if (!contract.equals("")) {
				contract += " - "+cjGlobal.getContractTypeStr(ad.getContract().getType());
			} else {
				contract += cjGlobal.getContractTypeStr(ad.getContract().getType());
			}
		}
		TextView job_contract = (TextView) getView().findViewById(R.id.item_contract_type);
		if (contract.equals("")) {
			job_contract.setVisibility(View.GONE);
		} else {
			job_contract.setText(contract);
			job_contract.setVisibility(View.VISIBLE);
		}

		//***** JOB DESCRIPTION ************************************

		TextView job_description = (TextView) getView().findViewById(R.id.item_description);
		if (ad.getAd_text() == null) {
			job_description.setVisibility(View.GONE);
		} else {
			// The description is HTML; ListTagHandler is passed as the tag handler for tags
			// Html.fromHtml does not render itself.
			job_description.setText(Html.fromHtml(ad.getAd_text(), null, new ListTagHandler()));
			job_description.setVisibility(View.VISIBLE);
		}

		//***** JOB DATE ************************************

		TextView job_date = (TextView) getView().findViewById(R.id.item_date);
		// A creation time of 0 is treated as no date and shows empty text.
		if (ad.getCreationtime() == 0) {
			job_date.setText("");
		} else {
		    Integer timestamp = ad.getCreationtime();
		    // The creation time is in seconds; multiplying by 1000L turns it into milliseconds in
		    // long arithmetic, so 1,000,000,000 s becomes 1,000,000,000,000 ms without int
		    // overflow.
		    Date time = new Date(timestamp*1000L);
		    String pattern = "dd MMM yyyy";
		    SimpleDateFormat dateFormatter;
		    // For Arabic the pattern is formatted with the UK locale, giving English month
		    // abbreviations; every other language uses the default locale.
		    if (Locale.getDefault().getLanguage().equals("ar")) {
		    	dateFormatter = new SimpleDateFormat(pattern, Locale.UK);
		    } else {
		    	dateFormatter = new SimpleDateFormat(pattern);
		    }
		    // Japanese ignores the pattern and uses the LONG date format for Japan instead.
		    if (Locale.getDefault().getLanguage().equals("ja")) {
		    	job_date.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG,Locale.JAPAN).format(time).toUpperCase());
		    } else {
		    	job_date.setText(dateFormatter.format(time));
		    }
		}
		// The date view is shown even when its text is empty.
		job_date.setVisibility(View.VISIBLE);

		//***** AD SITE ************************************

		TextView job_site = (TextView) getView().findViewById(R.id.item_site);
		// getSite() must not be null; only a null hostname gives empty text.
		if ((ad.getSite().getHostname() == null)) {
			job_site.setText("");
		} else {
			job_site.setText(ad.getSite().getHostname());
		}
		job_site.setVisibility(View.VISIBLE);

		//***** AD STAR AND SHARE BUTTON ************************************
		
		job_star = (TextView) getView().findViewById(R.id.item_star);		
		// Font index 0 from FontsLoader is an icon font shared by the star and share glyphs.
		Typeface iconFont = FontsLoader.getTypeface(getActivity(), 0);		
		job_star.setTypeface(iconFont);

		
		job_sharing = (TextView) getView().findViewById(R.id.item_share);
		job_sharing.setTypeface(iconFont);
		job_sharing.setOnClickListener(shareAd);
		// When isOnline() is true, the star shows orange with deleteAd if the ad's md5 is already
		// saved, else gray with saveAd; when false it is always gray with saveAd, and saveAd then
		// opens the login fragment.
		if (cjGlobal.isOnline()) {
			if (cjGlobal.getSavedAdsManager().isSavedAds(ad.getMd5())) {			
				job_star.setOnClickListener(deleteAd);
				job_star.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				job_star.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));						
			} else {
				job_star.setOnClickListener(saveAd);
				job_star.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				job_star.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));								
			}
		} else {
			job_star.setOnClickListener(saveAd);
			job_star.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			job_star.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));						
		}

		// setAd has to come before loadWebview, which reads the URL from the ad field.
		setAd(ad);
		loadWebview();		
	}
	
	/**
	 * Starts loading the ad's URL into the WebView; loadUrl returns without waiting for the page,
	 * so the overlay shown here is hidden again in the same call.
	 */
	public void loadWebview(){
		loadingView = (RelativeLayout) getView().findViewById(R.id.loadingViewResults);
		loadingView.setVisibility(View.VISIBLE);
		
		String url = ad.getUrl();    
		webview = (WebView)getView().findViewById(R.id.webview);
		webview.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public void onProgressChanged(WebView view, int progress) {
	        }
	   });
		// Setting a WebViewClient makes links open inside this WebView rather than an external
		// browser.
		webview.setWebViewClient(new WebViewClient() {			
			 @Override
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			 }
		});
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setPadding(0,0,0,0);
		webview.loadUrl(url);
		loadingView.setVisibility(View.GONE);
	}

	//********************** SAVING AND DELETING AD ********************************************

	View.OnClickListener saveAd = new View.OnClickListener() {
        // With isOnline() true, logs a "save_ad" event and runs SavedAdTask; otherwise hands the
        // ad to the login fragment, which requires the host to be JobResultsTablet.
        public void onClick(View v) {
        	if (cjGlobal.isOnline()) {
            	Log.d(TAG,"[BUTTON] Favorite");
            	
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
	    		t.send(new HitBuilders.EventBuilder()
	    		    .setCategory("AdViewUI")
	    		    .setAction("save_ad")
	    		    .setLabel("logged")
	    		    .build());
				
        		new SavedAdTask().execute();
        						        		
        	} else {
        		((JobResultsTablet)getActivity()).launchLoginFragment(ad);
        	}
        }
    };
    
    View.OnClickListener deleteAd = new View.OnClickListener() {
        // Both branches look up the saved id by md5; -1 means no saved entry, which is only logged
        // and nothing is sent.
        public void onClick(View v) {
        	Log.d(TAG,"[BUTTON] Delete");
        	
        	if (isFromSavedAds()) {

    			// From the saved-jobs screen the delete must be confirmed in a non-cancelable
    			// dialog first.
    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        		alertDialogBuilder.setMessage(getString(R.string.DELETE_AD))
    		        .setCancelable(false)
    		        .setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
    		        	public void onClick(DialogInterface dialog,int id) {
    		        		// The id is looked up when the user confirms, not when the dialog
    		        		// opens.
    		        		int savedAdCjid = cjGlobal.getSavedAdsManager().getSavedAdsCjid(ad.getMd5());
    		        		if (savedAdCjid != -1) {
                    			new DeleteAdTask(savedAdCjid).execute();
                    		} else {
                    			Log.d(TAG,"Saved ad not found");
                    		}
    		                // The dialog is closed whether or not the delete was started.
    		                dialog.cancel();
    		        	}
    		        })
    		        .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog,int id) {
    		                dialog.cancel();
    		            }
    		        });
    		 
        		AlertDialog alertDialog = alertDialogBuilder.create();
        		alertDialog.show();
        	} else {
        		int savedAdCjid = cjGlobal.getSavedAdsManager().getSavedAdsCjid(ad.getMd5());
        		if (savedAdCjid != -1) {
        			new DeleteAdTask(savedAdCjid).execute();
        		} else {
        			Log.d(TAG,"Saved ad not found");
        		}
        	}
        }
    };
    
    View.OnClickListener shareAd = new View.OnClickListener() {
        public void onClick(View v) {
        	
			// Logs a "share_ad" event before building the share intent.
			Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
    		t.send(new HitBuilders.EventBuilder()
    		    .setCategory("AdViewUI")
    		    .setAction("share_ad")
    		    .setLabel("share_ad")
    		    .build());
    		
        	// The icon stays orange until onResume sets it back to gray.
        	job_sharing.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
    		
    		String url = ad.getPreview_url();		        				        							
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			String title = getResources().getString(R.string.SHARING_ADS_MESSAGE_TITLE);
			// The placeholders are swapped by plain string replace: 1 is the app name, 2 the ad
			// title and 3 the preview URL, with a null title or URL becoming "".
			title = title.replace("%1$1$@", getResources().getString(R.string.ICON_NAME_ANDROID));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			String message = getResources().getString(R.string.SHARING_ADS_MESSAGE_CONTENT);
			message = message.replace("%1$1$@", getResources().getString(R.string.ICON_NAME_ANDROID));
			message = message.replace("%2$2$@", ad.getTitle() == null ? "" : ad.getTitle()).replace("%3$3$@", url == null ? "" : url);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);
			sendIntent.setType("text/plain");
			// Sends a plain-text ACTION_SEND intent carrying the subject and message.
			startActivity(sendIntent);
			            		
        }
    };

	/**
	 * Lets the host set the star to the saved (orange, deleteAd) or unsaved (gray, saveAd) state,
	 * matching the states set by displayFirstAd.
	 */
	public void updateStarIcon(boolean adSaved) {
		if (adSaved) {			
			job_star.setOnClickListener(deleteAd);
			job_star.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
			job_star.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));						
		} else {
			job_star.setOnClickListener(saveAd);
			job_star.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			job_star.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));			
		}
	}
	
	/**
	 * Shows the waiting dialog, sends the save request for the current ad in the background, then
	 * parses the reply on the UI thread.
	 */
	protected class SavedAdTask extends AsyncTask<Void, Void, ComSaveAd> { 
		@Override
		protected void onPreExecute(){
			// Any exception from showing the dialog is ignored so the request still runs.
			try {
				((TabletActivity) getActivity()).getWaitingDialog().show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComSaveAd doInBackground(Void... arg0) {
			
			// Names the worker thread after this class plus TAG.
			Thread.currentThread().setName(this.getClass().getName().toString()+"-"+TAG);

			ComSaveAd datas = new ComSaveAd(cjGlobal);
			datas.getComBasicParameters().setAd_md5(ad.getMd5());
			datas.getComBasicParameters().setAd_title(ad.getTitle());
			// Only the request is sent here; the reply is parsed in onPostExecute by readResponse,
			// whose exceptions select the catch blocks below.
			datas.sendRequest(getActivity());
			return datas;
		}

		@Override
		protected void onPostExecute(ComSaveAd datas){
			int savedAdCjid;

			
			try {
				((TabletActivity) getActivity()).getWaitingDialog().dismiss();
			} catch (Exception e) {
			}

			try {
				// The star, toast and manager are updated only if readResponse throws nothing.
				datas.readResponse();
				savedAdCjid = datas.getComBasicResponse().getCjid();
				
				job_star.setOnClickListener(deleteAd);
				job_star.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				job_star.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				
				Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.DETAIL_PAGE_AD_SAVED_CONFIRMATION), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				// Records the ad with the server id, which deleteAd later finds through
				// getSavedAdsCjid.
				cjGlobal.getSavedAdsManager().addAd(ad, savedAdCjid);
				
				// Only the results list is refreshed; the saved-jobs screen is not notified on
				// save.
				if (!isFromSavedAds()) {
					((JobResultsTablet)getActivity()).notifyList(true);
				}
				
			} catch (NetworkErrorException e1) {
				// A network error opens the connection-problem screen.
				Intent intent = new Intent(getActivity(), ConnectionProblemTablet.class);
                startActivity(intent);
			} catch (AlertAlreadyExistsException e2) {
				// An already saved ad only gets a toast; the star is left unchanged.
				Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.DETAIL_PAGE_AD_ALREADY_SAVED), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			} catch (UpgradeMandatoryException e2) {
				Log.e(TAG, "Upgrade is mandatory");
				// The confirm button runs the host's goToAndroidMarket action.
				TabletActivity.displayDialogWithConfirm(getActivity(), R.string.UPGRADE_MANDATORY, R.string.OK, ((TabletActivity) getActivity()).goToAndroidMarket);
			} catch (DatabaseMaintenanceException e3) {
				// execute() runs on the exception before the maintenance dialog is shown.
				e3.execute();
				((TabletActivity) getActivity()).displayDialog(getActivity(), R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK); 
			}
			catch (AndroidException e) {
				// Any other AndroidException runs execute() and shows the service-unavailable
				// dialog.
				e.execute();
				((TabletActivity) getActivity()).displayDialog(getActivity(), R.string.APP_SERVICE_UNAVAILABLE, R.string.OK); 
			}
		}
	}
	
	/**
	 * Deletes a saved ad by its server id, then returns the star to the unsaved state.
	 */
	protected class DeleteAdTask extends AsyncTask<Void, Void, ComDeleteSavedAd> {
		private int savedAdCjid;
		
		public DeleteAdTask(int savedAdCjid) {
			// The id comes from the saved-ads manager lookup in deleteAd.
			this.savedAdCjid = savedAdCjid;
		}

		@Override
		protected void onPreExecute(){
			try {
				((TabletActivity) getActivity()).getWaitingDialog().show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComDeleteSavedAd doInBackground(Void... arg0) {
			Thread.currentThread().setName(this.getClass().getName().toString()+"-"+TAG);

			ComDeleteSavedAd datas = new ComDeleteSavedAd(cjGlobal);
			// The id is sent as a decimal string.
			datas.getComBasicParameters().setAd_cjid(String.valueOf(savedAdCjid));
			datas.sendRequest(getActivity());
			return datas;
		}

		@Override
		protected void onPostExecute(ComDeleteSavedAd datas){	
			
			try {
				((TabletActivity) getActivity()).getWaitingDialog().dismiss();
			} catch (Exception e) {
			}

			try {
				// The star and manager are updated only if the delete reply parses without an
				// exception.
				datas.readResponse();
				
				job_star.setOnClickListener(saveAd);
				job_star.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				job_star.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				// Removes the ad locally, then either refreshes the results list or asks
				// SavedJobsTablet to drop the entry, based on fromSavedAds.
				cjGlobal.getSavedAdsManager().removeAd(ad);
				
				if (!isFromSavedAds()) {
					((JobResultsTablet)getActivity()).notifyList(true);
				} else {
					((SavedJobsTablet)getActivity()).launchDeleteAd();
				}
			} catch (NetworkErrorException e1) {
				// A network error opens the connection-problem screen, as in SavedAdTask.
				Intent intent = new Intent(getActivity(), ConnectionProblemTablet.class);
                startActivity(intent);
			} catch (UpgradeMandatoryException e2) {
				Log.e(TAG, "Upgrade is mandatory");
				// Unlike SavedAdTask, the maintenance and general error branches below show their
				// dialogs without calling execute() on the exception.
				TabletActivity.displayDialogWithConfirm(getActivity(), R.string.UPGRADE_MANDATORY, R.string.OK, ((TabletActivity) getActivity()).goToAndroidMarket);
			} catch (DatabaseMaintenanceException e3) {
				((TabletActivity) getActivity()).displayDialog(getActivity(), R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK); 
			} catch (AndroidException e) {
				((TabletActivity) getActivity()).displayDialog(getActivity(), R.string.APP_SERVICE_UNAVAILABLE, R.string.OK); 
			}
		}
	}	

	/**
	 * Returns the ad last passed to displayFirstAd, or null before that.
	 */
	public ClientAdOnline getAd() {
		return ad;
	}
	
	public void setAd(ClientAdOnline ad) {
		this.ad = ad;
	}

	public boolean isFromSavedAds() {
		return fromSavedAds;
	}

	/**
	 * Set by the host before the star is used, since both delete and the tasks read it.
	 */
	public void setFromSavedAds(boolean fromSavedAds) {
		this.fromSavedAds = fromSavedAds;
	}
}
