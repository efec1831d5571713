/*
 * Keeps one Smack XMPP connection for a user identified by userMmid and sessionToken. connect()
 * builds a configuration from the host, service name and a fixed port, replaces any earlier
 * connection, then connects, logs in with resource "android" and registers the listeners; it
 * stores its arguments so reconnect() can repeat the same steps. The isConnecting flag, set under
 * a lock, turns away a second connect while one is running. sendMessage sends at once or hands
 * recovery and sending to a background thread, while sendMessageSynchronous recovers on the
 * calling thread and waits at most one second. disconnect() marks the disconnect as wanted,
 * removes the listeners and closes the connection.
 */
package com.jalvelia.android.common.network;

import android.util.Log;

import com.jalvelia.android.common.config.CommonNetworkConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;

public class XMPPClient
{

   private static final String TAG = "XMPPClient";

   private ConnectionConfiguration connectionConfiguration = null;
   private XMPPConnection xmppConnection = null;

   private boolean xmppConnected = false;

   private boolean listenersAdded = false;

   private PacketListener packetListener;
   private ConnectionListener connectionListener;

   // Infos to reconnect
   private boolean wantDisconnect = false;
   private String rootXmppUrl;
   private String serviceName;
   /**
    * Volatile because the background thread in sendMessage runs connect and reads this flag
    * alongside other threads.
    */
   private volatile boolean isConnecting = false;

   private String userMmid = "";
   private String sessionToken = "";

   public XMPPClient(String userMmid, String sessionToken)
   {
      this.userMmid = userMmid;
      this.sessionToken = sessionToken;
   }

   /**
    * Returns false when another connect is running, when the user id or host is null or empty, or
    * when connecting, login or listener setup throws. The arguments are stored before the guard,
    * so a rejected call still changes what reconnect() will use.
    */
   public boolean connect(String rootXmppUrl,
         String serviceName,
         PacketListener packetListener,
         ConnectionListener connectionListener)
   {
      this.packetListener = packetListener;
      this.connectionListener = connectionListener;

      this.rootXmppUrl = rootXmppUrl;
      this.serviceName = serviceName;
      // The check and the set happen under one lock so two threads cannot both pass; every later
      // exit puts the flag back to false.
      synchronized (this)
      {
         if (isConnecting)
            return false;
         isConnecting = true;
      }
      wantDisconnect = false;
      int serverPort = CommonNetworkConfig.XMPP_SERVER_PORT;
      String host = rootXmppUrl;    
      String service = serviceName;
      if (userMmid == null || host == null || userMmid.length() == 0 || host.length() == 0)
      {
         isConnecting = false;
         return false;
      }
      // This is a static Smack setting, so the 5000 ms reply timeout applies to every connection
      // in the process.
      SmackConfiguration.setPacketReplyTimeout(5000);
      connectionConfiguration =  new ConnectionConfiguration(service, serverPort, host);
      connectionConfiguration.setReconnectionAllowed(true);
      if (xmppConnection == null)
      {
         xmppConnection = new XMPPConnection(connectionConfiguration);
      }
      else
      {
         // The old connection is closed and discarded; its listeners stay with it, which is why
         // listenersAdded is reset just after.
         xmppConnection.disconnect();
         xmppConnection = new XMPPConnection(connectionConfiguration);
      }
      listenersAdded = false;
      // Connection
      try
      {
         if (!xmppConnection.isConnected())
            xmppConnection.connect();
      }
      catch(Exception e)
      {
         Log.e(TAG, "[CONNECT] failed : ");
         e.printStackTrace();
         isConnecting = false;
         return false;
      }
      // Authenticate
      try
      {
         if (!xmppConnection.isAuthenticated() && xmppConnection.isConnected())
         {
            // On a login failure the connection is left open, connect returns false, and
            // xmppConnected keeps its previous value.
            xmppConnection.login(userMmid, sessionToken, "android");
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "[LOGIN] failed");
         isConnecting = false;
         return false;
      }
      // Listeners
      try
      {
         // Listeners are attached only while listenersAdded is false; it is reset for each new
         // connection. The packet listener receives only chat-type messages.
         if (xmppConnection.isConnected() && xmppConnection.isAuthenticated() && !listenersAdded)
         {
            xmppConnection.addPacketListener(packetListener,
                  new MessageTypeFilter(Message.Type.chat)); 
            xmppConnection.addConnectionListener(connectionListener);
            listenersAdded = true;
         }
      }
      catch(Exception e)
      {
         Log.e(TAG, "[LISTENERS] failed");
         isConnecting = false;
         return false;
      }
      Log.d(TAG, "[CONNECT] Success !");
      isConnecting = false;
      // Only a full connect sets this true; only disconnect sets it false.
      xmppConnected = true;
      return true;
   }

   /**
    * Repeats connect with the last stored arguments; before any connect the stored host is null,
    * so the guard in connect returns false.
    */
   public boolean reconnect()
   {
      Log.d(TAG, "[RECONNECT] Reconnecting...");
      return connect(rootXmppUrl, serviceName, packetListener, connectionListener);
   }

