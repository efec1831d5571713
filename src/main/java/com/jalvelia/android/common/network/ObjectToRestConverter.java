package com.jalvelia.android.common.network;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

/**
 * Converts an object into a series of nameValuePair
 */
public class ObjectToRestConverter {
	
	/**
	 * TAG string for logging
	 */
	private static final String TAG = "ObjectToRestConverter";
	
	/**
	 * Adds the public fields of an object as request parameters.
	 * All parameter names are prefixed with the given prefix.
	 * @param object Objects to use
	 * @param request the RESTRequest object
	 * @param prefixSeparator prefix used for all value objects 
	 * @return boolean success or not
	 */
	public boolean convertToRest(Object object, RESTRequestCustom request, String prefixSeparator){
		// Empty suffix, so each name is the prefix plus the translated field name.
		return convertToRest(object, request, prefixSeparator,"");
	}
	
	/**
	 * Adds the public fields of an object as request parameters.
	 * All parameter names are prefixed and suffixed with the given strings.
	 * @param object Objects to use
	 * @param request the RESTRequest object
	 * @param prefixSeparator prefix used for all value objects 
	 * @param suffiSeparator suffix used for all value objects 
	 * @return boolean success or not
	 */
	public boolean convertToRest(Object object, RESTRequestCustom request, String prefixSeparator, String suffiSeparator){
		
		Class<?> c = object.getClass();
		boolean retVal = true;
		
		// getFields returns public fields only, inherited ones included. Each is then looked up
		// with getDeclaredField on the object's own class. An inherited field throws
		// NoSuchFieldException and is skipped, and the result becomes false.
		Field list[] = object.getClass().getFields();
        AccessibleObject.setAccessible(list, true);
		
        for (Field field : list) {
        	try {
        		Field f = c.getDeclaredField(field.getName());
        	
        	
	        	try{

	        		// Skips the synthetic reference an inner class keeps to its enclosing
	        		// instance.
	        		if(!f.getName().equals("this$0")){
	
		        		// Null fields are not sent.
		        		if(f.get(object) != null){
		        			
		        			//Ignoring negative values
		        			if((f.getType() == int.class && (Integer) f.get(object)<0) || 
		        				f.getName().equals("this$0") ||
		        				(f.getType() == float.class && (Float) f.get(object)<-180) ||
		        				(f.getType() == double.class  && (Double) f.get(object)<-180)){
			        			// Primitive int below 0 and float or double below -180 count as
			        			// unset and are left out. A value of -180 is still sent, -181 is
			        			// not. Boxed Integer or Double fields are not checked.
			        			System.out.println("Ignoring Value : " + field.getName());
			        			
		        			}
		        			else if (f.getType() == Date.class){

		        				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		        				dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		        				// Example: prefix "user.", field "address__city", suffix "" gives
		        				// "user.address.city".
		        				String fieldString = prefixSeparator + translateUnderscoresToPoints(field.getName()) + suffiSeparator;
		        				String valueString = dateFormatter.format((Date)f.get(object));
		        				Log.d(TAG, "Field : " + fieldString + "| VALUE :" + valueString);
		        				request.addParam(fieldString, valueString);
		        				
		        			}
		        			else{
		        				
		        				String fieldString = prefixSeparator + translateUnderscoresToPoints(field.getName()) + suffiSeparator;
		        				// Any other type is sent through its toString.
		        				String valueString = f.get(object).toString();
		        				Log.d(TAG, "Field : " + fieldString + "| VALUE :" + valueString);
		        				request.addParam(fieldString, valueString);

		
		        			}
		        		}
		        		else{
		        			System.out.println("Ignoring Value : " + field.getName());
		        		}
	        		}
	
	        	} catch (NullPointerException e){
		        		e.printStackTrace();
		        		retVal = false;
	        	} catch (IllegalArgumentException e){
		        		e.printStackTrace();
		        		retVal = false;
	        	} catch (IllegalAccessException e){
		        		e.printStackTrace();
		        		retVal = false;
	        	} catch (Exception e){
		        		e.printStackTrace();
		        		retVal = false;
	        	} 
	
        	} catch (SecurityException e) {
        		e.printStackTrace();
        		retVal = false;
        	}
        	catch (NoSuchFieldException e) {
        		e.printStackTrace();
        		retVal = false;
        	}
        }
        
        // Values skipped as null or unset do not count as failures.
        return retVal;
	}

	
	/**
	 * Adds a single value as request parameter, named after the first public field of its class.
	 * @param attributes value to use
	 * @param request the RESTRequest object
	 * @param prefixSeparator prefix used for all value objects 
	 * @return boolean success or not
	 */
	public boolean convertToRestByAttributes(Object attributes, RESTRequestCustom request, String prefixSeparator){
		return convertToRestByAttributes(attributes, request, prefixSeparator,"");
	}
	
