/*
 * Client for an MX servlet that exchanges serialized Java objects over HTTP. login() starts a
 * thread that calls getMessageSrv every two seconds. The first call posts LOGIN. Each later call
 * posts GET_PICTURE_DATA with the last sequence number and server session, caches each parsed
 * message body in mMessageCache, and posts a receipt for DISPATCH messages. Callers drain the
 * cache through getMessage(), which shares the cache's monitor with the polling thread and is
 * woken by its notifyAll. Accept and reject answers go through their own OctetStream, so they do
 * not queue behind a post on os.
 */
package com.zenrevo.mpi;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.Security;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Vector;

import sable.framework.crossfunctions.messages.LMessage;
import sable.framework.crossfunctions.messages.LMessages;
import sable.framework.crossfunctions.messages.LServerUpdate;

public class MXRequest {

    /**
     * Carries LOGIN, polling and receipt posts. Each OctetStream serializes its own posts.
     */
    private OctetStream os = null;
    private OctetStream os_receipt = null;
    private OctetStream os_response = null;
    private String username;
    private String password;
    private int execMode;
    private int loginType;
    
    // variables for loop control
    private boolean firstLogin     = true; // flag for inital login request

    /**
     * Sequence number from the last server update, sent back on the next poll; starts at 0.
     */
    Integer mLastMessageSeq = new Integer(0);

    /**
     * Session id from the server, kept across updates that carry none; null until the server first
     * sends one.
     */
    private String mServerSession = null;

    /**
     * The polling loop runs only while this names its own thread, so clearing or replacing it ends
     * the old loop after its current sleep.
     */
    private volatile Thread pollThread = null; // the polling thread; logout() clears it

    // Local parameters
    private static final String ACTION_RECEIPT = "MX_RECEIPT";
    private static final String ACTION_ACCEPT = "MX_ANSWER_ACCEPT";
    private static final String ACTION_REJECT = "MX_ANSWER_REJECT";

    // Application Execution Mode
    public static final int APPLET = 1;
    public static final int APPLICATION = 2;

    private boolean debugFlag;
    /**
     * Holds raw body Strings between polls; its monitor guards every access and is what getMessage
     * waits on.
     */
    private Vector mMessageCache = new Vector(100);
    /**
     * Last error thrown by a poll; a newer error overwrites an unreported one.
     */
    private Exception exception = null;
    private URL url = null; // root reference for the HTTP connection
    
    /*****************************************************************
     * Set up the connection to the MX servlet and register the      *
     * credentials as the default authenticator.                     *
     **************************************************************/
    public MXRequest(String host, String protocol, int port,	String username,	String password, int execMode)
	throws IOException {		
	// The delegate creates all three streams first, so they are non-null when their authenticators
	// are set below.
	this(host, protocol, port, execMode);		
	this.username = username;
	this.password = password;
	
	// Sets the JVM-wide default as well as each stream's own authenticator, so any HTTP request in
	// the process can be given these credentials.
	Authenticator.setDefault(new MyAuthenticator(username, password));
	os.auth = os_receipt.auth = os_response.auth = new MyAuthenticator(username, password);
    }
    
    private MXRequest(String host, String protocol, int port, int execMode) throws IOException {
	// Only APPLET (1) and APPLICATION (2) pass; anything else fails before any network setup.
	if (!(execMode == APPLICATION || execMode == APPLET))
	    throw new IOException(
			     "Illegal execution mode, must be APPLICATION or APPLET.");
	
	try {
	
        Security.addProvider(new Provider());
        System.setProperty(
	    "java.protocol.handler.pkgs", 
	    "com.sun.net.ssl.internal.www.protocol");
	    	    
	    printInfo("host: "+host+" protocol: "+protocol+" port: "+port);

	    // A port of -1 leaves the port out so the protocol default applies; port 8443 appends
	    // ":8443" after the host.
	    String portStr = port == -1? "": ":" + port;
	    url = new URL(
		protocol + "://" + host + portStr + "/mx1/mx1");
	    os = new OctetStream(url, execMode);
	    os_receipt = new OctetStream(url, execMode);
	    os_response = new OctetStream(url, execMode);
	    this.execMode=execMode;	    
	} catch (MalformedURLException me) {
	    printInfo(me.getMessage());
	    throw new IOException("Malformed URL: " + me.getMessage());
	} catch (Exception e) {
	    printInfo(e.getMessage());
	    throw new IOException("URL Failed: " + e.getMessage());
	}
    }