   /**
    * Removes the listeners passed here, which need not be the ones given to connect. Returns false
    * when there is no connection or a step throws, and wantDisconnect is set in both cases.
    */
   public boolean disconnect(PacketListener packetListener, ConnectionListener connectionListener)
   {
      Log.d(TAG, "[DISCONNECT] Disconnecting...");

      wantDisconnect = true;
      if (xmppConnection != null)
      {
         try
         {
            xmppConnection.removePacketListener(packetListener);
            xmppConnection.removeConnectionListener(connectionListener);
            xmppConnection.disconnect();
            xmppConnected = false;
            listenersAdded = false;
            Log.d(TAG, "...OK");
         }
         catch(Exception e)
         {
            Log.d(TAG, "...failed");
            return false;
         }
         xmppConnected = false;
         return true;
      }
      Log.d(TAG, "...failed");
      return false;
   }

   public void sendMessage(final Message message)
   {
      Log.d(TAG, "[MESSAGE] Sending...");
      if (xmppConnection != null && xmppConnection.isConnected() && xmppConnection.isAuthenticated())
      {
         xmppConnection.sendPacket(message);
      }
      else
      {
         // The caller gets no result; the thread runs reconnect synchronously, then checks once a
         // second, up to 10 times, so the message is sent or dropped within about ten seconds. If
         // reconnect was turned away because another connect was running, this wait gives that
         // connect time to finish.
         Thread t = new Thread()
         {
            @Override
            public void run()
            {
               reconnect();
               int retry = 0;
               while (xmppConnection != null && !xmppConnection.isAuthenticated() && retry < 10)
               {
                  try
                  {
                     Thread.sleep(1000);
                     retry++;
                  }
                  catch (Exception ex)
                  {
                     Log.e(TAG, "[XMPP_SEND] Could not sleep !");
                  }
               }

               if( xmppConnection != null && xmppConnection.isAuthenticated() )
               {
                  xmppConnection.sendPacket(message);
                  Log.d(TAG, "...OK");
               }
               else
               {
                  Log.d(TAG, "...failed");
               }
            }
         };
         t.start();
      }
   }

   /**
    * Blocks the caller and returns true only when the message was handed to sendPacket.
    */
   public boolean sendMessageSynchronous(Message message)
   {
      boolean retVal = false;
      Log.d(TAG, "[MESSAGE] Sending...");
      if (xmppConnection == null || !xmppConnection.isConnected() || !xmppConnection.isAuthenticated())
      {
         if (xmppConnection == null)
         {
            // Reconnect
            reconnect();
         }
         else
         {
            // Connected but not authenticated: log in again, otherwise reconnect
            if (xmppConnection.isConnected() && !xmppConnection.isAuthenticated())
            {
               try {
                  // A login failure is only printed; the authentication check below then decides
                  // whether the message is sent.
                  xmppConnection.login(userMmid, sessionToken, "android");
               } catch (XMPPException e) {
                  e.printStackTrace();
               }
            }
            else
            {
               reconnect();
            }
         }

         // Wait for connection and auth
         int retry = 0;
         // With retry < 1 the loop sleeps at most once, for one second.
         while ((xmppConnection == null || !xmppConnection.isAuthenticated()) && retry < 1)
         {
            try
            {
               Thread.sleep(1000);
               retry++;
            }
            catch (Exception ex)
            {
               Log.e(TAG, "[XMPP_SEND] Could not sleep !");
            }
         }

         // Check connection status
         if( xmppConnection != null && xmppConnection.isAuthenticated() )
         {
            xmppConnection.sendPacket(message);
            retVal = true;
            Log.d(TAG, "...OK");
         }
         else
         {
            Log.d(TAG, "...failed");
         }

      }
      else
      {
         xmppConnection.sendPacket(message);
         retVal = true;
      }

      return retVal;
   }

   public ConnectionConfiguration getConnectionConfiguration()
   {
      return connectionConfiguration;
   }

   public void setConnectionConfiguration(
         ConnectionConfiguration connectionConfiguration)
   {
      this.connectionConfiguration = connectionConfiguration;
   }

   public XMPPConnection getXmppConnection()
   {
      return xmppConnection;
   }

   /**
    * Swaps the connection without disconnecting the old one or changing listenersAdded.
    */
   public void setXmppConnection(XMPPConnection xmppConnection)
   {
      this.xmppConnection = xmppConnection;
   }

   public boolean isXmppConnected()
   {
      return xmppConnected;
   }

   public void setXmppConnected(boolean xmppConnected)
   {
      this.xmppConnected = xmppConnected;
   }

   public boolean isListenersAdded()
   {
      return listenersAdded;
   }

   public void setListenersAdded(boolean listenersAdded)
   {
      this.listenersAdded = listenersAdded;
   }

   public boolean isWantDisconnect() {
      return wantDisconnect;
   }

   public void setWantDisconnect(boolean wantDisconnect) {
      this.wantDisconnect = wantDisconnect;
   }

   public boolean isConnecting() {
      return isConnecting;
   }

   /**
    * Writes the flag without the lock that connect uses for its check.
    */
   public void setConnecting(boolean isConnecting) {
      this.isConnecting = isConnecting;
   }

}