	/**
	 * Adds a single value as request parameter, named after the first public field of its class.
	 * @param attributes value to use
	 * @param request the RESTRequest object
	 * @param prefixSeparator prefix used for all value objects 
	 * @param suffiSeparator suffix used for all value objects 
	 * @return boolean success or not
	 */
	public boolean convertToRestByAttributes(Object attributes, RESTRequestCustom request, String prefixSeparator, String suffiSeparator){
		
		Class<?> c = attributes.getClass();
		boolean retVal = true;
		
        	try{

        		if(c == Date.class){

    				// Unlike convertToRest, the pattern ends in the zone name (z) rather than a
    				// literal Z.
    				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
    				// The name comes from the first public field of the value's class, and
    				// getFields gives no fixed order. A class with no public fields throws, and
    				// false is returned.
    				String fieldString = prefixSeparator + translateUnderscoresToPoints(attributes.getClass().getFields()[0].getName()) + suffiSeparator;
    				String valueString = dateFormatter.format((Date)attributes);
    				request.addParam(fieldString, valueString);
    				
    			}
    			else{
    				
    				String fieldString = prefixSeparator + translateUnderscoresToPoints(attributes.getClass().getFields()[0].getName()) + suffiSeparator;
    				String valueString = attributes.toString();
    				Log.d(TAG, "Field : " + fieldString + "| VALUE :" + valueString);
    				request.addParam(fieldString, valueString);

    			}
        		
        	} 
        	catch (Exception e){
	        		e.printStackTrace();
	        		retVal = false;
        	} 
        
        
        return retVal;
	}

	
		/**
		 * Convert a Hash of key:values into a list of addParam
		 * @param hash hash table into list of parameters
		 * @param request the REST object to modify
		 * @return success or not
		 */
		public boolean convertToRestByHash(HashMap<String, String> hash, RESTRequestCustom request){
			
			boolean retVal = true;
			
			// HashMap order is unspecified, so parameters are added in no fixed order. Null values
			// are passed on as they are.
			Set<String> keySet = hash.keySet();
			Iterator<String> keyIterator = keySet.iterator();
			
			try {
				while(keyIterator.hasNext()){
					String currentKey = keyIterator.next();
					request.addParam(translateUnderscoresToPoints(currentKey), hash.get(currentKey));
					Log.d(TAG, "Field : " + translateUnderscoresToPoints(currentKey) + "| VALUE :" + hash.get(currentKey));
				}
				
			} catch (Exception e){
	    		e.printStackTrace();
	    		retVal = false;
	    	} 
			
			return retVal;
		}
		
		/**
		 * Convert a complex object such a list or a Hash into a unique JSON string
		 * @param request the request to use
		 * @param gson the GSON converter to use
		 * @param list list to convert into JSON format
		 * @param name the name of the attribute for request
		 * @return success or not
		 */
		public boolean complexObjectToJSONRestConverter(RESTRequestCustom request, Gson gson, Object list, String name){
			
			boolean retVal = true;
			
			try {
				
				// The whole object is serialised into one parameter named name.
				request.addParam(name, gson.toJson(list));
				Log.d(TAG, "Field : " + name + "| VALUE :" + gson.toJson(list));
					
			} catch (Exception e){
	    		e.printStackTrace();
	    		retVal = false;
	    	}
			
			return retVal;
		}
		
		/**
		 * Translate all the double underscores into points. 
		 * Points can't be used in java names, so double underscores stand for them.
		 * @param attribute the attribute to transform
		 * @return the transformed string
		 */
		private String translateUnderscoresToPoints(String attribute){
			// Example: "a__b" gives "a.b"; "a___b" gives "a._b", because matches are replaced left
			// to right.
			return attribute.replace("__", ".");
		}
}
