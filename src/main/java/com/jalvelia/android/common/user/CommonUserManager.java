package com.jalvelia.android.common.user;

import android.util.Log;

import com.jalvelia.android.common.config.CommonNetworkConfig;
import com.jalvelia.android.common.comobjects.user.ComCommonForgottenPassword;
import com.jalvelia.android.common.comobjects.user.ComCommonLogin;
import com.jalvelia.android.common.comobjects.user.ComCommonRegister;

public class CommonUserManager {
	
	private static final String TAG = "CommonUserManager";
	
	// The RESTClient that calls the API
	public RESTClientUser restClientUser;
	
	// The connection flag
	private boolean isLogged = false;
	
	// The authentication token
	private String tokenAuthentication="";
	
	// The user - with the preferences
	private CommonUser user=null;

	// Any upgrade information
	private String upgrade="";
	
	// Any error occurred during a nonnual process
	private String error="";	
	public boolean errorOccurred=false;
	
	public CommonUserManager(String USER_AGENT, String URL_LOGIN, String URL_REGISTER, String URL_FORGOTTEN_PASSWORD, String URL_LOGOUT, String URL_LOGIN_FACEBOOK, String DEVICE_CODE, String DEVICE_ID) {
		restClientUser = new RESTClientUser(USER_AGENT, URL_LOGIN, URL_REGISTER, URL_FORGOTTEN_PASSWORD, URL_LOGOUT, URL_LOGIN_FACEBOOK, DEVICE_CODE, DEVICE_ID);
	}
	
	// Call the API with login and password
	public boolean logIn(String email, String password){
		ComCommonLogin datas = new ComCommonLogin();
		
		// We prapare the parameters for the request
		datas.getComBasicParameters().setEmail(email);
		datas.getComBasicParameters().setPassword(password);
		
		// We process the call
		restClientUser.doLogin(datas);
		
		// Check if the status is ok
		if (datas.getStatusCode() == CommonNetworkConfig.REST_REQUEST_INTERNET_OK){
			
			// First check the upgrade status
			if (!checkUpgrades(datas.getUpgradeCode()) ){
			
				// No Upgrade we continue
				if(datas.getComBasicResponse().getOk()>0){
					
					// We had the datas : TokenAuthentication & User
					tokenAuthentication = datas.getComBasicResponse().getResponse().getUser_authentication_token();
					user = datas.getComBasicResponse().getResponse().getUser();
					
					// Connection OK -> no error
					setError("");
					setErrorOccurred(false);
					setIs_logged(true);
					setUpgrade("");
					
				}else{
					
					// OK=0 -> an error occurred
					handleERRORLogin(datas);
					
					// We supposa the login is false
					setErrorOccurred(true);
					setIs_logged(false);
					setUpgrade("");
					
				}
			}
		
		}else if(datas.getStatusCode() == CommonNetworkConfig.REST_REQUEST_NO_INTERNET){
			// No Internet
			setError("NO_INTERNET");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}else if(datas.getStatusCode() == CommonNetworkConfig.REST_REQUEST_ERROR){
			// API error
			setError("API_ERROR");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}
		
		return isLogged();
	}
	
