/*
 * Shows the signed-in user's saved job ads on a tablet, with a list on one side and a detail
 * fragment beside it. onCreate wires the action bar, the login views and the list adapter; each
 * onResume starts ListSavedAdsTask when the system check passes and the device is online.
 * handleGetAdsOK then sorts the ads newest first, moves expired ads (null title) to the end,
 * stores them in the shared saved-ads manager and fills the list and the detail pane. Deleting
 * goes from a row's delete icon through a confirmation dialog into the adsToDelete queue, which
 * DeleteAdTask drains one request at a time. Orientation changes resize the list fragment and
 * re-pad the empty-state view.
 */
package com.jalvelia.android.view.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteSavedAd;
import com.jalvelia.android.newproducts.common.comobjects.ComGetSavedAds;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.facebook.FacebookException;
import com.facebook.widget.LoginButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Relies on members it does not declare, such as iconFont, waitingDialog, mGoogleApiClient,
 * mSignInClicked, callbackFacebook, resolveSignInError and displayDialog, which it inherits from
 * LoginActivityTablet or that class's ancestors.
 */
public class SavedJobsTablet extends LoginActivityTablet {

	private final static String TAG = "SavedJobsTablet";
	
	private CJGlobal cjGlobal;
	private Activity currentActivity;

	private ListSavedAdsFragment fragment;
	private SavedJobsListAdapter adapter;
	/**
	 * The adapter is built over the list this field first points to. Later code reassigns the
	 * field, so the adapter is refilled with clear and addAll rather than by reassigning.
	 */
	private List<ClientUserSavedAd> savedAds = new ArrayList<ClientUserSavedAd>();
	/**
	 * Queue of pending deletions, read from index 0. Each finished DeleteAdTask removes the head
	 * and starts the next task while any entries remain.
	 */
	private List<ClientUserSavedAd> adsToDelete = new ArrayList<ClientUserSavedAd>();
	private RelativeLayout noSavedAdsLayout;
	
/*
 * 
 * 																		ACTIVITY_ON
 * 
 *************************************************************************************************************************************************************************************************************************************************/	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.saved_ads);
		
		cjGlobal = (CJGlobal) getApplication();

		currentActivity = this;
		
		// Views and fields are set up only when the check passes. Otherwise adapter, fragment and
		// noSavedAdsLayout stay null, and onResume repeats the same check before starting the task
		// that uses them.
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			
			// show back arrow and search fields and hide centered title
			getActionBar().getCustomView().findViewById(R.id.backIcon).setVisibility(View.VISIBLE);
			getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
			getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);
			
			// listen to click on back layout
			getActionBar().getCustomView().findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Back handling in portrait unwinds one view level per tap: the web view
					// returns to the job view, a hidden result list is shown again, and only
					// otherwise does the activity finish. This is the same logic as onBackPressed.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && findViewById(R.id.webview).getVisibility() == View.VISIBLE) {
						findViewById(R.id.jobview).setVisibility(View.VISIBLE);
						findViewById(R.id.webview).setVisibility(View.GONE);
					} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && findViewById(R.id.results_layout).getVisibility() == View.GONE) {
						findViewById(R.id.results_layout).setVisibility(View.VISIBLE);
					} else {
						finish();
					}
				}});
	
			// set the font
			((TextView)findViewById(R.id.image_no_favorites)).setTypeface(iconFont);
			((TextView)findViewById(R.id.image_not_logged)).setTypeface(iconFont);
			
			// check connection 
			if (!cjGlobal.isOnline()) {
				((RelativeLayout) findViewById(R.id.notLoggedLayout)).setVisibility(View.VISIBLE);
			}
			
			// initialize login views
			initLoginViews();
			
			// init fragments
			fragment = (ListSavedAdsFragment) getFragmentManager().findFragmentById(R.id.frag_list_jobs);
			// The adapter is not attached to the ListView here. handleGetAdsOK sets it after
			// adding the header.
			adapter = new SavedJobsListAdapter(this, R.layout.results_content, savedAds);
			
			((TextView)findViewById(R.id.show_results_font)).setTypeface(iconFont);
			
			((RelativeLayout)findViewById(R.id.show_results_layout)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showResults();
				}});

			noSavedAdsLayout = ((RelativeLayout) findViewById(R.id.noFavoritesLayout));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so the Facebook login mode is reset to LOGIN whenever the screen
		// comes back to the front.
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);
		
		// check ID system
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			// When offline, no request is made, and the notLoggedLayout that onCreate made visible
			// stays on screen.
			if (cjGlobal.isOnline()) {
				// get the saved ads
				(new ListSavedAdsTask()).execute();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();	 
	}
	
