/*
 * Shows the user's saved job alerts on a tablet screen and lets them open one as a search or
 * delete it. On each resume, if the integrity check passes and the user is online, ListAlertsTask
 * fetches the alerts off the UI thread. It stores them, together with a hash-to-cjid map, in the
 * app's alerts manager, and displayAlerts binds a new AlertsListAdaptor over the manager's list.
 * Tapping a row marks it seen through UpdateAlertTask, copies its criteria into the shared current
 * search and opens the results screen. In edit mode each row shows a delete icon that, after
 * confirmation, runs DeleteAlertTask. Either task adjusts the new-alert count held by the CJGlobal
 * application object and redraws the badge, while offline users get the sign-in layout wired by
 * initLoginViews.
 */
package com.jalvelia.android.view.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteAlert;
import com.jalvelia.android.newproducts.common.comobjects.ComGetAlerts;
import com.jalvelia.android.newproducts.common.comobjects.ComUpdateAlert;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUserAlert;
import com.facebook.FacebookException;
import com.facebook.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Builds on LoginActivityTablet, whose iconFont, waitingDialog, Facebook callback, Google client
 * and sign-in helpers are used below without being declared here.
 */
public class AlertsTablet extends LoginActivityTablet {
	private static final String TAG = "AlertsTablet";
	private ListView lv;
	/**
	 * Starts as an empty list so the first adaptor has something to wrap. displayAlerts and the
	 * delete task later repoint it at the alerts manager's list. launchSearch indexes it by row
	 * position, so it must hold the same rows the adaptor shows.
	 */
	private List<ClientUserAlert> alerts = new ArrayList<ClientUserAlert>();
	private AlertsListAdaptor adaptor;
	private RelativeLayout noAlertsLayout;
	private Activity currentActivity;
	/**
	 * When true, rows show the delete icon instead of the arrow, the new marker is hidden and row
	 * taps do nothing. The edit button toggles it, and deleting the last alert clears it.
	 */
	private boolean editMode = false;
	private CJGlobal cjGlobal;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout resource is passed to the parent's two-argument onCreate rather than set
		// here.
		super.onCreate(savedInstanceState, R.layout.alerts);	
		
		cjGlobal = (CJGlobal) getApplication();
		
		currentActivity = this;			
		// Views are wired only when the system check passes; otherwise lv, adaptor and
		// noAlertsLayout stay null, and onResume repeats the same check before starting a fetch.
		if (IntegrityChecker.checkSystem(currentActivity, AlertsTablet.this)) {   
			getActionBar().getCustomView().findViewById(R.id.backIcon).setVisibility(View.VISIBLE);
			getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
			getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);