    // Enables or disables debug output.
    public void setDebug(boolean flag) {
    	debugFlag = flag;
    }
    
    public boolean login()
    throws Exception {
	printInfo("Basic login");

	/*
	 * Launch a thread to make HTTP call to MX servlet at constant interval of 2 seconds to get next message.
	 * Messages are handed to the caller through getMessage().
	 * The usage of synchronization/wait/notify - to avoid complete lockout of getMessage() method.
	 */
	
	Thread getMessageThread = new Thread(new start_thread(), "MXRequest_getMessageSrv");
	// Storing the thread before start() lets its loop condition match on the first check.
	pollThread = getMessageThread;
	getMessageThread.start();	
	
	return true;
    }

    // Polling loop run by the thread started in login()
	private class start_thread implements Runnable {
		public void run()
		{
			while(pollThread == Thread.currentThread())
			{
				try{
					// getMessageSrv calls mMessageCache.notifyAll(), which throws
					// IllegalMonitorStateException unless this monitor is held; holding it also
					// keeps getMessage out mid-update.
					synchronized(mMessageCache)
					{
						getMessageSrv();
					}
				}
				catch(Exception e)
				{
					// Errors do not end the loop; polling resumes after the sleep.
					exception = e;
				}
				try{
					// The pause follows each poll, so a slow request stretches the interval.
					Thread.sleep(2000);
				}catch(InterruptedException e){;}
			}
		}
	}	

    public void logout()
    {
	printInfo("Logging out");
	pollThread = null;
    }

    public String getUsername()
    {
	return username;
    }
    
    // This is the actual MX Server interface method called by the thread started at login() method
    private synchronized void getMessageSrv()
    	throws Exception {
    	Vector receiptList = new Vector(100);			
    		
    	Object resObject = null;
    
    	// Only the first poll posts LOGIN; its response is not examined and yields no messages.
    	if(firstLogin)
    	{
    		firstLogin = false;
    		Object[] sendObject = new Object[1];
    		sendObject[0] = "LOGIN";
    		resObject = os.post(sendObject);
    	}
    	else
    	{
    		Object[] getMessageObject = new Object[3];
    		getMessageObject[0] = "GET_PICTURE_DATA";
    		getMessageObject[1] = mLastMessageSeq;
    		getMessageObject[2] = mServerSession;
    		resObject = os.post(getMessageObject);
    			
    		// A reply that is neither an LServerUpdate nor null throws ClassCastException, which
    		// the polling loop records.
    		LServerUpdate serverUpdate = (LServerUpdate)resObject;
    
    		if(serverUpdate != null)
    		{
    			if(serverUpdate.getServerSession() != null)
    			{
    				mServerSession = serverUpdate.getServerSession();
    			}					
    		    
    			// Replaced on every non-null update, even one without message data.
    			mLastMessageSeq = new Integer(serverUpdate.getSeqNum());
    			
 			if(serverUpdate.getMessageData() != null)
 			{
 				LMessages receivedLMessagesIn = (LMessages)serverUpdate.getMessageData();
 				Vector receivedMessages = receivedLMessagesIn.getMessageVec();
 			
 				String messid = null;
 				String type = null;
 				int count = receivedMessages.size();

				 for (int i=0; i<count; i++) { 
				     LMessage message = (LMessage) receivedMessages.elementAt(i);
				     String ret_body = message.getMessageBody();
				     
				     try {
				     // Bodies need <MESSAGEID>…</MESSAGEID> followed later by <TYPE>…</TYPE>;
				     // "a<MESSAGEID>42</MESSAGEID>b<TYPE>DISPATCH</TYPE>c" gives id "42", type
				     // "DISPATCH". A body that fails to parse is never cached.
				     MessageFormat form = new MessageFormat("{0}<MESSAGEID>{1}</MESSAGEID>{2}<TYPE>{3}</TYPE>{4}");
				     Object [] retO = form.parse(ret_body);				    
				     mMessageCache.add(ret_body);
				     
				     messid = retO[1].toString();
				     type = retO[3].toString();				     

				     // Only DISPATCH (case ignored) is acknowledged; other types are cached
				     // without a receipt.
				     if (type.equalsIgnoreCase("DISPATCH")) {
					 receiptList.add(messid);
				     }
			       
				 
				     } catch (ParseException e) {
					 if (debugFlag) {
					 } 
				     }
				 }

				 // One receipt covers every DISPATCH id in this update. If it throws, the bodies
				 // are already cached but notifyAll is skipped, so a waiting getMessage waits out
				 // its timeout.
				 if (receiptList.size() > 0) {
				     sendReceipt(receiptList);
				     receiptList.removeAllElements();
				 }
 				
 				mMessageCache.notifyAll();
		    }
		}
	    }
    }

