/*
 * User subclass whose copy constructor takes over only first and last name.
 */
package com.jalvelia.android.persistence;

public class ClientUser extends User {
	
	public ClientUser() {
		
	} 
	
	public ClientUser(User user) {
		super();
		this.setFirstname(user.getFirstname());
		this.setLastname(user.getLastname());
	}

}
