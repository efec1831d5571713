/*
 * Builds one HTTP request, sends it with Apache HttpClient on the calling thread, and fills a
 * RESTResponse with the result. A caller creates the object, adds params, headers, a user agent
 * and at most one photo, calls execute(), then reads getResponse(). execute() puts params in the
 * query string for GET or in a multipart body for POST and PUT, with an optional JPEG part. It
 * then passes the request to executeRequest, which writes the status code, reason phrase and body
 * text into the shared response. Failures while sending set the status code to
 * CommonNetworkConfig.REST_REQUEST_NO_INTERNET, while failures while building the request are only
 * logged.
 */
package com.jalvelia.android.common.network;

import android.graphics.Bitmap;
import android.util.Log;

import com.jalvelia.android.common.config.CommonNetworkConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RESTRequestCustom
{
   private String TAG = "RESTRequestCustom";

   private String                       url;
   private RESTMethods.HTTP             method;
   private ArrayList<NameValuePair>     params;
   private ArrayList<NameValuePair>     headers;
   private String                       message;
   private int                          responseCode = CommonNetworkConfig.REST_REQUEST_NO_INTERNET;

   private RESTResponse                 response;
   private RESTPhotoParam               photos;

   private String                       userAgent;

   /**
    * Starts with empty param and header lists and a fresh RESTResponse; setResponse can swap in
    * the caller's own object before execute() so results are written there.
    */
   public RESTRequestCustom(String url, RESTMethods.HTTP method)
   {
      this.url = url;
      this.method = method;
      Log.d(TAG, "URL : " + url); 
      this.params = new ArrayList<NameValuePair>();
      this.headers = new ArrayList<NameValuePair>();
      this.response = new RESTResponse();
   }

   public void setResponse(RESTResponse response)
   {
      this.response = response;
   }

   public RESTResponse getResponse()
   {
      return response;
   }

   public String getErrorMessage()
   {
      return message;
   }

   public int getResponseCode()
   {
      return responseCode;
   }

   /**
    * Adds a header as well as storing the value, and the header list is never deduplicated, so
    * calling this twice sends two User-Agent headers.
    */
   public void setUserAgent(String userAgentInput)
   {
      this.userAgent =userAgentInput;
      Log.d(TAG, "User-Agent : " + this.userAgent); 
      addHeader("User-Agent",this.userAgent);
   }

   /**
    * Params keep insertion order and duplicates; GET turns them into query pairs, POST and PUT
    * turn them into UTF-8 text parts.
    */
   public void addParam(String name, String value)
   {
      params.add(new BasicNameValuePair(name, value));
   }

   public void addHeader(String name, String value)
   {
      headers.add(new BasicNameValuePair(name, value));
   }

   /**
    * Only one photo is held; a later call replaces the earlier one.
    */
   public void addPhoto(RESTPhotoParam photo)
   {
      this.photos = photo;
   }

   public void execute()
   {
      try
      {
         switch (method)
         {
            case GET :
            {
               //add parameters
               String combinedParams = "";
               // Only values are URL-encoded, names go in as given; for a=1 and b="x y" the result
               // is "?a=1&b=x+y", because the length check adds "&" once the string holds more
               // than the leading "?".
               if (!params.isEmpty())
               {
                  combinedParams +="?";
                  for (NameValuePair p : params)
                  {
                     String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
                     if (combinedParams.length() > 1)
                     {
                        combinedParams  +="&" + paramString;
                     }
                     else
                     {
                        combinedParams += paramString;
                     }
                  }
               }

               HttpGet request = new HttpGet(url + combinedParams);

               //add headers
               for (NameValuePair h : headers)
               {
                  request.addHeader(h.getName(), h.getValue());
               }

               executeRequest(request, url);

               break;
            }
            case POST :
            {
               // Headers, text parts and the photo are attached to the request before it is passed
               // to executeRequest.
               HttpPost request = new HttpPost(url);

               MultipartEntity entity = new MultipartEntity();

               //add headers
               for (NameValuePair h : headers)
               {
                  request.addHeader(h.getName(), h.getValue());
               }

               // add params
               for (NameValuePair p : params)
               {
                  entity.addPart(p.getName(), new StringBody(p.getValue(),Charset.forName("UTF-8")));
               }

               // Add photo
               if (photos != null)
               {
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  // A failed resize or compress throws a bare Exception, which the catch at the
                  // end only logs, so no request is sent and the response keeps its earlier
                  // contents.
                  if (!photos.resizeBitmap())
                     throw new Exception();
                  if (!photos.getBitmap().compress(Bitmap.CompressFormat.JPEG, CommonNetworkConfig.REST_PHOTO_COMPRESS_RATE, bos))
                     throw new Exception();
                  // The whole compressed JPEG is held in memory; an OutOfMemoryError here is
                  // caught below.
                  byte[] data = bos.toByteArray();

                  Log.d(TAG, "Field : " + photos.getName() + "| LENGTH :"+ data.length);

                  // The photo name is used as both the part name and the file name, with content
                  // type image/jpeg and the exact byte length.
                  entity.addPart(photos.getName(),
                        new RESTPhotoInputStream(new ByteArrayInputStream(data),data.length,"image/jpeg",photos.getName()));
               }
               request.setEntity(entity);

               executeRequest(request, url);

               break;
            }
            case PUT :
            {
               // The body is built exactly as for POST; only the HTTP method differs.
               HttpPut request = new HttpPut(url);

               MultipartEntity entity = new MultipartEntity();

               //add headers
               for (NameValuePair h : headers)
               {
                  request.addHeader(h.getName(), h.getValue());
               }

               // add params
               for (NameValuePair p : params)
               {
                  entity.addPart(p.getName(), new StringBody(p.getValue(),Charset.forName("UTF-8")));
               }

               // Add photo
               if (photos != null)
               {
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  if (!photos.resizeBitmap())
                     throw new Exception();
                  if (!photos.getBitmap().compress(Bitmap.CompressFormat.JPEG, CommonNetworkConfig.REST_PHOTO_COMPRESS_RATE, bos))
                     throw new Exception();
                  byte[] data = bos.toByteArray();

                  Log.d(TAG, "Field : " + photos.getName() + "| LENGTH :"+ data.length);

                  entity.addPart(photos.getName(),
                        new RESTPhotoInputStream(new ByteArrayInputStream(data),data.length,"image/jpeg",photos.getName()));
               }
               request.setEntity(entity);

               executeRequest(request, url);
               break;
            }
            // Other methods send nothing and leave the response untouched.
            default :
               break;

         }
      }
      catch (OutOfMemoryError e)
      {
         Log.d(TAG, "Impossible to prepare to execute request : Out of memory");
         // Drops the bitmap reference and asks for garbage collection so the app can recover from
         // the memory error.
         photos.setBitmap(null);
         System.gc();
      }
      catch (Exception e)
      {
         Log.d(TAG, "Impossible to prepare to execute request");
         e.printStackTrace();
      }
   }


   /**
    * Creates a new client for each call, with connect and socket timeouts taken from
    * CommonNetworkConfig, and shuts it down on every path because nothing reuses it.
    */
   private void executeRequest(HttpUriRequest request, String url)
   {
      HttpParams httpParameters = new BasicHttpParams();
      // Set the timeout in milliseconds until a connection is established.
      int timeoutConnection = CommonNetworkConfig.REST_SERVER_TIMEOUT;
      HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
      // Set the default socket timeout (SO_TIMEOUT) 
      // in milliseconds which is the timeout for waiting for data.
      int timeoutSocket = CommonNetworkConfig.REST_SOCKET_SERVER_TIMEOUT;
      HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

      DefaultHttpClient client = new DefaultHttpClient(httpParameters);
      // Disabling expect-continue makes the client send the body at once instead of waiting for a
      // 100 Continue reply from the server.
      client.getParams().setBooleanParameter("http.protocol.expect-continue", false);
      // Retries a request up to 3 times on recoverable I/O errors, but not once the request has
      // been fully sent.
      client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3,false));

      HttpResponse httpResponse;

      try
      {
         long start =System.currentTimeMillis();
         httpResponse = client.execute(request);
         long end = System.currentTimeMillis();
         Log.d(TAG , "[HTTPRequest DONE] in " + (end-start) + "ms");

         // Status code and reason are recorded before the body is read, so a later read error
         // leaves them set apart from the code overwritten in the catch.
         response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
         response.setStatus(httpResponse.getStatusLine().getReasonPhrase());

         HttpEntity entity = httpResponse.getEntity();

         if (entity != null)
         {

            InputStream instream = entity.getContent();
            response.setEntity(convertStreamToString(instream));

            instream.close();
         }
         else 
         {
            // A reply with no body has its real status code replaced, so for example an empty 204
            // reply looks the same as a network failure.
            response.setStatusCode(CommonNetworkConfig.REST_REQUEST_NO_INTERNET);
         }
         client.getConnectionManager().shutdown();
      }
      catch (ConnectTimeoutException e)
      {
         client.getConnectionManager().shutdown();
         Log.d(TAG , "TIMEOUT Connection ");
         response.setStatusCode(CommonNetworkConfig.REST_REQUEST_NO_INTERNET);
      }
      catch (ClientProtocolException e)  
      {
         client.getConnectionManager().shutdown();
         Log.d(TAG , "ClientProtocolException " + e.toString());
         response.setStatusCode(CommonNetworkConfig.REST_REQUEST_NO_INTERNET);
      } 
      catch (IOException e) 
      {
         client.getConnectionManager().shutdown();
         Log.d(TAG , "IOException " + e.toString());
         response.setStatusCode(CommonNetworkConfig.REST_REQUEST_NO_INTERNET);
      }
      catch (Exception e) 
      {
         client.getConnectionManager().shutdown();
         Log.d(TAG , "Exception " + e.toString());
         response.setStatusCode(CommonNetworkConfig.REST_REQUEST_NO_INTERNET);
      }
   }


   /**
    * Decodes with the platform default charset and closes the stream itself. Every line gets "\n",
    * so "a\r\nb" becomes "a\nb\n". A read error is thrown on, so the caller records 1001.
    */
   private static String convertStreamToString(InputStream is) throws IOException
   {
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      StringBuilder sb = new StringBuilder();
      String line = null;
      try
      {
         while ((line = reader.readLine()) != null)
         {
            // readLine strips the line ending and this adds "\n" back, so the final line always
            // ends with a newline.
            sb.append(line + "\n");
         }
      } 
      finally
      {
         try
         {
            is.close();
         } 
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }
      return sb.toString();
   }
}