/*
 * 
 * 																		PUBLIC
 * 
 *************************************************************************************************************************************************************************************************************************************************/	

	public void initLoginViews() {
		
		// create account button
		Button register = (Button) findViewById(R.id.button_create_account);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the create-account button and the sign-in layout open LoginNewTablet. Only
				// the sign-in path adds the toSignin extra.
				Intent i = new Intent(SavedJobsTablet.this, LoginNewTablet.class);
				startActivity(i);
			}
		});
		
		// signin layout
		RelativeLayout signin = (RelativeLayout) findViewById(R.id.signin_layout);
		signin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SavedJobsTablet.this, LoginNewTablet.class);
				i.putExtra("toSignin", true);
				startActivity(i);
			}
		});
		
		// Login Facebook
		((TextView) findViewById(R.id.facebookIcon)).setTypeface(iconFont);
		LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
		// Clears the Facebook button's default drawables and padding so the custom selector
		// background defines its look.
		authButton.setBackgroundResource(R.drawable.button_pressed_selector);
		authButton.setCompoundDrawables(null, null, null, null);
		authButton.setPadding(0, 0, 0, 0);
        authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
			@Override
			public void onError(FacebookException error) {
				Log.i(TAG, "Error " + error.getMessage());
			}
        });
        // Asks Facebook only for the basic profile and email. Session changes go to the inherited
        // callbackFacebook.
        authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        authButton.setSessionStatusCallback(callbackFacebook);
		
		// google signin button
        ((TextView)findViewById(R.id.googleIcon)).setTypeface(iconFont);
        RelativeLayout googleButton = (RelativeLayout) findViewById(R.id.google_signin);
        googleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Signin button clicked
				if (v.getId() == R.id.google_signin && !mGoogleApiClient.isConnecting()) {
				    mSignInClicked = true;
				    resolveSignInError();
				}
			}
		});
        
        // hide the social login block when facebook is hidden
        if (cjGlobal.isHideFacebook()) {
			findViewById(R.id.social_layout).setVisibility(View.GONE);
			findViewById(R.id.or_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * hideResults and showResults flip results_layout and show_results_layout in opposite
	 * directions, so exactly one of the two is visible after either call.
	 */
	public void hideResults() {
		((LinearLayout) findViewById(R.id.results_layout)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.show_results_layout)).setVisibility(View.VISIBLE);
	}
	
	public void showResults() {
		((LinearLayout) findViewById(R.id.results_layout)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.show_results_layout)).setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Same unwinding as the action-bar back icon in onCreate, so the hardware back key and the
		// icon behave the same way.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && findViewById(R.id.webview).getVisibility() == View.VISIBLE) {
			findViewById(R.id.jobview).setVisibility(View.VISIBLE);
			findViewById(R.id.webview).setVisibility(View.GONE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && findViewById(R.id.results_layout).getVisibility() == View.GONE) {
			findViewById(R.id.results_layout).setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}
	
/*
 * 
 * 																		SERVER RESPONSE
 * 
 *************************************************************************************************************************************************************************************************************************************************/	

	private void handleGetAdsOK(ComGetSavedAds datas) {
		// A null ad list from the server is treated like an empty one: the no-saved-ads view is
		// shown and the adapter is left untouched.
		if (datas.getComBasicResponse().getResponse().getAds() != null) {
			Log.d(TAG, "[SAVED_ADS_DISPLAY] Saved ads retreived Ok! count : " + datas.getComBasicResponse().getResponse().getAds().size());
			
			savedAds = datas.getComBasicResponse().getResponse().getAds();
			
			// sort ad by date desc
			Collections.sort(savedAds, new Comparator<ClientUserSavedAd>() {
				@Override
				public int compare(ClientUserSavedAd first, ClientUserSavedAd second) {
					// The six ints go to the Date(year, month, date, hrs, min, sec) constructor.
					// Both sides are converted the same way, so the relative order holds.
					// Returning second.compareTo(first) sorts newest first: if first is one day
					// later, the result is negative and first comes earlier.
					int[] firstDateParts = first.getCreation_datetime();
					Date firstDate = new Date(firstDateParts[0],firstDateParts[1],firstDateParts[2],firstDateParts[3],firstDateParts[4],firstDateParts[5]);
					
					int[] secondDateParts = second.getCreation_datetime();
					Date secondDate = new Date(secondDateParts[0],secondDateParts[1],secondDateParts[2],secondDateParts[3],secondDateParts[4],secondDateParts[5]);
					return secondDate.compareTo(firstDate);
				}
			});
			
			// This split keeps the date order inside each group. Sorted [A expired, B, C expired,
			// D] becomes [B, D, A, C].
			List<ClientUserSavedAd> tempSavedAds = new ArrayList<ClientUserSavedAd>();
			List<ClientUserSavedAd> tempExpiredAds = new ArrayList<ClientUserSavedAd>();
			
			// move expired ads to the end of the list
			for (int i = 0; i < savedAds.size(); i++) {
				// A null title in the ad's solr info marks the ad as expired. getView and the
				// detail selection below use the same test.
				if (savedAds.get(i).getAd_solr_info().getTitle() == null)
					tempExpiredAds.add(savedAds.get(i));
				else
					tempSavedAds.add(savedAds.get(i));
			}
			
			tempSavedAds.addAll(tempExpiredAds);
			
			savedAds = tempSavedAds;
			
			// The manager keeps this ordered list. DeleteAdTask and launchDeleteAd later read it
			// back from there instead of from the field.
			cjGlobal.getSavedAdsManager().setSavedAds(savedAds);

			if (savedAds.size() > 0) {
				Log.d(TAG, "[GET_ADS_DISPLAY] Ok! count: " + savedAds.size());
				noSavedAdsLayout.setVisibility(View.GONE);
				
				// header
		        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View headerView = inflater.inflate(R.layout.results_list_header, null);
				((TextView) headerView.findViewById(R.id.results_value)).setText(R.string.SAVED_OFFERS);
				((TextView) headerView.findViewById(R.id.results_value)).setTextSize(17);
				
				// handleGetAdsOK runs again on every resume. Without this check, each visit would
				// stack another header above the list.
				if (fragment.getListView().getHeaderViewsCount() < 1)
					fragment.getListView().addHeaderView(headerView, null, false);
					
				// The header is added before setAdapter, which older ListView versions require.
				// The adapter's own mutators do not notify, so notifyDataSetChanged is called
				// explicitly.
				adapter.clear();
				adapter.addAll(savedAds);
				fragment.getListView().setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// display the first one in the detail fragment
				if (savedAds.get(0).getAd_solr_info().getTitle() != null)
				{
					// Reached when the first ad has a title. Because expired ads were moved last,
					// the else branch runs only when every saved ad is expired, and then the
					// detail pane is replaced by the expired notice.
					findViewById(R.id.ad_expired).setVisibility(View.GONE);
					// The detail fragment may be absent from the current layout. The first ad is
					// shown only when the fragment exists and is part of the layout.
					final DetailJobFragment fragmentDetailAd = (DetailJobFragment) getFragmentManager().findFragmentById(R.id.frag_detail_job);
					if (fragmentDetailAd != null)
						fragmentDetailAd.getView().setVisibility(View.VISIBLE);
				    if (fragmentDetailAd != null && fragmentDetailAd.isInLayout()) {
				    	fragmentDetailAd.setFromSavedAds(true);
				    	fragmentDetailAd.displayFirstAd(savedAds.get(0).getAd_solr_info());
				    }
				}
				else {
			    	((DetailJobFragment) getFragmentManager().findFragmentById(R.id.frag_detail_job)).getView().setVisibility(View.GONE);
			    	((RelativeLayout)findViewById(R.id.ad_expired)).setVisibility(View.VISIBLE);


			    }
			} else {				
				Log.d(TAG, "NO SAVED ADS");
				noSavedAdsLayout.setVisibility(View.VISIBLE);
			}
				
		}
		else{	
			Log.d(TAG, "[SAVED_ADS_DISPLAY] NO Saved ads!");
			noSavedAdsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Caches a row's TextViews in the row view's tag, so recycled rows skip repeated lookups.
	 */
	static class ViewHolder{
		TextView title;
		TextView location_company;
		TextView salary;
		TextView contract;
		TextView description;
		TextView date;
		TextView site;
		TextView share;
		TextView delete;
    }
	
	/**
	 * The mutators work directly on the list given at construction. They ignore null arguments and
	 * skip ArrayAdapter's automatic notification, so callers call notifyDataSetChanged themselves.
	 */
	private class SavedJobsListAdapter extends ArrayAdapter<ClientUserSavedAd> {
		private LayoutInflater mInflater;
		List<ClientUserSavedAd> list;
		
		public SavedJobsListAdapter(Context context, int textViewResourceId, List<ClientUserSavedAd> items) {
			super(context, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);
			this.list = items;
		}
		
		@Override
		public void add(ClientUserSavedAd object) {
			if (object != null)
				this.list.add(object);
		}
		
		@Override
		public void addAll(Collection<? extends ClientUserSavedAd> objects) {
			if (objects != null)
				this.list.addAll(objects);
		}

		@Override
		public void remove(ClientUserSavedAd object) {
			if (object != null)
				this.list.remove(object);
		}

		@Override
		public void clear() {
			this.list.clear();
		}

		@Override
		public ClientUserSavedAd getItem(int position) {
			// Reads straight from the backing list. A position outside 0..size-1 throws
			// IndexOutOfBoundsException.
			return list.get(position);
		}
		
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
	        
	        // A null convertView means no recycled row, so a new one is inflated and its holder
	        // stored in the tag. Otherwise the holder comes back from the tag.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.saved_ads_content, null);
	            holder = new ViewHolder();
	            
	            holder.title  						= (TextView) convertView.findViewById(R.id.list_title);
	        	holder.location_company 			= (TextView) convertView.findViewById(R.id.list_location_company);
	        	holder.salary 						= (TextView) convertView.findViewById(R.id.list_salary);
	        	holder.contract 					= (TextView) convertView.findViewById(R.id.list_contract);
	        	holder.description					= (TextView) convertView.findViewById(R.id.list_description);
	        	holder.date 						= (TextView) convertView.findViewById(R.id.list_date);
	        	holder.site 						= (TextView) convertView.findViewById(R.id.list_site);
	        	holder.share 						= (TextView) convertView.findViewById(R.id.list_share);
	        	holder.delete 						= (TextView) convertView.findViewById(R.id.list_delete);
	        	
	            convertView.setTag(holder);
	        }
	        else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			
			// The solr info decides the row layout: a null title shows the expired variant built
			// from the saved record itself.
			final ClientAdOnline adOnline = list.get(position).getAd_solr_info();
			
			((TextView)convertView.findViewById(R.id.list_share)).setTypeface(iconFont);
			((TextView)convertView.findViewById(R.id.list_delete)).setTypeface(iconFont);

			
			// ad has not expired
			if (adOnline.title != null) {
				
				// Both blocks are set every time because a recycled row may last have shown the
				// other variant.
				convertView.findViewById(R.id.infos_expired_ad).setVisibility(View.GONE);
				convertView.findViewById(R.id.infos_ad).setVisibility(View.VISIBLE);
				
				// Title
				holder.title.setText(adOnline.title);
				
				 // Company & Location
				String company_locations = "";
				
				// company
				if ((adOnline.company != null) && (adOnline.company.name != null))
					company_locations += adOnline.company.name;

				// locations
				String locations = "";
				// Joins location basenames with " | ". Company X with locations [Paris, Lyon]
				// gives "X - Paris | Lyon"; with no company the result is just "Paris | Lyon".
				for (int i=0; i<adOnline.getLocations().length; i++) {
					
					locations += adOnline.getLocations()[i].getBasename();
			
					if (i < adOnline.getLocations().length -1)
						locations +=" | ";
				}
				
				if (!locations.equals("")) {
					if (!company_locations.equals(""))  {
						company_locations += " - " ;
						company_locations += locations;
					}
					else
						company_locations +=locations;
				}
				
				// Visibility is set in both branches so a recycled row does not keep a previous
				// ad's text or visibility.
				if (!company_locations.equals("")) {
					holder.location_company.setText(company_locations);
					holder.location_company.setVisibility(View.VISIBLE);
				} else
					holder.location_company.setVisibility(View.GONE);
	        	
				// salary
				if (adOnline.display_salary != null) {
					holder.salary.setText(adOnline.display_salary);
					holder.salary.setVisibility(View.VISIBLE);
				} else
					holder.salary.setVisibility(View.GONE);
				
				// contract
				String contract = "";
				// Period text is added only for the value "P", and the contract type is appended
				// after " - " when there is one. The contract object itself is dereferenced, so it
				// must not be null.
				if (adOnline.contract.period != null) {
			
					if (adOnline.contract.period.equals("P"))
						contract += cjGlobal.getContractPeriodStr(adOnline.contract.period);
				}
				if (adOnline.contract.type!= null) {
			
					if (!contract.equals(""))
						contract += " - " + cjGlobal.getContractTypeStr(adOnline.contract.type);
					else
						contract += cjGlobal.getContractTypeStr(adOnline.contract.type);
				}
				
				if (!contract.equals("")) { 
					holder.contract.setText(contract);
					holder.contract.setVisibility(View.VISIBLE);
				} else
					holder.contract.setVisibility(View.GONE);
				
				// description
				holder.description.setText(Html.fromHtml(adOnline.getAd_text_highlight()));
				
				// date
				Integer timestamp = adOnline.getCreationtime();
				// creationtime holds seconds. The value is cast to long before multiplying by
				// 1000, because 1,500,000,000 × 1000 would overflow an int. A null timestamp fails
				// when it is unboxed.
				Date time = new Date((long)timestamp*1000);
		    	
				SimpleDateFormat dateFormatter;
				// Arabic devices format with the UK locale while other languages use the default
				// locale. Japanese instead uses the LONG date style in the Japanese locale,
				// upper-cased.
				if (Locale.getDefault().getLanguage().equals("ar"))
					dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
				else
					dateFormatter = new SimpleDateFormat("dd MMM yyyy");
				
				 if (Locale.getDefault().getLanguage().equals("ja")) 
					holder.date.setText(SimpleDateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.JAPAN).format(time).toUpperCase());
				 else
					holder.date.setText(dateFormatter.format(time));
				
				// site
				holder.site.setText(adOnline.site.getHostname());
				
				// Delete
				holder.delete.setTag(position);
				// The row position stored in the tag is what deleteAd reads to pick the ad from
				// savedAds.
				holder.delete.setOnClickListener(deleteAd);
				
				holder.share.setVisibility(View.GONE);
				
			} else {
				// Expired rows show the title kept on the saved record, since the solr info has
				// none, and hide the date line.
				convertView.findViewById(R.id.infos_expired_ad).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.infos_ad).setVisibility(View.GONE);
	
				((TextView)convertView.findViewById(R.id.expired_ad_title)).setText(list.get(position).getAd_title());
				convertView.findViewById(R.id.expired_ad_date).setVisibility(View.GONE);
				
				// Delete
				holder.delete.setTag(position);
				holder.delete.setOnClickListener(deleteAd);
				
			}
			
			// manage selected list item
			if (fragment.getCurrentIndex() == position + 1) {
				// The current index counts the list header as position 0, so row position p is
				// selected when the index equals p + 1. The else branch resets the background
				// because rows are recycled.
				convertView.findViewById(R.id.layout_result).setSelected(true);
				convertView.findViewById(R.id.layout_result).setBackgroundColor(getResources().getColor(R.color.COLOR_BACKGROUND_APP));
			}
			else 
				convertView.findViewById(R.id.layout_result).setBackground(getResources().getDrawable(R.drawable.background_listitem_white));
			
			return convertView;
			
		}
	}
	
	/**
	 * Reads the row position from the tag and sends the ad's preview URL through ACTION_SEND as
	 * plain text. The string resources' %1$1$@ and %2$2$@ tokens are replaced with the app name
	 * and the URL. getView hides the share icon and does not attach this listener.
	 */
	View.OnClickListener shareAd = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Integer position = (Integer)v.getTag();
			
			((TextView)v.findViewById(R.id.list_share)).setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
			
			String url = adapter.getItem(position).getAd_solr_info().getPreview_url();
			
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			
			String title = getResources().getString(R.string.SHARING_ADS_MESSAGE_TITLE).replace("%1$1$@", "Jalvelia");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			
			String message = getResources().getString(R.string.SHARING_ADS_MESSAGE_CONTENT).replace("%1$1$@", "Jalvelia").replace("%2$2$@", url);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);
			
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
	};
	
	/**
	 * Deletes one saved ad on the server. Callers always pass position 0 with the current head of
	 * adsToDelete; position picks the cjid to send, and ad is the record removed from the manager.
	 */
	private class DeleteAdTask extends AsyncTask<Void, Void, ComDeleteSavedAd> {

		int position;
		ClientUserSavedAd ad;
		
		public DeleteAdTask(int position, ClientUserSavedAd ad) {
			this.position = position;
			this.ad = ad;
		}
		
		@Override
		protected void onPreExecute() {
			try {
				// Any exception from showing the dialog is ignored, so the request still runs.
				waitingDialog.show();
			} catch (Exception e) {}
		}

		@Override
		protected ComDeleteSavedAd doInBackground(Void... params) {
			ComDeleteSavedAd datas = new ComDeleteSavedAd(cjGlobal);

			datas.getComBasicParameters().setAd_cjid(String.valueOf(adsToDelete.get(position).getCjid()));
			datas.sendRequest(SavedJobsTablet.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComDeleteSavedAd datas) {
			
			// The dialog is dismissed only when this is the last queued delete. With several
			// queued, it stays up across the chained tasks.
			if (adsToDelete.size() == 1) {
				try {
					waitingDialog.dismiss();
				} catch (Exception e) {}
			}
			
			try {
				// readResponse throws on failure. The catch blocks then skip the manager update,
				// the list refresh and the queue advance, so the head entry stays in adsToDelete.
				datas.readResponse();
				
				Log.d(TAG, "[DELETE_SAVED_ADS_DISPLAY] Ok! ");

				cjGlobal.getSavedAdsManager().removeAd(ad);
				
				// Reloads the list from the manager after the removal, so the screen matches the
				// shared copy.
				savedAds = cjGlobal.getSavedAdsManager().getSavedAds();
				
				// if after deleting, there is no more ad -> show no saved ads page
				if(savedAds.size() == 0) {
					noSavedAdsLayout.setVisibility(View.VISIBLE);
			    	adapter.notifyDataSetChanged();
				}
				adapter.clear();
				adapter.addAll(savedAds);

				// restart detail ad fragment and select the first element
				if (adapter.getCount() > 0) {
					ClientUserSavedAd savedAd = adapter.getItem(0);
					ClientAdOnline ad = savedAd.getAd_solr_info();
					
					if (ad.getTitle() != null) {
					    DetailJobFragment fragmentDetailAd = (DetailJobFragment) getFragmentManager().findFragmentById(R.id.frag_detail_job);
					    if (fragmentDetailAd != null && fragmentDetailAd.isInLayout()) {
					    	fragmentDetailAd.setFromSavedAds(true);
				    	        
					    	// triggered when you delete a saved ad
					    	fragmentDetailAd.setAd(ad);
	
				    		fragmentDetailAd.displayFirstAd(ad);
					    }
					}
					else {
				    	getFragmentManager().findFragmentById(R.id.frag_detail_job).getView().setVisibility(View.GONE);
				    	findViewById(R.id.ad_expired).setVisibility(View.VISIBLE);

				    }
				}
					
				// Index 1 is the first ad because the header takes index 0 (see getView's position
				// + 1 check).
				fragment.setCurrentIndex(1);
				adapter.notifyDataSetChanged();
			
				// call the delete function again for the adsToDelete list
				adsToDelete.remove(0);
				
				if (adsToDelete.size() > 0) {
					DeleteAdTask task = new DeleteAdTask(0, adsToDelete.get(0));
					task.execute();
				}
				else {
					adapter.notifyDataSetChanged();
				}
				
			} catch (NetworkErrorException e) {
				// A network failure opens the connection-problem screen. Other AndroidExceptions
				// run their own handling and then show the service-unavailable dialog.
				Intent i = new Intent(SavedJobsTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(SavedJobsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	View.OnClickListener deleteAd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the row position and is final so the dialog callback can use it.
			// savedAds is read only when DONE is pressed, so the index refers to the list at that
			// moment.
			final Integer position = (Integer)v.getTag();
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SavedJobsTablet.this);
					
			alertDialogBuilder.setMessage(getString(R.string.DELETE_AD)).setCancelable(false)
			.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					
					// Each confirmation starts a fresh single-entry queue, replacing whatever was
					// there before.
					adsToDelete = new ArrayList<ClientUserSavedAd>();
					adsToDelete.add(savedAds.get(position));
					
					// call the delete function
					if (adsToDelete.size() > 0) {
						DeleteAdTask task = new DeleteAdTask(0, adsToDelete.get(0));
						task.execute();
					}

					adapter.notifyDataSetChanged();
					
					dialog.cancel();
				}
			}).setNegativeButton(getString(R.string.CANCEL),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
					
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	};
	
	/**
	 * Rebuilds the list and the detail pane from the saved-ads manager with the same steps as
	 * DeleteAdTask's success path, but sends no request and uses no queue.
	 */
	public void launchDeleteAd() {
		
		savedAds = cjGlobal.getSavedAdsManager().getSavedAds();
		
		// if after deleting, there is no more ad -> show no saved ads page
		if(savedAds.size() == 0) {
			noSavedAdsLayout.setVisibility(View.VISIBLE);
	    	adapter.notifyDataSetChanged();
		}
		adapter.clear();
		adapter.addAll(savedAds);
		adapter.notifyDataSetChanged();

		// restart detail ad fragment and select the first element
		if (adapter.getCount() > 0) {
			ClientUserSavedAd savedAd = adapter.getItem(0);
			ClientAdOnline ad = savedAd.getAd_solr_info();
			
			if (ad.getTitle() != null) {
			    DetailJobFragment fragmentDetailAd = (DetailJobFragment) getFragmentManager().findFragmentById(R.id.frag_detail_job);
			    if (fragmentDetailAd != null && fragmentDetailAd.isInLayout()) {
				    fragmentDetailAd.setFromSavedAds(true);
			    	        
				    // triggered when you delete a saved ad
			    	fragmentDetailAd.setAd(ad);

		    		fragmentDetailAd.displayFirstAd(ad);
			    }

			}
			else {
		    	getFragmentManager().findFragmentById(R.id.frag_detail_job).getView().setVisibility(View.GONE);
		    	findViewById(R.id.ad_expired).setVisibility(View.VISIBLE);

		    }
			
			fragment.setCurrentIndex(1);
			adapter.notifyDataSetChanged();
		}
				
	}
	
	/**
	 * In portrait the result list is hidden after the refresh, so the detail view takes the
	 * screen.
	 */
	public void notifyList() {
		adapter.notifyDataSetChanged();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			((LinearLayout)findViewById(R.id.results_layout)).setVisibility(View.GONE);
		}
	}
	
/*
 * 
 * 																		CALL SERVER
 * 
 *************************************************************************************************************************************************************************************************************************************************/	

	private class ListSavedAdsTask extends AsyncTask<Void, Void, ComGetSavedAds> {

		@Override
		protected void onPreExecute() {}

		@Override
		protected ComGetSavedAds doInBackground(Void... params) {
			ComGetSavedAds datas = new ComGetSavedAds(cjGlobal);
			
			// The country comes from the stored user preferences when they exist; otherwise the
			// device locale's country is used. Language and full locale always come from the
			// device.
			if (cjGlobal.getDataManager().getPreferences() != null)
				datas.getComBasicParameters().setCountry_code(cjGlobal.getDataManager().getPreferences().getUser_country_code());
			else
				datas.getComBasicParameters().setCountry_code((Locale.getDefault()).getCountry());
			
			datas.getComBasicParameters().setDevice_language_code((Locale.getDefault()).getLanguage());
			datas.getComBasicParameters().setDevice_locale_code((Locale.getDefault()).toString());

			datas.sendRequest(cjGlobal);
			return datas;
		}

		@Override
		protected void onPostExecute(ComGetSavedAds datas) {
			try {
				// readResponse must succeed before handleGetAdsOK reads the response, so failures
				// go to the catch blocks and the list keeps its earlier contents.
				datas.readResponse();
				handleGetAdsOK(datas);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(SavedJobsTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(SavedJobsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

/*
 * 
 * 																		ACTIVITY_ON
 * 
 *************************************************************************************************************************************************************************************************************************************************/	
			
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// In landscape the list is shown and its width is set to 350, a value passed straight to
		// LayoutParams as pixels.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {	
			
			((LinearLayout)findViewById(R.id.results_layout)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.action_hide_layout)).setVisibility(View.VISIBLE);

			resizeFragment(fragment, 350, LinearLayout.LayoutParams.MATCH_PARENT);
	        // Scrolling is posted so it runs after the resize has been laid out, bringing the
	        // selected row back into view.
	        fragment.getListView().post(new Runnable() {
	            public void run() {
	            	fragment.getListView().smoothScrollToPosition(fragment.getCurrentIndex());
	            }
	        });
		}
		
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			((RelativeLayout)findViewById(R.id.action_hide_layout)).setVisibility(View.GONE);
			
			// In portrait the list fills the width, and the hide action is removed.
			resizeFragment(fragment, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        fragment.getListView().post(new Runnable() {
	            public void run() {
	            	fragment.getListView().smoothScrollToPosition(fragment.getCurrentIndex());
	            }
	        });
		}
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {		
			// Converts dp to pixels, rounding to nearest. At density 2.0, 300 dp gives (int)(600 +
			// 0.5) = 600 px, and the portrait 100 dp gives 200 px.
			float scale = this.getResources().getDisplayMetrics().density;
			int dpAsPixels = (int) (300*scale + 0.5f);
			((LinearLayout)findViewById(R.id.noFavoritesLayoutContainer)).setPadding(dpAsPixels, 0, dpAsPixels, 0);		
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			float scale = this.getResources().getDisplayMetrics().density;
			int dpAsPixels = (int) (100*scale + 0.5f);
			((LinearLayout)findViewById(R.id.noFavoritesLayoutContainer)).setPadding(dpAsPixels, 0, dpAsPixels, 0);		
		}
	}
	
	private void resizeFragment(ListSavedAdsFragment listFragment, int newWidth, int newHeight) {
	    // Does nothing for a null fragment. Only the width argument is applied; the params built
	    // here always use MATCH_PARENT for the height.
	    if(listFragment != null) {
	        View view = listFragment.getView();
	        LinearLayout.LayoutParams params = null;
	        
	        if(newWidth == LinearLayout.LayoutParams.MATCH_PARENT) 
	        	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        else
	        	params = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.MATCH_PARENT);
	        view.setLayoutParams(params);
	        // requestLayout makes the new width take effect on the next layout pass.
	        view.requestLayout();
	    }
	}
	
}
