/*
 * Sends one request per post to the fixed servlet URL. The Object[] is Java-serialized into a
 * buffer and posted as application/octet-stream with its length. The single serialized object in
 * the response is returned. post is synchronized per instance, so one OctetStream carries one
 * request at a time. The auth field must be set before posting for credentials to be supplied.
 */
package com.zenrevo.mpi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

class OctetStream { 

    URL murl = null;
    Authenticator auth = null; // credentials of the MXRequest that owns this stream

    public OctetStream(URL url, int execMode) {
	murl = url;
    }

    public synchronized Object post(Object[] sendObject) throws Exception {

    	URLConnection con = null;

        // get url connection
        con = murl.openConnection();
        ((HttpURLConnection) con).setAuthenticator(auth);
        con.setUseCaches(false);
        con.setDoOutput(true);
        con.setDoInput(true);

        // serialize the request object
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // Serializing into memory first gives the exact byte count for the Content-length header.
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(sendObject);
        out.flush();

        // set headers
        byte[] sendBuf = byteOut.toByteArray();
        con.setRequestProperty("Content-type","application/octet-stream");
        con.setRequestProperty("Content-length", Integer.toString(sendBuf.length));

        // write http
        DataOutputStream dataOut = new DataOutputStream(con.getOutputStream());
        dataOut.write(sendBuf);
        dataOut.flush();
        dataOut.close();

        // get input stream
        InputStream input = con.getInputStream();
        ObjectInputStream in = new ObjectInputStream(input);

        // read response object
        Object resObject = in.readObject();

        // close object streams
        in.close();
        input.close();
        out.close();

        // release references
        in = null;
        out = null;
        input = null;
	con = null;
	
	System.gc();
	
        // return result
        return resObject;
    }

    public void close() {
    }
}
