/*
 * Tests MXRequest against a fresh MXServer that is bound to a free port before each test and
 * stopped afterwards, after logging out any client the test stored in mx. The tests cover the ids
 * carried by accept and reject answers, constructor errors, a wrong password reported by
 * getMessage while polls keep their pace, and logout stopping all requests.
 */
package com.zenrevo.mpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import mx1.MXServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MXRequestTest {

    private MXServer server;
    private MXRequest mx;

    @Before
    public void startServer() throws Exception {
	server = new MXServer(0, "alice", "secret");
    }

    @After
    public void logoutAndStop() {
	if (mx != null)
	    mx.logout();
	server.stop();
    }

    private MXRequest connect(String password) throws IOException {
	return new MXRequest("127.0.0.1", "http", server.getPort(), "alice", password, MXRequest.APPLICATION);
    }

    @Test
    public void answersReachTheServerWithTheirIds() throws Exception {
	mx = connect("secret");
	// No login comes first, so the only lines the server notes are the two START_FUNCTION calls.
	// Their ids appear in the Vector's printed form.
	mx.sendAccept(new Vector(Arrays.asList("42")));
	mx.sendReject(new Vector(Arrays.asList("43", "44")));
	assertEquals(Arrays.asList("START_FUNCTION MX_ANSWER_ACCEPT [42]", "START_FUNCTION MX_ANSWER_REJECT [43, 44]"),
		server.getNoted());
    }

    @Test
    public void constructorRejectsUnknownModeAndProtocol() {
	assertThrows(IOException.class, () -> new MXRequest("127.0.0.1", "http", server.getPort(), "alice", "secret", 3));
	assertThrows(IOException.class, () -> new MXRequest("127.0.0.1", "nosuch", server.getPort(), "alice", "secret", MXRequest.APPLICATION));
    }

    @Test
    public void failedPollIsReportedAndPollsKeepTheirPause() throws Exception {
	// another client in the same process is already in with the right password
	MXRequest right = connect("secret");
	right.login();
	// Waits until the correct client's first request has reached the server, before the wrong
	// password is tried.
	while (server.getNoted().isEmpty())
	    Thread.sleep(50);
	mx = connect("wrong");
	mx.login();
	// Gives the wrong client time for a few refused polls, about two at one poll every 2 seconds.
	Thread.sleep(5000);
	right.logout();
	assertThrows(IOException.class, () -> mx.getMessage());
	int refused = 0;
	for (Object line : server.getNoted())
	    if (line.toString().startsWith("refused"))
		refused++;
	// about 20 per poll, a poll every 2 seconds; without the pause, thousands
	assertTrue("refused " + refused, refused > 0 && refused <= 100);
    }

    @Test
    public void logoutEndsPolling() throws Exception {
	mx = connect("secret");
	mx.login();
	while (server.getNoted().isEmpty())
	    Thread.sleep(50);
	mx.logout();
	// Each 2.5 second wait is longer than the 2 second poll period, so a poll still running at
	// logout is counted first, and any later poll would raise the count.
	Thread.sleep(2500);
	int requests = server.getNoted().size();
	Thread.sleep(2500);
	assertEquals(requests, server.getNoted().size());
    }
}
