/*
 * Lists countries with a flag and a localized name, and saves the one the user taps as the default
 * country before returning to Settings. onCreate runs the integrity check, sets up the header and
 * back button, then calls displayCountries, which builds the Country list, marks the entry
 * matching the current country code and binds it through CountriesListAdaptor. A tap stores the
 * code and a language_country locale code in UserPreferences. If no preferences exist yet,
 * defaults are created first, and getUserCountryCode may start GetGeolocationFromApiTask to fill
 * in a country code in the background.
 */
package com.jalvelia.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComGetGeolocationByIP;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Activity that lets the user pick the default country.
 */
public class Countries extends MenuActivity { 
	
	/**
	 * Icon typeface loaded in onCreate and reused by the adapter for every row's check icon, so it
	 * must be set before the list is displayed.
	 */
	private Typeface iconFont;
	
	private UserPreferences userPreferences;
	/**
	 * Compared by exact, case-sensitive equals against the entries of the country string array, so
	 * it must use the same code form, for example "FR".
	 */
	private String user_country ; 						// The selection of the user - country code
	/**
	 * Matched by reference in getView, so only the exact Country instance built in
	 * displayCountries gets the check icon.
	 */
	private Country selected_country ;					// The selected country 
    Locale  user_locale;								// The user locale (language used for country names)
    