    /**
     * Return the messages collected by the polling thread, waiting up to
     * three seconds if none are cached. Rethrows the last polling error.
     */

	public Vector getMessage() throws Exception {
		// Checked before waiting, so a pending poll error is thrown even when messages are cached;
		// those stay for the next call.
		Exception ex = exception;
		if(ex != null)
		{
			exception = null;
			throw ex;
		}

		synchronized (mMessageCache)
		{
			if(mMessageCache.size() == 0)
			{
				try{
					// Waits at most 3000 ms; a poll that adds messages wakes it early. An
					// interrupt is swallowed and the size rechecked.
					mMessageCache.wait(3000);
				}catch(InterruptedException e){;}			
			}
			
			if(mMessageCache.size() > 0)
			{
				// Copying and clearing under the monitor means no body is returned twice or lost
				// to a concurrent poll.
				Vector temp = new Vector(mMessageCache.size());
				temp.addAll(mMessageCache);
				mMessageCache.clear();
				return temp;
			}			
		}
		// null, not an empty Vector, when nothing arrived within the wait.
		return null;
	}

    /**
     * Runs on the polling thread while it holds the cache monitor, so getMessage callers wait
     * until this post finishes.
     */
    private void sendReceipt(Vector messageId) throws Exception {
	Object[] sendObject = new Object[3];
	sendObject[0] = "START_FUNCTION";
	sendObject[1] = ACTION_RECEIPT;
	sendObject[2] = messageId;
	os.post(sendObject);
    }

    /**
     * send accept to server.
     */
    public void sendAccept(Vector accepts) throws Exception {
	// The Vector's elements must be Serializable, or writeObject fails before anything is sent.
	Object[] sendObject = new Object[3];
	sendObject[0] = "START_FUNCTION";
	sendObject[1] = ACTION_ACCEPT;
	sendObject[2] = accepts;
	os_response.post(sendObject);
    }

    public void sendReject(Vector rejects) throws Exception {
	Object[] sendObject = new Object[3];
	sendObject[0] = "START_FUNCTION";
	sendObject[1] = ACTION_REJECT;
	sendObject[2] = rejects;
	os_response.post(sendObject);
    }

    /**
     * Copies bytes up to CR into bo, then requires LF; neither is written. Input ending first
     * throws EOFException.
     */
    private void readLine(DataInputStream di, ByteArrayOutputStream bo)
    throws IOException {
        for (int bv; (bv = di.readByte()) != '\r';)
            bo.write(bv);
        if (di.readByte() != '\n')
            throw new IOException("Format error detected while reading line");
    }

    private void printInfo(String info) {
	if (debugFlag) {
	    System.out.println("\n***** MXRequest: "+info);
	}
    }
    /**
     * Returns the same credentials for every request, whatever host or scheme asks.
     */
    class MyAuthenticator extends Authenticator {
    	String username = null;
    	String password = null;
    	PasswordAuthentication passAuth;
    
    	public MyAuthenticator(String user, String pass) {
    	    username = user;
    	    password = pass;
    	    passAuth = new PasswordAuthentication(user,pass.toCharArray());
    	}
    
    	protected PasswordAuthentication getPasswordAuthentication() {
    	    return passAuth;
    	}
        }
}
