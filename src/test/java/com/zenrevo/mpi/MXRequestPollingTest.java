/*
 * Checks that MXRequest polling against an in-process MXServer returns each well-formed message
 * body once and in order, skips a body with no message id, and sends a receipt only for the
 * DISPATCH message. A second client on the same server logs in on its own and then reads every
 * well-formed message from the start.
 */
package com.zenrevo.mpi;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import mx1.MXServer;

import org.junit.Test;

public class MXRequestPollingTest {

    private static final String DISPATCH = "<MX><MESSAGEID>42</MESSAGEID><TYPE>DISPATCH</TYPE><TEXT>hello</TEXT></MX>";
    private static final String INFO = "<MX><MESSAGEID>43</MESSAGEID><TYPE>INFO</TYPE></MX>";
    private static final String LATER = "<MX><MESSAGEID>44</MESSAGEID><TYPE>INFO</TYPE></MX>";

    @Test
    public void deliversWellFormedMessagesOnceAndReceiptsDispatch() throws Exception {
	MXServer server = new MXServer(0, "alice", "secret");
	MXRequest mx = new MXRequest("127.0.0.1", "http", server.getPort(), "alice", "secret", MXRequest.APPLICATION);
	MXRequest second = new MXRequest("127.0.0.1", "http", server.getPort(), "alice", "secret", MXRequest.APPLICATION);
	try {
	    server.addMessage(DISPATCH);
	    server.addMessage(INFO);
	    server.addMessage("no id here");
	    mx.login();
	    assertEquals(Arrays.asList(DISPATCH, INFO), next(mx));
	    server.addMessage(LATER);
	    assertEquals(Arrays.asList(LATER), next(mx));
	    // The receipt lists only 42, since 43 is INFO. The second poll starts from 3, not 2,
	    // because the server's sequence number also counts the body with no id, and it sends back
	    // the session the server assigned.
	    assertEquals(Arrays.asList("LOGIN", "GET_PICTURE_DATA 0 null", "START_FUNCTION MX_RECEIPT [42]",
		    "GET_PICTURE_DATA 3 session1"), server.getNoted().subList(0, 4));
	    // a second client in the same process logs in too
	    second.login();
	    // This client's first poll sends no session, so the server numbers it from 0 and it
	    // receives all three well-formed bodies.
	    assertEquals(Arrays.asList(DISPATCH, INFO, LATER), next(second));
	    assertEquals(2, Collections.frequency(server.getNoted(), "LOGIN"));
	} finally {
	    mx.logout();
	    second.logout();
	    server.stop();
	}
    }

    /**
     * Calls getMessage up to three times, stopping at the first non-null result. It returns null
     * if all three calls find nothing.
     */
    private static Vector next(MXRequest mx) throws Exception {
	Vector messages = null;
	for (int i = 0; messages == null && i < 3; i++)
	    messages = mx.getMessage();
	return messages;
    }
}