	        getAndDisplayViews();
			initLoginViews();
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);
        // Alerts are refetched on every resume, so a list changed elsewhere is reloaded when the
        // user returns; nothing is fetched while offline.
        if (IntegrityChecker.checkSystem(currentActivity, AlertsTablet.this) && cjGlobal.isOnline()) {
        	new ListAlertsTask().execute();
        }
    }
	
	private void getAndDisplayViews() {		
		// The sign-in layout is only ever made visible in this class, never hidden again; the list
		// below is wired regardless.
		if(!cjGlobal.isOnline()) {
			findViewById(R.id.notLoggedLayout).setVisibility(View.VISIBLE);
		}
		
		// icons
		((TextView)findViewById(R.id.alerts_title)).setTypeface(iconFont);
		((TextView)findViewById(R.id.alerts_edit)).setTypeface(iconFont);
		((TextView)findViewById(R.id.image_no_alerts)).setTypeface(iconFont); 
		((TextView)findViewById(R.id.image_not_logged)).setTypeface(iconFont); 

        
		noAlertsLayout = (RelativeLayout)findViewById(R.id.noAlertsLayout);        
		
        TextView editButton = (TextView)findViewById(R.id.alerts_edit);
        // Toggling edit mode removes the row tap handler so a tap can't open a search while
        // deleting, or restores it on the way out. It then notifies the adaptor so every visible
        // row is redrawn for the new mode. adaptor is assigned further down this method, before
        // any click can arrive.
        editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editMode) {
					editMode = false;
					lv.setOnItemClickListener(launchSearch);
				}
				else {
					editMode = true;
					lv.setOnItemClickListener(null);
				}
				adaptor.notifyDataSetChanged();
			}
		});
	    
		// list of alerts
		lv = (ListView)findViewById(R.id.listAlerts) ;				
		// This first adaptor wraps the field's initial empty list; displayAlerts replaces it with
		// one over the manager's list.
		adaptor = new AlertsListAdaptor(AlertsTablet.this,	R.layout.alert_content, alerts);
		lv.setAdapter(adaptor);
		lv.setOnItemClickListener(launchSearch);
	}
	
	 /**
	  * Its own alerts field shadows the activity's, so inside this class alerts always means the
	  * list the adaptor was built over. The overridden add, addAll, remove and clear change that
	  * list directly, ignore null and never notify, so callers must call notifyDataSetChanged
	  * themselves.
	  */
	 private class AlertsListAdaptor extends ArrayAdapter<ClientUserAlert>
	    {
	        private LayoutInflater mInflater;
	        private List<ClientUserAlert> alerts;

	          public AlertsListAdaptor(Context context, int textViewResourceId, List<ClientUserAlert> items)
	          {
	              super(context, textViewResourceId, items);
	              mInflater = LayoutInflater.from(context);
	              alerts = items;
	          }	          

	          public void add(ClientUserAlert object) {
	        	  if(object != null)
	        		  alerts.add(object);
	          }
	          
	          public void addAll(Collection<? extends ClientUserAlert> objects ) {
	        	   Log.d(TAG, "addAll before : " + alerts.size());
	        	  if(objects != null)
	        		  alerts.addAll(objects);
	        	  
	        	  Log.d(TAG, "addAll after : " + alerts.size());
	          }
	          
	          public void remove(ClientUserAlert object) {
	        	  if(object != null)
	        		  alerts.remove(object);
	          }
	          
	          public void clear() {
	        	  alerts.clear();
	          }

	          /**
	           * Rows are recycled: a row is inflated only when convertView is null, and its child
	           * views are cached in a ViewHolder tag so reuse skips the lookups. Everything below
	           * is reset on every bind, because a recycled row may still show another alert's
	           * icons, text or marker.
	           */
	          public View getView(final int position, View convertView, ViewGroup parent) {
	              ViewHolder holder;
	              if (convertView == null)
	              {
	                  convertView = mInflater.inflate(R.layout.alert_content, null);
	                  holder = new ViewHolder();
	                  holder.alert_display = (TextView) convertView.findViewById(R.id.alert_display);
	                  holder.is_new = (TextView) convertView.findViewById(R.id.alert_new);	                  	            
	                  holder.delete = (TextView) convertView.findViewById(R.id.delete_icon);
	                  holder.arrow = (TextView) convertView.findViewById(R.id.arrow_right);
	                  convertView.setTag(holder);
	              }
	              else
	              {
	                  holder = (ViewHolder) convertView.getTag();
	              }
	              
	              // icons
	              holder.delete.setTypeface(iconFont);	         
	              holder.arrow.setTypeface(iconFont);
	      
	              // in edit mode, show the delete button instead of the arrow
	              if(editMode) {
	            	  holder.arrow.setVisibility(View.GONE);	            	  
	            	  holder.delete.setVisibility(View.VISIBLE);   
	            	  holder.delete.setOnClickListener(new View.OnClickListener() {
	      				@Override
	      				public void onClick(View v) {
	      	                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AlertsTablet.this);
	      	                alertDialogBuilder.setMessage(getString(R.string.DELETE_THIS_ALERT))
	      	                        .setCancelable(false)
	      	                        .setPositiveButton(getString(R.string.DONE),new DialogInterface.OnClickListener() {
	      	                            public void onClick(DialogInterface dialog,int id) {
	      	                            	// position is resolved only when the user confirms,
	      	                            	// against the adaptor's list, so it must still point
	      	                            	// at the alert that was drawn.
	      	                            	int alert_cjid = alerts.get(position).getCjid(); 	       
	      	                            		              	                            		
	      	                            	// hash : search__location_cjid__contract_period_code__contract_type_code
	      	                            	String hash = alerts.get(position).getSearch().toLowerCase()+"__"+alerts.get(position).getLocation_cjid();
	      	                            	if(alerts.get(position).getContract_period_code() != null)
	      	                            		hash += "__"+alerts.get(position).getContract_period_code();
	      	                            	else
	      		                            	hash += "__null";
	      	                            	if(alerts.get(position).getContract_type_code() != null)
	         	                            	hash += "__"+alerts.get(position).getContract_type_code();
	         	                            else
	         		                            hash += "__null";
	      	                            			      	                            	
	      	    	                        // Only the cjid goes to the server. The hash and the
	      	    	                        // alert object travel with the task so the manager and
	      	    	                        // adaptor are updated only after the server answers.
	      	    	                        ComDeleteAlert datas = new ComDeleteAlert(cjGlobal); 	      
	      	    	                        datas.getComBasicParameters().setAlert_cjid(String.valueOf(alert_cjid));

	      	    	                        // Launch the delete task
	      	    	                        new DeleteAlertTask(position,hash,alerts.get(position)).execute(datas);
	      	    	                        
	      	                                // The confirmation closes at once; the waiting dialog
	      	                                // shown by the task covers the request.
	      	                                dialog.cancel();
	      	                            }
	      	                          })
	      	                        .setNegativeButton(getString(R.string.CANCEL),new DialogInterface.OnClickListener() {
	      	                              public void onClick(DialogInterface dialog,int id) {
	      	                                    dialog.cancel();
	      	                              }
	      	                          });
	      	                  AlertDialog alertDialog = alertDialogBuilder.create();
	      	                  alertDialog.show();
	      				}
	      			});
	              }
	              else {
	            	  holder.arrow.setVisibility(View.VISIBLE);
	            	  holder.delete.setVisibility(View.GONE);
	              }
                                    
	              ClientUserAlert alert = alerts.get(position);
	              
	              // get contract period and contract type labels from codes
	              String filters = "";
	              if(alert.getContract_period_code() != null && !alert.getContract_period_code().equals("")) {
	            	  filters += ", " +cjGlobal.getContractPeriodStr(alert.getContract_period_code());
	              }
	              if(alert.getContract_type_code() != null && !alert.getContract_type_code().equals("")) {
	            	  filters += ", " +cjGlobal.getContractTypeStr(alert.getContract_type_code());
	              }
	              
	              // display searches (search in bold; if search is empty, show "any jobs" in its place)
	              String search = alert.getSearch();
	              String location = alert.getLocation_search();
	              // If search and location are both set, the row shows the search in bold, then
	              // the location and filters. If only the search is set, it shows the plain search
	              // with no filters. An empty search shows the bold any-jobs label in its place,
	              // followed by the location and filters.
	              if(search != null && !search.equals("") && location != null && !location.equals("")) { 	            	  
	            	  holder.alert_display.setText(Html.fromHtml("<b>"+search+"</b>, " + location + filters));
	              }
	              else if(search != null && !search.equals("")) {
	            	  holder.alert_display.setText(search);
	              }              
	              else {
	            	  holder.alert_display.setText(Html.fromHtml("<b>"+getResources().getString(R.string.RECENT_SEARCHES_ANY_JOBS)+"</b>, " + location + filters));
	              }
	              
	              // display the 'new' marker if needed
	              if(alert.getIs_new().equals("1") && !editMode) {
	            	  holder.is_new.setVisibility(View.VISIBLE);
	              }
	              else {
	            	  holder.is_new.setVisibility(View.GONE);
	              }

	              return convertView;
	          }
	    }

	 /**
	  * Child views of one row, cached as that row's tag by getView.
	  */
	 static class ViewHolder
     {
         TextView alert_display_location;
         TextView alert_display;
         TextView is_new;
         TextView delete;     
         TextView arrow;
     }
	 

	 /**
	  * Row tap handler, attached only outside edit mode. It first sends an update marking the
	  * alert as seen, passing the current is_new so the task knows whether to lower the count. It
	  * then builds a fresh current search and opens the results screen without waiting for the
	  * update to finish.
	  */
	 AdapterView.OnItemClickListener launchSearch = new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// Update this alert as not new anymore 
	        	ComUpdateAlert datas = new ComUpdateAlert(cjGlobal);
				datas.getComBasicParameters().setIs_new("0");
				datas.getComBasicParameters().setAlert_cjid(String.valueOf(alerts.get(position).getCjid()));	
				new UpdateAlertTask(alerts.get(position).getIs_new()).execute(datas);
                
                // Reads the same row through the adaptor; it equals alerts.get(position) while the
                // field and the adaptor share one list.
                ClientUserAlert alert = (ClientUserAlert)adaptor.getItem(position);
                          
                // copy the alert criteria into a fresh current search
                cjGlobal.getSearchManager().resetSearch();
    			cjGlobal.getSearchManager().getCurrent_search().setKeywords(alert.getSearch());  
    			cjGlobal.getSearchManager().getCurrent_search().setLocation_string(alert.getLocation_search());    	
    			
    			if(alert.getContract_period_code() != null) {
    				cjGlobal.getSearchManager().getCurrent_search().setContract_period_code(alert.getContract_period_code());
    			}
    			if(alert.getContract_type_code() != null) {
    				cjGlobal.getSearchManager().getCurrent_search().setContract_type_code(alert.getContract_type_code());
    			}
    			
    			// Get stored preferences, creating and saving defaults if missing
    			UserPreferences userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
    			// With no stored preferences, defaults are built from the device locale and the
    			// uppercased result of getUserCountryCode, then saved, so later taps find them.
    			if(userPreferences == null) {
    				userPreferences = new UserPreferences ();
    				userPreferences.setLocale_code(Locale.getDefault().toString());
    				userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase());
    				cjGlobal.getDataManager().savePreferences (userPreferences);
    			}
    			cjGlobal.getSearchManager().getCurrent_search().setLocale_code(userPreferences.getLocale_code());
    			cjGlobal.getSearchManager().getCurrent_search().setUser_country_code(userPreferences.getUser_country_code());
    			
    			// Set device properties
    			cjGlobal.getSearchManager().getCurrent_search().setCountry_code(Locale.getDefault().getCountry());     
    			cjGlobal.getSearchManager().getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());     
    			cjGlobal.getSearchManager().getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
    			cjGlobal.getSearchManager().getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());
    			
    			// Open the job results screen
    			Intent i = new Intent(AlertsTablet.this, JobResultsTablet.class);
        		startActivity(i);
	        }
	    };
	    

		/**
		 * Wires the sign-in layout. Account creation and email sign-in both open LoginNewTablet,
		 * the latter with the toSignin extra set to true, while Facebook and Google hand off to
		 * callbackFacebook and resolveSignInError. It is called once, from onCreate.
		 */
		public void initLoginViews() {  
			// Create account
	        Button register = (Button) findViewById(R.id.button_create_account);
	        register.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent i = new Intent(AlertsTablet.this, LoginNewTablet.class);
	                startActivity(i);
	            }
	        });

	        // Sign in with email
	        RelativeLayout signin = (RelativeLayout) findViewById(R.id.signin_layout);

	        signin.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent i = new Intent(AlertsTablet.this, LoginNewTablet.class);
	                i.putExtra("toSignin",true);
	                startActivity(i);
	            }
	        });

	        // Sign in with Facebook
	        ((TextView)findViewById(R.id.facebookIcon)).setTypeface(iconFont); // facebook icon
	        // The Facebook button is restyled by replacing its background and clearing its icons
	        // and padding; its errors are only logged.
	        LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
	        authButton.setBackgroundResource(R.drawable.button_pressed_selector);
	        authButton.setCompoundDrawables(null,null,null,null);
	        authButton.setPadding(0,0,0,0);
	        authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
	            @Override
	            public void onError(FacebookException error) {
	                Log.i(TAG,"Error "+error.getMessage());
	            }
	        });
	        authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
	        authButton.setSessionStatusCallback(callbackFacebook);

	        // Sign in with Google
	        ((TextView)findViewById(R.id.googleIcon)).setTypeface(iconFont); // google icon
	        RelativeLayout google_button = (RelativeLayout) findViewById(R.id.google_signin);
	        google_button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Taps are ignored while the Google client is still connecting. Otherwise
	                // mSignInClicked is set before resolveSignInError runs.
	                if (v.getId()==R.id.google_signin && !mGoogleApiClient.isConnecting()) {
	                    mSignInClicked=true;
	                    resolveSignInError();
	                }
	            }
	        });
	        

	        // The global flag hides the whole social block, Google included, along with its or
	        // separator.
	        if (cjGlobal.isHideFacebook()) {
	            findViewById(R.id.social_layout).setVisibility(View.GONE); // social layout
	            findViewById(R.id.or_layout).setVisibility(View.GONE); // "or" between button signin and social layout
	        }
	    }


    /*
     * Display alerts list according conditions
     */

	public void displayAlerts() {
		// The field is pointed at the manager's list and a new adaptor is built over it, also when
		// there are no alerts, so no row of an earlier list stays; the empty-state layout is then
		// shown.
		alerts = cjGlobal.getAlertsManager().getAlerts();
		Log.d(TAG, "[ALERTS MANAGER] is logged? : " + cjGlobal.getAlertsManager().isLoaded());
		Log.d(TAG, "NUMBER OF ALERTS SAVED  " + cjGlobal.getAlertsManager().getAlerts().size());
		if(alerts.size() > 0) {
			// Hidden again whenever alerts exist, which undoes an empty state shown after an
			// earlier fetch or deletion.
			noAlertsLayout.setVisibility(View.GONE);
			adaptor = new AlertsListAdaptor(currentActivity,R.layout.alert_content, alerts);
			lv.setAdapter(adaptor);
		}
		else {
			noAlertsLayout.setVisibility(View.VISIBLE);
			adaptor = new AlertsListAdaptor(currentActivity,R.layout.alert_content, alerts);
			lv.setAdapter(adaptor);
		}
	}
	
	// Marks an alert as no longer new on the server
	protected class UpdateAlertTask extends
	AsyncTask<ComUpdateAlert, Void, ComUpdateAlert> {
		/**
		 * The alert's is_new value at tap time; only "1" lowers the new count once the server
		 * confirms.
		 */
		private String isNew;
	
		public UpdateAlertTask(String isNew) {
			super();
			this.isNew = isNew;
		}

		@Override
		protected void onPreExecute() {
			try{
				// Any exception from showing the waiting dialog is swallowed so the request still
				// runs; dismiss is guarded the same way.
				waitingDialog.show();
			}catch (Exception e) {
			}

		}

		@Override
		protected ComUpdateAlert doInBackground(ComUpdateAlert... params) {
			
			// Launch the request
			params[0].sendRequest(AlertsTablet.this);
			
			return params[0];
		}

		@Override
		protected void onPostExecute(ComUpdateAlert params) {
			
			try{
				waitingDialog.dismiss();
			}catch (Exception e) {
			}
		
			try {
				// Read the response
				params.readResponse();
				Log.d(TAG,"[UPDATE_ALERT] Ok! ");
				
				// if the alert was new, update the global count of new alerts and the badge
				if(isNew.equals("1")) {					
					int nbAlertsNew = cjGlobal.getNbAlertsNew();
	            	cjGlobal.setNbAlertsNew(nbAlertsNew - 1);
				}
				displayAlertsBadge();
			} catch(NetworkErrorException e) {
				// Display the connectivity error screen
				Intent i = new Intent(AlertsTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch(UpgradeMandatoryException e) {
				// Display the upgrade mandatory dialog
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivityTablet.displayDialogWithConfirm(AlertsTablet.this,
						R.string.UPGRADE_MANDATORY, R.string.OK,
						goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				// The exception's own execute runs before the maintenance dialog is shown.
				e.execute();
				displayDialog(AlertsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE,
						R.string.OK);
			} catch (AndroidException e) {
				//Execute AndroidException life cycle
				e.execute();
				
				// Display the error
				displayDialog(AlertsTablet.this, 
						R.string.APP_SERVICE_UNAVAILABLE,
						R.string.OK);
			}
			
		}
	}
	
	
	// Special class to pass parameters to delete task (like position)	
	protected class DeleteAlertTask extends
	AsyncTask<ComDeleteAlert, Void, ComDeleteAlert> {
		/**
		 * The constructor replaces these defaults. search holds the alert's hash key, not its
		 * search text.
		 */
		int position = -1;
		String search = "";
		ClientUserAlert alert;
		
		DeleteAlertTask(int position, String search, ClientUserAlert alert) {
			super();
			this.position = position;
			this.search = search;
			this.alert = alert;
		}

		@Override
		protected void onPreExecute() {
			try{
				waitingDialog.show();
			}catch (Exception e) {
			}

		}

		@Override
		protected ComDeleteAlert doInBackground(ComDeleteAlert... params) {
			params[0].sendRequest(AlertsTablet.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComDeleteAlert params) {

			try{
				waitingDialog.dismiss();
			}catch (Exception e) {
			}
			
			try {
				// Read the response
				params.readResponse();
				Log.d(TAG,"[DELETE_ALERT] Ok! ");

				// remove hashAlert from alertsManager
				cjGlobal.getAlertsManager().removeAlert(search);
				alerts = cjGlobal.getAlertsManager().getAlerts();
									
				// delete item in same time than in status alert manager
				adaptor.remove(alert);
				// Deleting the last alert shows the empty-state layout and clears edit mode.
				if(alerts.size() == 0) {
					noAlertsLayout.setVisibility(View.VISIBLE);
					editMode = false;
					adaptor.notifyDataSetChanged();
				}
				adaptor.notifyDataSetChanged();
				
				// recalculate nb alerts new
				int newAlerts = 0;
				for (int i=0; i<cjGlobal.getAlertsManager().getAlerts().size();i++) {						
					if(cjGlobal.getAlertsManager().getAlerts().get(i).getIs_new().equals("1")) {
						newAlerts++;
					}
				}
				cjGlobal.setNbAlertsNew(newAlerts);
				displayAlertsBadge();	
	
			} catch(NetworkErrorException e) {
				// Display the connectivity error screen
				Intent i = new Intent(AlertsTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(AlertsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE,
						R.string.OK);
			} catch (AndroidException e) {
				//Execute AndroidException life cycle
				e.execute();
				
				// Display the error
				displayDialog(AlertsTablet.this, 
						R.string.APP_SERVICE_UNAVAILABLE,
						R.string.OK);
			}
			
		}
	}
	
	
	
	/**
	 * Fetches all of the user's alerts and replaces the manager's alerts and hash map with them.
	 */
	private class ListAlertsTask extends AsyncTask<Void, Void, ComGetAlerts> {
		@Override
		protected void onPreExecute() {
			try{
				waitingDialog.show();
			}catch (Exception e) {
			}
			
		}
		

		@Override
		protected ComGetAlerts doInBackground(Void... v) {
			// Prepare the datas
			ComGetAlerts datas = new ComGetAlerts(cjGlobal);

			// Launch the request
			datas.sendRequest(AlertsTablet.this);
			
			return datas;
		}

		@Override
		protected void onPostExecute(ComGetAlerts datas) {
			
			try{
				waitingDialog.dismiss();
			}catch (Exception e) {
			}
				
			try {
				datas.readResponse();
				// This local list shadows the activity field; displayAlerts later points the field
				// at the manager's list.
				List<ClientUserAlert> alerts = datas.getComBasicResponse().getResponse().getResults();			
				cjGlobal.getAlertsManager().setAlerts(alerts);
				// The map is cleared before refilling so keys of alerts no longer returned by the
				// server don't remain.
				cjGlobal.getAlertsManager().getHashAlerts().clear();
				for (int i =0; i<alerts.size(); i++) {
					// rebuild the hash -> cjid map from the fetched alerts
                	String hash = alerts.get(i).getSearch().toLowerCase()+"__"+alerts.get(i).getLocation_cjid();
                	if(alerts.get(i).getContract_period_code() != null)
                		hash += "__"+alerts.get(i).getContract_period_code();
                	else
                		hash += "__null";
                	if(alerts.get(i).getContract_type_code() != null)
                		hash += "__"+alerts.get(i).getContract_type_code();
                	else
                		hash += "__null";
                	
                	// Each key maps to the alert's cjid, the id the delete request sends.
                	cjGlobal.getAlertsManager().getHashAlerts().put(hash, alerts.get(i).getCjid());
				}				
				// Rebinding waits until both the alert list and the hash map are refreshed.
				displayAlerts();
			} catch(NetworkErrorException e) {
				// Display the connectivity error screen
				Intent i = new Intent(AlertsTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch (AndroidException e) {
				//Execute AndroidException life cycle
				e.execute();
				
				// Display the error
				displayDialog(AlertsTablet.this, 
						R.string.APP_SERVICE_UNAVAILABLE,
						R.string.OK);
			}
			
		}
	}
	
	
}
