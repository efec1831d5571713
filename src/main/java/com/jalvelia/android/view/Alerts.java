/*
 * Shows the signed-in user's saved job alerts in a list, and shows sign-in and registration
 * controls when cjGlobal.isOnline() is false. On each resume, ListAlertsTask fetches the alerts
 * and stores them in the global alerts manager. It also counts new alerts, rebuilds the manager's
 * hash-to-id map, and then displayAlerts refills the adaptor. Tapping a row marks the alert as not
 * new on the server and starts JobResults with a search built from that alert. An edit mode,
 * shared through the editMode flag, turns rows into delete buttons whose confirmed deletes run
 * DeleteAlertTask.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.activities.CommonDialogActivity;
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
import com.facebook.Session;
import com.facebook.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Act as a Controller between the View and the Model
 */
public class Alerts extends LoginActivity{

	private static final String TAG = "Alerts";

	private CJGlobal cjGlobal;
	private UserPreferences userPreferences;

	/**
	 * Holds this activity so the integrity checks can receive it as a plain Activity.
	 */
	private Activity currentActivity;

	/**
	 * Starts as the same list object the adaptor wraps; displayAlerts and DeleteAlertTask later
	 * point it at the alerts manager's list, so row positions here and in the adaptor only match
	 * while both hold the same contents in the same order.
	 */
	private List<ClientUserAlert> alerts = new ArrayList<ClientUserAlert>();
	private AlertsListAdaptor adaptor;
	private ListView lv;
	/**
	 * When true, rows show delete icons instead of arrows and row taps are detached; the edit
	 * button, the left back button, onBackPressed and DeleteAlertTask all set or clear it.
	 */
	private boolean editMode = false;
	/**
	 * Shown when the loaded list is empty and hidden when it has items.
	 */
	private RelativeLayout noAlertsLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes the layout to the parent so the shared menu and header are built before any
		// findViewById below.
		super.onCreate(savedInstanceState, R.layout.alerts);
		selectRowMenu(R.id.menuAlerts);
		cjGlobal = (CJGlobal) getApplication();
		currentActivity = this;
		// Views and preferences are set up only when the system check passes; cjGlobal is assigned
		// before this, so onResume can still use it.
		if(IntegrityChecker.checkSystem(currentActivity, this)){
			userPreferences = getUserPreferences();
			
			getAndDisplayViews();
			initLoginViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		selectRowMenu(R.id.menuAlerts);
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);
		// Reloads the list from the server on every resume, so alerts marked as read or removed
		// elsewhere show their current state when the user returns from JobResults.
		if (IntegrityChecker.checkSystem(currentActivity, this) && cjGlobal.isOnline()) {
			new ListAlertsTask().execute();
		}
	}

	/**
	 * Hides the title and edit button by default; displayAlerts shows them once data is loaded. It
	 * also wires the edit toggle and binds the adaptor to the list.
	 */
	private void getAndDisplayViews() {
		((TextView) findViewById(android.R.id.title)).setText(R.string.SAVED_ALERTS);
		
		//when the user is not logged :
		((TextView) findViewById(android.R.id.title)).setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.rightButton_edit_font)).setTypeface(iconfont);
		((TextView) findViewById(R.id.image_not_logged)).setTypeface(iconfont);
		// Looked up once here because displayAlerts and DeleteAlertTask toggle it later.
		noAlertsLayout =  (RelativeLayout) findViewById(R.id.noAlertsLayout);
		// When isOnline is false, shows the sign-in scroll view and the title instead of the list.
		if(!cjGlobal.isOnline()){
			((ScrollView) findViewById(R.id.notLoggedView)).setVisibility(View.VISIBLE);
			((TextView) findViewById(android.R.id.title)).setVisibility(View.VISIBLE);
		}

		//Retrieve the edit_button
		RelativeLayout edit_button =  (RelativeLayout) findViewById(R.id.rightButton_edit);

		//When click on edit/delete :
		edit_button.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Entering edit mode swaps the menu icon for a back arrow and hides the new-alerts
				// badge; a second press while already in edit mode only refreshes the rows.
				if(!editMode){
					editMode = true;
					((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
					// Row taps are detached so that tapping a row in edit mode does not launch a
					// search or mark the alert as read.
					lv.setOnItemClickListener(null);

					((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
					
					((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.GONE);

					((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Undoes every change made on entering edit mode, and puts back the
							// sliding-menu handler that this listener replaced.
							editMode = false;
							((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(new SlidingMenuButton());
							// The badge comes back only if the global new-alert count is positive.
							if(cjGlobal.getNbAlertsNew()>0) ((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.VISIBLE);
							lv.setOnItemClickListener(launchSearch);
							
							adaptor.notifyDataSetChanged();
						}				
					});
				}
				// Rebinds every visible row so getView switches between arrows and delete icons
				// according to the new editMode value.
				adaptor.notifyDataSetChanged();
			}	
		});
		
		//get the ListAdapter
		lv = (ListView) findViewById(android.R.id.list);  
		// Wraps the alerts field's current list object; the adaptor's add, addAll, remove and
		// clear change that list directly.
		adaptor = new AlertsListAdaptor(this, R.layout.alert_content, alerts);

		//Add to each item the onClick Listener
		lv.setOnItemClickListener(launchSearch);

		//Set the Adapter
		lv.setAdapter(adaptor);
	}	

	/**
	 * Wires registration and e-mail sign-in to their activities, configures the Facebook login
	 * button unless hidden, and starts Google sign-in on tap.
	 */
	public void initLoginViews(){
		Button register = (Button) findViewById(R.id.button_create_account);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Alerts.this, Register.class);
				startActivity(i);
			}
		});

		RelativeLayout signin = (RelativeLayout) findViewById(R.id.signin_layout);
		signin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Alerts.this, SignIn.class);
				startActivity(i);
			}
		});

		// With Facebook hidden, its separator and button are removed and no Facebook callbacks are
		// set up.
		if (cjGlobal.isHideFacebook()) {
			((LinearLayout) findViewById(R.id.separator)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.facebook_signin)).setVisibility(View.GONE);
		} else {
			LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
			authButton.setBackgroundResource(R.drawable.button_pressed_selector);
			authButton.setCompoundDrawables(null, null, null, null);
			authButton.setPadding(0,0,0,0);
			authButton.setOnErrorListener(new LoginButton.OnErrorListener() {

				@Override
				public void onError(FacebookException error) {
					Log.i(TAG, "Error " + error.getMessage());
					displayDialog(Alerts.this, R.string.LOGIN_FACEBOOK_INVALID_SESSION, R.string.OK);

					// After a login error the active session's token is cleared so the next
					// attempt starts fresh; a null active session is skipped.
					Session session = Session.getActiveSession();
					if(session != null){
						session.closeAndClearTokenInformation();
					}
				}

			});
			// Asks only for profile and e-mail read permissions; session changes are passed to
			// callbackFacebook.
			authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
			authButton.setSessionStatusCallback(callbackFacebook);
		}

		RelativeLayout googleButton = (RelativeLayout) findViewById(R.id.google_signin);
		googleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.google_signin){
					// Ignores taps while the Google client is still connecting; otherwise it flags
					// the click and starts resolving the sign-in.
					if(!mGoogleApiClient.isConnecting() ){
						mSignInClicked = true;
						resolveSignInError();
					}
				}
			}
		});

		// Hides the shared Facebook/Google block and its separator when Facebook is hidden.
		if (cjGlobal.isHideFacebook()) {
			findViewById(R.id.facebook_google).setVisibility(View.GONE);
			findViewById(R.id.or_layout).setVisibility(View.GONE);	
		}
	}

	/**
	 * Must run on the UI thread, as it does from ListAlertsTask.onPostExecute. It rebinds the
	 * alerts field to the manager's list and copies those items into the adaptor.
	 */
	public void displayAlerts() {

		//update the view in the UI_Thread
		((TextView) findViewById(android.R.id.title)).setVisibility(View.VISIBLE);
		//Retrieve the alert data
		alerts = cjGlobal.getAlertsManager().getAlerts();
		Log.d(TAG, "[ALERTS MANAGER] is logged? : "+ cjGlobal.getAlertsManager().isLoaded());

		Log.d(TAG, "NUMBER OF ALERTS SAVED  "+cjGlobal.getAlertsManager().getAlerts().size());

		//On récupere nos éléments
		if (alerts.size() > 0) {
			// A non-empty list hides the empty-state layout and shows the edit button.
			noAlertsLayout.setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.VISIBLE);

			// Clear before addAll so a reload replaces rows instead of appending; the adaptor's
			// overrides do not notify, hence the explicit notifyDataSetChanged.
			adaptor.clear();
			adaptor.addAll(alerts);
			adaptor.notifyDataSetChanged();

		} else {
			// An empty result still clears old rows, then shows the empty-state layout and hides
			// the edit button.
			adaptor.clear();
			adaptor.notifyDataSetChanged();
			noAlertsLayout.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {

		// In edit mode, Back does the same work as the header back button and leaves edit mode
		// instead of closing the screen.
		if (editMode) {
			editMode = false;
			((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(new SlidingMenuButton());
			if(cjGlobal.getNbAlertsNew()>0) ((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.VISIBLE);
			lv.setOnItemClickListener(launchSearch);
			adaptor.notifyDataSetChanged();

		} else {

			finish();
		}
	}

	/**
	 * Loads the alerts from the server off the UI thread. onPostExecute updates the manager, the
	 * new-alert count, the hash map and the view, or reports the error.
	 */
	private class ListAlertsTask extends AsyncTask<Void, Void, ComGetAlerts> {

		@Override
		protected void onPreExecute() {
			try{
				waitingDialog.show();
			}catch(Exception e){
				/*Ne rien faire*/
			}
		}

		@Override
		protected ComGetAlerts doInBackground(Void... v) {
			// Built and sent on the background thread; the response is only parsed later, in
			// onPostExecute.
			ComGetAlerts datas = new ComGetAlerts(cjGlobal);
			datas.sendRequest(Alerts.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComGetAlerts datas) {
			try{
				// Dialog failures are ignored so the response is still handled.
				waitingDialog.dismiss();
			}catch(Exception e){
				/*Ne rien faire*/
			}

			try {
				// Throws the typed exceptions handled below; no state is changed unless this
				// returns normally.
				datas.readResponse();

				List<ClientUserAlert> alerts = datas.getComBasicResponse().getResponse().getResults();
				cjGlobal.getAlertsManager().setAlerts(alerts);

				// Counts alerts whose is_new equals "1"; for flags "1", "0", "1" the count becomes
				// 2.
				int newAlerts=0;
				//annexe : we also count the new alerts, in order to do the notification.
				for(int i = 0; i < cjGlobal.getAlertsManager().getAlerts().size(); i ++){
					if(cjGlobal.getAlertsManager().getAlerts().get(i).getIs_new().equals("1")){
						newAlerts++;
					}
				}

				cjGlobal.setNbAlertsNew(newAlerts);
				// The map is cleared before refilling, so keys for alerts no longer on the server
				// do not remain.
				cjGlobal.getAlertsManager().getHashAlerts().clear();

				for(int i = 0; i < alerts.size(); i ++){
					// The key is lower-cased search, location id, period code and type code joined
					// by "__", with "null" for a missing code; search "Java Dev", location 12, no
					// period, type "T1" gives "java dev__12__null__T1". The delete dialog builds
					// the same key, so the two formats must stay identical.
					String hash = alerts.get(i).getSearch().toLowerCase() + "__" + alerts.get(i).getLocation_cjid();
					if(alerts.get(i).getContract_period_code() != null) {
						hash += "__" + alerts.get(i).getContract_period_code();
					} else {
						hash += "__" + "null";
					}	
					if(alerts.get(i).getContract_type_code() != null) {
						hash += "__" + alerts.get(i).getContract_type_code();
					} else {
						hash += "__" + "null";
					}
					cjGlobal.getAlertsManager().getHashAlerts().put(hash, alerts.get(i).getCjid());
				}

				// Refreshes the list only after the manager, count and map are updated.
				displayAlerts();

			}catch (NetworkErrorException e) {
				Intent i = new Intent(Alerts.this, ConnectionProblem.class);
				startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Alerts.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch(DatabaseMaintenanceException e){			
				e.execute();
				displayDialog(Alerts.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch(AndroidException e){
				displayDialog(Alerts.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Sends a built ComUpdateAlert in the background and, on success, adjusts the global new-alert
	 * count and refreshes the badge.
	 */
	protected class UpdateAlertTask extends AsyncTask<ComUpdateAlert, Void, ComUpdateAlert>{

		/**
		 * The alert's is_new value before the update, taken when the row was tapped.
		 */
		private String isNew;
		
		public UpdateAlertTask(String isNew) {
			this.isNew = isNew;
		}

		@Override
		protected void onPreExecute() {
			try{
				waitingDialog.show();
			}catch(Exception e){
				/*Ne rien faire*/
			}
		}

		@Override
		protected ComUpdateAlert doInBackground(ComUpdateAlert... params) {
			// Only the first request passed to execute is sent and returned.
			params[0].sendRequest(Alerts.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComUpdateAlert params) {

			try{
				waitingDialog.dismiss();
			}catch(Exception e){
				/*Ne rien faire*/
			}

			try {
				params.readResponse();

				Log.d(TAG, "[UPDATE_ALERT] Ok! ");
				
				//on met à jour le badge 
				if (isNew.equals("1")){
					// Decrements only when the tapped alert was new, so reopening an already read
					// alert leaves the count unchanged.
					int nbAlertsNew = cjGlobal.getNbAlertsNew();
					cjGlobal.setNbAlertsNew(nbAlertsNew-1);
				}
				// Runs after every successful update, whether or not the count changed.
				updateAlertsBadge();

			}catch (NetworkErrorException e) {
				Intent i = new Intent(Alerts.this, ConnectionProblem.class);
				startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Alerts.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch(DatabaseMaintenanceException e){			
				e.execute();
				displayDialog(Alerts.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch(AndroidException e){
				e.execute();
				displayDialog(Alerts.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Deletes one alert on the server. On success it removes the alert from the manager, the
	 * adaptor and the list, leaves edit mode when none remain, and refreshes the new-alert count.
	 */
	protected class DeleteAlertTask extends AsyncTask<ComDeleteAlert, Void, ComDeleteAlert>{

		int position = -1;
		
		ClientUserAlert alert;

		String search = "";

		/**
		 * search is the hash key built in the delete dialog, used to remove the alert from the
		 * manager; alert is the row object removed from the adaptor and list.
		 */
		DeleteAlertTask(int position, String search, ClientUserAlert alert){
			this.position = position;
			this.search = search;
			this.alert = alert;
		}

		@Override
		protected void onPreExecute() {
			try{
				waitingDialog.show();
			}catch(Exception e){
				/*Ne rien faire*/
			}
		}

		@Override
		protected ComDeleteAlert doInBackground(ComDeleteAlert... params) {
			params[0].sendRequest(Alerts.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComDeleteAlert params) {
			try{
				waitingDialog.dismiss();
			}catch(Exception e){
				/*Ne rien faire*/
			}


			try {
				params.readResponse();

				Log.d(TAG, "[DELETE_ALERT] Ok! ");
				// Local state changes only after readResponse succeeds, so a failed delete leaves
				// the row in place.
				cjGlobal.getAlertsManager().removeAlert(search);
				alerts = cjGlobal.getAlertsManager().getAlerts();
				
				//On supprime de la vue
				adaptor.remove(alert);
				//On supprime de la liste non vue
				alerts.remove(alert);
				// When the last alert is gone, the empty layout is shown and edit mode is left, as
				// the header back button does, since there is nothing left to edit.
				if(alerts.size()==0){
					//Affiche la page
					noAlertsLayout.setVisibility(View.VISIBLE);

					((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
					editMode=false;
					((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(new SlidingMenuButton());
					lv.setOnItemClickListener(launchSearch);
				}
				//On indique a l'adaptor de notifier l'ensemble des adaptors qu'une vue a été modifiée
				adaptor.notifyDataSetChanged();

				//Puis il faut mettre à jour le MENU
				countNewAlerts();
				((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.GONE);


			}catch (NetworkErrorException e) {
				Intent i = new Intent(Alerts.this, ConnectionProblem.class);
				startActivity(i);
			} catch(DatabaseMaintenanceException e){			
				e.execute();
				displayDialog(Alerts.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch(AndroidException e){
				e.execute();
				displayDialog(Alerts.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);

			}

		}
	}

	/**
	 * Built when the activity is constructed, before onCreate, so it exists when
	 * getAndDisplayViews and the edit-mode exits attach it.
	 */
	AdapterView.OnItemClickListener launchSearch = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			//On indique au serveur que cette alerte n'est plus nouvelle
			ComUpdateAlert datas = new ComUpdateAlert(cjGlobal);
			// Marks the tapped alert as read on the server, keyed by its id as a string.
			datas.getComBasicParameters().setIs_new("0");
			datas.getComBasicParameters().setAlert_cjid(String.valueOf(alerts.get(position).getCjid()));
			// Passes the alert's current is_new so the task knows whether to decrement the count;
			// the request runs in parallel with the search launch below.
			new UpdateAlertTask(alerts.get(position).getIs_new()).execute(datas);

			// Reads the row from the adaptor, while the update above reads the alerts field at the
			// same position.
			ClientUserAlert alert = adaptor.getItem(position);

			// Resets the shared search before copying the alert's keywords, location and any
			// contract codes, so filters from an earlier search do not carry over; a null code
			// leaves that filter as reset.
			cjGlobal.getSearchManager().resetSearch();
			cjGlobal.getSearchManager().getCurrent_search().setKeywords(alert.getSearch());
			cjGlobal.getSearchManager().getCurrent_search().setLocation_string(alert.getLocation_search());

			// Filtre sur le contrat :
			if(alert.getContract_period_code()!=null){
				cjGlobal.getSearchManager().getCurrent_search().setContract_period_code(alert.getContract_period_code());
			}
			if(alert.getContract_type_code()!=null){
				cjGlobal.getSearchManager().getCurrent_search().setContract_type_code(alert.getContract_type_code());
			}

			// Reconduction des préférences User
			cjGlobal.getSearchManager().getCurrent_search().setLocale_code(userPreferences.getLocale_code());
			// Locale and country come from saved preferences, while country, language, boost and
			// device locale come from the device's default Locale.
			cjGlobal.getSearchManager().getCurrent_search().setUser_country_code(userPreferences.getUser_country_code());
			cjGlobal.getSearchManager().getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
			cjGlobal.getSearchManager().getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
			cjGlobal.getSearchManager().getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
			cjGlobal.getSearchManager().getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());

			// JobResults reads the search from the search manager, so the intent carries no
			// extras.
			Intent i = new Intent (Alerts.this,JobResults.class);
			startActivity(i);	
		}

	};

	/**
	 * Caches a row's subviews in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView alert_display;
		TextView alert_display_location;
		TextView is_new;
		TextView delete;
		TextView arrow;
	}

	//Adaptator personnalisé
	private class AlertsListAdaptor extends ArrayAdapter<ClientUserAlert>
	{
		private LayoutInflater mInflater;
		/**
		 * The list object the adaptor was built with; every override below changes it directly.
		 */
		private List<ClientUserAlert> alerts;

		public AlertsListAdaptor(Context context, int textViewResourceId, List<ClientUserAlert> items )
		{
			super(context, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);
			this.alerts = items;
		}

		/**
		 * Null items are ignored. The base class is not called, so callers must call
		 * notifyDataSetChanged themselves.
		 */
		@Override
		public void add(ClientUserAlert object) {           
			if(object != null){ alerts.add(object);}
		}

		@Override
		public void addAll(Collection<? extends ClientUserAlert> objects) {	
			Log.d(TAG, "addAll before : "+alerts.size());
			if(objects != null){alerts.addAll(objects);}
			Log.d(TAG, "addAll after : "+alerts.size());
		}

		@Override
		public void remove(ClientUserAlert object) {
			if(object != null){alerts.remove(object);}
		}

		@Override
		public void clear() {
			alerts.clear();
		}

		/**
		 * Reuses the row and holder when given, sets arrow or delete icon by editMode, then fills
		 * search, location-plus-filters and the new badge from the item at position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// A new row is inflated and its holder is stored in its tag; a recycled row reuses the
			// holder.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.alert_content, null);						

				holder = new ViewHolder();
				holder.alert_display = (TextView)convertView.findViewById(R.id.alert_display);
				holder.alert_display_location = (TextView)convertView.findViewById(R.id.alert_display_location);
				holder.is_new = (TextView)convertView.findViewById(R.id.alert_new);

				holder.delete = (TextView)convertView.findViewById(R.id.delete_icon);

				holder.arrow = (TextView)convertView.findViewById(R.id.arrow_right);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			// The font is set on every bind, whether the row is new or recycled.
			holder.delete.setTypeface(iconfont);
			holder.arrow.setTypeface(iconfont);
			//If we are in edit mode we display the delete button rather than the arrows
			if(editMode){
				holder.arrow.setVisibility(View.GONE);
				holder.delete.setVisibility(View.VISIBLE);
				// The listener is set again on every bind, so a recycled row always deletes the
				// item at its current position.
				holder.delete.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						//on affiche une petite popup pour demander confirmation
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Alerts.this);
						// Not cancelable, so the dialog closes only through Done or Cancel.
						alertDialogBuilder.setMessage(getString(R.string.DELETE_THIS_ALERT))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.DONE),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								String hash;
								int alert_cjid;

								//get alert hash
								alert_cjid = alerts.get(position).getCjid();
								// Builds the same "__"-joined key as ListAlertsTask so
								// DeleteAlertTask can remove the matching manager entry.
								hash = alerts.get(position).getSearch().toLowerCase() + "__" + alerts.get(position).getLocation_cjid();
								if(alerts.get(position).getContract_period_code() != null) {
									hash += "__" + alerts.get(position).getContract_period_code();
								} else {
									hash += "__" + "null";
								}	
								if(alerts.get(position).getContract_type_code() != null) {
									hash += "__" + alerts.get(position).getContract_type_code();
								} else {
									hash += "__" + "null";
								}

								//delete the item from the server
								ComDeleteAlert dat = new ComDeleteAlert(cjGlobal);
								dat.getComBasicParameters().setAlert_cjid(String.valueOf(alert_cjid));
								// Read from the adaptor's list at the captured position while the
								// dialog is open.
								new DeleteAlertTask(position, hash, alerts.get(position)).execute(dat);

								dialog.cancel();
							}
						})
						.setNegativeButton(getString(R.string.CANCEL),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}

				});
			}else{
				holder.arrow.setVisibility(View.VISIBLE);
				holder.delete.setVisibility(View.GONE);
			}

			// The filter suffix adds ", " plus readable text for each non-empty contract code; a
			// type code alone gives "<location>, <type text>".
			ClientUserAlert alert = alerts.get(position);
			String filters = "";
			if(alert.getContract_period_code()!=null && !alert.getContract_period_code().equals("")){
				filters += ", "+cjGlobal.getContractPeriodStr(alert.getContract_period_code());
			}
			if(alert.getContract_type_code() != null && !alert.getContract_type_code().equals("")) {
				filters += ", "+cjGlobal.getContractTypeStr(alert.getContract_type_code());
			}

			String search = alert.getSearch();
			if(search!=null && !search.equals("")){
				holder.alert_display.setText(search);
			}else{
				holder.alert_display.setText(getString(R.string.RECENT_SEARCHES_ANY_JOBS));
			}

			// Falls back to the location name when the search location is null or empty.
			String location = alert.getLocation_search();
			if(location==null || location.equals("")){
				location = alert.getLocation_name();
			}
			holder.alert_display_location.setText(location+filters);

			// The new badge is hidden in edit mode, where the delete icon takes its place.
			if (alert.getIs_new().equals("1") && !editMode) {
				holder.is_new.setVisibility(View.VISIBLE);
			} else {
				holder.is_new.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
}