    private CJGlobal cjGlobal ;
    
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.countries);
		
		cjGlobal =(CJGlobal) getApplication();
		cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
		// When the check fails, nothing is set up: userPreferences stays null and no list is
		// shown.
		if (IntegrityChecker.checkSystem(this,this) == true) 
		{
			// May be null; displayCountries and the click handler both handle a missing
			// preferences object.
			userPreferences = cjGlobal.getDataManager().getPreferences();
		  
			TextView top_title = (TextView) findViewById(android.R.id.title);
			top_title.setText(getString(R.string.DEFAULT_COUNTRY));
			RelativeLayout menuBtn = (RelativeLayout) findViewById(R.id.leftButton);
	        menuBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent i = new Intent(Countries.this, Settings.class);
	                startActivity(i);
	                finish();
	            }
	        });
	        iconFont = FontsLoader.getTypeface(this, 0); 
	        ((TextView) findViewById(R.id.leftButton_back)).setTypeface(iconFont);
	        ((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
	        ((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
	        ((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.GONE);
				
			displayCountries();
		}
	}
	
	/**
	 *    Display the list of countries. 
	 */
	private void displayCountries () {
		 // Get the user country code (from preferences)
		if (userPreferences != null) {
			user_country=userPreferences.getUser_country_code(); 
		} else {
			// Falls back to the device country, e.g. "FR" for a fr_FR default locale.
			user_country= Locale.getDefault().getCountry().toString();
		}
		
		 // Get the user locale (x language)
		 user_locale = Locale.getDefault();
		 
		 final AssetManager assetManager=getAssets();
		 
		 String[] country_names = getResources().getStringArray(R.array.country);
		 final ArrayList<Country> countries = new ArrayList<Country>();
		 // Create all flags
		 for (String  country_name:country_names)
		 {
			 Country country = new Country();
			 Drawable flag;
			 // getDisplayCountry() with no argument names the country in the default locale, e.g.
			 // code "DE" under a French device gives "Allemagne".
			 Locale locale = new Locale(user_locale.getLanguage(),country_name);
			 
			 try 
			 {
				 // Each country needs an asset named images/flags/<code>.png; if opening it fails,
				 // the IOException skips the whole country, so it is neither listed nor
				 // selectable.
				 InputStream flagStream = assetManager.open("images/flags/"+country_name + ".png");
				 try {
					 flag = Drawable.createFromStream(flagStream, null);
				 } finally {
					 // Closing in finally releases the stream even when decoding throws.
					 flagStream.close();
				 }
				 country.flag = flag;
				 country.name = locale.getDisplayCountry();
				 country.id= country_name; 
				 
				 if (user_country.equals(country_name)) {
					 selected_country = country;
				 }
				 countries.add(country);
			 } catch (IOException e1) {
				 Log.e("flag load", "Unable to createFromStream" + "images/flags/"+country_name + ".png");
			 }
		 }
		
		 // Sort
		 Collections.sort(countries, new Comparator<Country>() {
			 @Override
				public int compare(Country c1, Country c2) {
				    // PRIMARY strength ignores case and accents, so "Égypte" sorts between
				    // "Danemark" and "Espagne" rather than after "Z". A new Collator is fetched on
				    // every comparison.
				    Collator coll = Collator.getInstance(Locale.getDefault());
				    coll.setStrength(Collator.PRIMARY);
				    return coll.compare(c1.name, c2.name);
				}
		});
		 
		   // Display list on the screen
			final ListView lv=(ListView)findViewById(android.R.id.list);
			final CountriesListAdaptor adaptor = new CountriesListAdaptor(this,R.layout.countries,countries);
			lv.setAdapter(adaptor);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					// The adapter holds the sorted list, so the position maps straight to the
					// Country shown in that row.
					Country c = (Country)lv.getItemAtPosition(position);
					if (c!=null) 
					{
						user_country = c.id;
						// Replacing the reference and then notifying the adapter moves the check
						// icon to the tapped row.
						selected_country = c;
						// Refresh the 'check_icon' display
						adaptor.notifyDataSetChanged();
						
						// Save in local
						if (userPreferences == null) 
						{
							// Default preferences
							userPreferences = new UserPreferences();
							// Defaults are saved first, then overwritten by the picked values
							// below. getUserCountryCode may start the geolocation task as a side
							// effect.
							userPreferences.setLocale_code(Locale.getDefault().toString()) ;
							userPreferences.setUser_country_code(getUserCountryCode().toUpperCase()) ;
							cjGlobal.getDataManager().savePreferences(userPreferences);
						} 
						
						// Builds e.g. "fr" + "_" + "BE" = "fr_BE" from the device language and the
						// picked code.
						userPreferences.setLocale_code(user_locale.getLanguage()+"_"+user_country) ;
						userPreferences.setUser_country_code(user_country) ;
						// This runs on the main thread before any onPostExecute can, so a
						// geolocation task started above finds this code already set and returns
						// without changing it, unless the code is empty.
						cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);
				
						Intent i = new Intent(Countries.this, Settings.class);
						startActivity(i);
						finish();
					}
				}
		});
	}
	
		/**
		 * Countries list
		 *
		 */
		private class CountriesListAdaptor extends ArrayAdapter<Country> 
		{

			private LayoutInflater mInflater;
			private ArrayList<Country> locs;
			public CountriesListAdaptor(Context context, int textViewResourceId,ArrayList<Country> items) 
			{
				super(context, textViewResourceId,  items);
				mInflater 		= LayoutInflater.from(context);
				locs			= items;
			}
			/**
			 * Inflates a row only when no recycled view exists and caches its child views in a
			 * ViewHolder tag, so recycled rows skip findViewById.
			 */
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				if (convertView == null) 
				{
					convertView = mInflater.inflate(R.layout.countries_content, null);
					ViewHolder holder = new ViewHolder();
					holder.country_name = (TextView) convertView.findViewById(R.id.country_name);
					holder.country_flag = (ImageView) convertView.findViewById(R.id.country_flag);
					holder.checkIcon = (TextView) convertView.findViewById(R.id.check_icon);
					convertView.setTag(holder);
				} 
				
				ViewHolder holder = (ViewHolder) convertView.getTag();
        
				Country o = locs.get(position);
				holder.country_name.setText(o.name );
				holder.country_flag.setImageDrawable(o.flag);
				holder.checkIcon.setTypeface(iconFont);
        
				// Visibility is set in both branches because recycled rows may still show the icon
				// from an earlier country.
				if (o == selected_country) {
					holder.checkIcon.setVisibility(View.VISIBLE);
				} else {
					holder.checkIcon.setVisibility(View.GONE);
				}
				return convertView;
			}
	}
		/** Country object. 
		 * id = the country code on 2 letters
		 */
		 private class Country {
    	   /**
    	    * Flag, localized display name and country code; toString returns the display name.
    	    */
    	   Drawable flag;
    	   String name;
    	   String id;
    	   
    	   @Override
    	   public String toString() {
    		   return name;
    	   }
       }
		 
	/**
	 * Per-row cache of child views, stored as the row's tag.
	 */
	static class ViewHolder 
    {
        TextView	country_name;
        ImageView 	country_flag;
        TextView checkIcon;
    }
	 
	 /**
		 * Handle key events to start intents
		 * on Android default behaviour
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back goes to Settings without saving and reports the key as consumed. Every other
			// key goes to the superclass.
			boolean returnValCode = false;
			
			// On back button
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent i = new Intent(Countries.this, Settings.class);
				startActivity(i);
				finish();
				returnValCode = true;
			}else{
				returnValCode = super.onKeyDown(keyCode, event);
			}
			return returnValCode;
		}
		
		/**
		 * Returns the network country ISO from TelephonyManager. When it is null or empty, that
		 * value is still returned at once, and the IP geolocation task is started; its result is
		 * saved to preferences later.
		 */
		private String getUserCountryCode()
		{
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE);
			String country_code = telephonyManager.getNetworkCountryIso();
			
		    if(country_code == null || country_code.equals(""))
		    {
		    	ComGetGeolocationByIP datas = new ComGetGeolocationByIP(cjGlobal);
				new GetGeolocationFromApiTask().execute(datas);
		    }
		    return country_code;
	}
	
	/********************
	 * TASKS
	 ********************/
	/**
	 * Get the user country from the geolocation web service
	 * GetGeolocationFromApiTask
	 */
	private class GetGeolocationFromApiTask extends AsyncTask<ComGetGeolocationByIP, Void, ComGetGeolocationByIP> {

		/** {@inheritDoc} */
		@Override
		protected void onPreExecute() {
			
		}

		/** {@inheritDoc} */
		@Override
		protected ComGetGeolocationByIP doInBackground(ComGetGeolocationByIP... params) {
			// Runs on a worker thread; the response is only parsed in onPostExecute on the main
			// thread.
			params[0].sendRequest(Countries.this);
			return params[0];
		}

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(ComGetGeolocationByIP params) {
			
			try {
				// Read ws response
				params.readResponse();
				// A country already saved, such as one the user picked, is kept.
				String chosen_code = userPreferences.getUser_country_code();
				// A non-empty saved code stops the task, so the fallbacks below only fill an empty
				// value.
				if (chosen_code != null && !chosen_code.equals("")) return;
				String country_code = params.getComBasicResponse().getCountry_code();
				if(country_code!=null && !country_code.equals(""))
				{
					userPreferences.setUser_country_code(country_code);
					cjGlobal.getDataManager().savePreferences(userPreferences);
				}else{
					
					/** Check into the configuration locale */
					country_code = getResources().getConfiguration().locale.getCountry(); 
					if (country_code != null && !country_code.equals("")) {
						userPreferences.setUser_country_code(country_code);
						cjGlobal.getDataManager()
								.savePreferences(userPreferences);
					} else {				
					
					/** Lastly, we check into the default locale string */
					String languageCode = getResources().getConfiguration().locale.getLanguage();
					String variant = getResources().getConfiguration().locale.getVariant();
					// Chinese script variants get their own key, e.g. language "zh" with variant
					// "HANS" gives "zh_HANS".
					if("HANS".equals(variant) || "HANT".equals(variant))
					{
						languageCode+="_"+variant;
					}
					
					// Looks up a string resource named after the language key. 0 means there is
					// none, and then nothing is saved.
					int countryCodeFromLang = getResources().getIdentifier(languageCode, "string", getPackageName());
					if (countryCodeFromLang != 0) {
						country_code = getString(countryCodeFromLang);	
						userPreferences.setUser_country_code(country_code);
						cjGlobal.getDataManager()
								.savePreferences(userPreferences);
					}
					}

				}
				
			} catch(NetworkErrorException e) {
				// Opens the connection problem screen without finishing this one.
				Intent i = new Intent(Countries.this, ConnectionProblem.class);
				startActivity(i);
			
			} catch(AndroidException e) {
				e.execute();
				displayDialog(Countries.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

}