	private void handleERRORLogin(ComCommonLogin signInDatas){
		// Check the error code and set the message
		if(signInDatas.getComBasicResponse().getError().equals("INVALID_EMAIL_OR_PASSWORD")){

			// Invalid email or password
			setError("INVALID_EMAIL_OR_PASSWORD");
			setUpgrade("");
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
		
		}else if(signInDatas.getComBasicResponse().getError().equals("MULTIPLE_ERRORS")){
		
			// We check each erros
			for(int j=0; j<signInDatas.getComBasicResponse().getErrors().length; j++){
			
				if(signInDatas.getComBasicResponse().getErrors()[j].equals("CHECK_HIGHLIGHTED")){
		
					// Special Mails and passwords error
					String email =signInDatas.getComBasicResponse().getError_fields().get("email");
					String password = signInDatas.getComBasicResponse().getError_fields().get("password");
					
					// Modify the value depending > OK
					if ("INVALID_EMAIL_OR_PASSWORD".equals(email) || "INVALID_EMAIL_OR_PASSWORD".equals(password)){
					
						// Invalid EMAIL and PASSWORD
						setError("INVALID_EMAIL_OR_PASSWORD");
						setUpgrade("");
						// We supposa the login is false
						setErrorOccurred(true);
						setIs_logged(false);
						
						
					}else{
						
						// We can't found the correct errors
						setError("API_ERROR");
						setUpgrade("");
						// We supposa the login is false
						setErrorOccurred(true);
						setIs_logged(false);
							
					}	

				}else if(signInDatas.getComBasicResponse().getErrors()[j].equals("INVALID_EMAIL_OR_PASSWORD")){
					
					// Invalid email or password - same as before
					setError("INVALID_EMAIL_OR_PASSWORD");
					setUpgrade("");
					
					// We supposa the login is false
					setErrorOccurred(true);
					setIs_logged(false);
				}
			}
		}else if(signInDatas.getComBasicResponse().getError().equals("ACCESS_DENIED")){
			
			// Access denied
			setError("API_ERROR");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);		

		}else if(signInDatas.getComBasicResponse().getError().equals("FIELD_REQUIRED")){

			// We didn't set all the requiered fields
			setError("API_ERROR");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}else if(signInDatas.getComBasicResponse().getError().equals("MISSING_ENTRY")){
		
			// We didn't set all the requiered fields
			setError("API_ERROR");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}else if(signInDatas.getComBasicResponse().getError().equals("MULTIPLE_ERRORS")){
			
			// We didn't set all the requiered fields
			setError("API_ERROR");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
		}else{

			// The return don't ok
			setError("API_ERROR");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}	
	}

	// Call the API to register the user
	public boolean register(CommonUser user){
		ComCommonRegister datas = new ComCommonRegister();
		// The UserInformation contains the user information
		datas.setUser(user);
		// An error of an earlier attempt must not hide the errors of this one
		setError("");
		
		// We process the call
		restClientUser.register(datas);
		
		
		// Check if the status is ok
		if (datas.getStatusCode() == CommonNetworkConfig.REST_REQUEST_INTERNET_OK){
		
			// First check the upgrade status
			if (!checkUpgrades(datas.getUpgradeCode())){
						
				// No Upgrade we continue
				if(datas.getComBasicResponse().getOk()>0){
					
					// We had the datas : TokenAuthentication & User
					tokenAuthentication = datas.getComBasicResponse().getResponse().getUser_authentication_token();
					setUser(datas.getComBasicResponse().getResponse().getUser());
					
					// Connection OK -> no error
					setError("");
					setErrorOccurred(false);
					setIs_logged(true);
					setUpgrade("");
					
				}else{
					
					// OK=0 -> an error occurred
					handleERRORRegister(datas);
					
					// We supposa the login is false
					setErrorOccurred(true);
					setIs_logged(false);
					setUpgrade("");
					
				}
			}
		
		}else if(datas.getStatusCode() == CommonNetworkConfig.REST_REQUEST_NO_INTERNET){
			// No Internet
			setError("NO_INTERNET");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}else if(datas.getStatusCode() == CommonNetworkConfig.REST_REQUEST_ERROR){
			// API error
			setError("API_ERROR");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}
		
		return isLogged();
	}

	// Handle register error from API
	private void handleERRORRegister(ComCommonRegister datas){
		// Check the error code and set the message
		if(datas.getComBasicResponse().getError().equals("ACCESS_DENIED")){
			
			// Access denied
			setError("ACCESS_DENIED");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);		
			
		}else if(datas.getComBasicResponse().getError().equals("MULTIPLE_ERRORS")){
			
			// We check each errors
			for(int j=0; j<datas.getComBasicResponse().getErrors().length; j++){
			
				if(datas.getComBasicResponse().getErrors()[j].equals("CHECK_HIGHLIGHTED")){					
					
					// Special Mails and passwords error
					String email = datas.getComBasicResponse().getError_fields().get("email");
					String password = datas.getComBasicResponse().getError_fields().get("password");
				
					// If the error message is already set by this reply, we don't change it
					if(getError().equals("") || getError().equals("API_ERROR")){
											
						if (email!=null && email.equals("EMAIL_NOT_VALID")){
							
							// EMAIL not VALID
							setError("INVALID_EMAIL");
							setUpgrade("");
							setErrorOccurred(true);
							setIs_logged(false);

						}else if (email!=null && email.equals("EMAIL_EXISTS")){
				
							// EMAIL EXISTS
							setError("EMAIL_EXISTS");
							setUpgrade("");
							setErrorOccurred(true);
							setIs_logged(false);
						
						}else if (password!=null && password.equals("PASSWORD_TOO_SHORT")){
						
							// PASSWORD TOO SHORT
							setError("PASSWORD_TOO_SHORT");
							setUpgrade("");
							setErrorOccurred(true);
							setIs_logged(false);
						
						}else{
					
							// We can't found the correct errors
							setError("API_ERROR");
							setUpgrade("");
							setErrorOccurred(true);
							setIs_logged(false);
						
						}
					}
				}else{
						
					// The return don't ok
					setError("API_ERROR");
					setUpgrade("");
					
					// We supposa the login is false
					setErrorOccurred(true);
					setIs_logged(false);
					
				}
			}
					
		}else if(datas.getComBasicResponse().getError().equals("FIELD_REQUIRED")){
			
			// We didn't set all the requiered fields
			setError("FIELD_REQUIRED");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}else if(datas.getComBasicResponse().getError().equals("EMAIL_NOT_VALID")){
			
			// EMAIL not VALID
			setError("INVALID_EMAIL");
			setUpgrade("");
			setErrorOccurred(true);
			setIs_logged(false);
		
		}else if(datas.getComBasicResponse().getError().equals("INVALID_API_RETURN_CODE")){
			
			// API retun don't ok
			setError("API_ERROR");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}else if(datas.getComBasicResponse().getError().equals("MISSING_ENTRY")){
			
			// We didn't set all the requiered fields
			setError("API_ERROR");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}else if(datas.getComBasicResponse().getError().equals("PASSWORD_TOO_SHORT")){
			
			// PASSWORD TOO SHORT
			setError("PASSWORD_TOO_SHORT");
			setUpgrade("");
			setErrorOccurred(true);
			setIs_logged(false);
			
		}else{
			// We can't found the correct errors
			setError("API_ERROR");
			setUpgrade("");
			setErrorOccurred(true);
			setIs_logged(false);
					
		}	
	}

	
	// Call the API to send a forgotten password request
	public boolean forgottenPassword(String email){
		ComCommonForgottenPassword datas = new ComCommonForgottenPassword();
		
		// We prapare the parameters for the request
		datas.getComBasicParameters().setUser_email(email);		
		
		// We process the call
		restClientUser.forgottenPassword(datas);
		
		
		// Check if the status is ok
		if (datas.getStatusCode() == CommonNetworkConfig.REST_REQUEST_INTERNET_OK){
			
			// First check the upgrade status			
			if (!checkUpgrades(datas.getUpgradeCode()) ){
		
				// No Upgrade we continue
				if(datas.getComBasicResponse().getOk()>0){
					
					// All is ok -> no error
					setError("");
					setErrorOccurred(false);
					setIs_logged(false);
					setUpgrade("");
					
				}else{
					
					// OK=0 -> an error occurred -> INVALID EMAIL
					setError("INVALID_EMAIL");
					setErrorOccurred(true);
					setIs_logged(false);
					setUpgrade("");				
					
				}
			}
		
		}else if(datas.getStatusCode() == CommonNetworkConfig.REST_REQUEST_NO_INTERNET){
			// No Internet
			setError("NO_INTERNET");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			setIs_logged(false);
			
		}else if(datas.getStatusCode() == CommonNetworkConfig.REST_REQUEST_ERROR){
			// API error
			setError("API_ERROR");
			setUpgrade("");
			
			// We supposa the login is false
			setErrorOccurred(true);
			
		}
		
		return (errorOccurred()) ? false : true;
	}
	
	public boolean logOut(){
		boolean success=false;
		
		
		
		return success;
	}
	
	public boolean logInFacebook(String login, String password){
		boolean success=false;
		
		
		
		return success;
	}
	
	// Return true is there is an upgrade message
	private boolean checkUpgrades(String upgradeCode){
		boolean retVal=false;
		
		try{
			// We should check to upgrades
			// UPGRADE_RECOMMENDED => Message + continue
			// UPGRADE_MANDATORY => Message + retVal = true;
			
			// Upgrade mandatory	
			if (upgradeCode.equals("UPGRADE_MANDATORY")){
				Log.e(TAG, "Upgrade is mandatory");
				// Upgrade require
				retVal=true;
				setError("UPDATE_MANDATORY");
				setUpgrade("UPDATE_MANDATORY");
				setErrorOccurred(true);
				
			}else if (upgradeCode.equals("UPGRADE_RECOMMENDED")){	
				Log.w(TAG, "Upgrade is recommended");
				// Upgarde optional
				setUpgrade("UPDATE_RECOMMENDED");				
				
			}
		}catch(Exception e){
			retVal=false;
		}
		
		return retVal;
	}
	
	
	
	// Getter and setter
	public boolean isLogged() {
		return isLogged;
	}
	public void setIs_logged(boolean is_logged) {
		this.isLogged = is_logged;
	}
	public String getError() {
		return error;
	}
	protected void setError(String error) {
		this.error = error;
	}
	public boolean errorOccurred(){
		return errorOccurred;
	}
	protected void setErrorOccurred(boolean errorOccured) {
		this.errorOccurred = errorOccured;
	}
	public String getUpgrade() {
		return upgrade;
	}
	protected void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public String getTokenAuthentication() {
		return tokenAuthentication;
	}

	public void setTokenAuthentication(String tokenAuthentication) {
		this.tokenAuthentication = tokenAuthentication;
	}

	public CommonUser getUser() {
		return user;
	}

	public void setUser(CommonUser user) {
		this.user = user;
	}

}
