/*
 * Stand-in for the MX servlet, for the tests and the example. It serves
 * http://127.0.0.1:<port>/mx1/mx1 with Basic authentication, reads one
 * serialized Object[] from each request and answers one serialized object:
 * LOGIN and START_FUNCTION are noted, GET_PICTURE_DATA gets an LServerUpdate.
 * Each line of its standard input is one message body, numbered 1, 2, 3, ...
 *
 *     java -cp target/classes mx1.MXServer <port> <user> <password>
 */
package mx1;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import sable.framework.crossfunctions.messages.LMessage;
import sable.framework.crossfunctions.messages.LMessages;
import sable.framework.crossfunctions.messages.LServerUpdate;

public class MXServer implements HttpHandler {

	private HttpServer server;
	private Vector messages = new Vector(); // message n is at index n-1
	private Vector noted = new Vector();    // one line for each request and refusal
	private int sessions = 0;

	public MXServer(int port, final String user, final String password) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/mx1/mx1", this).setAuthenticator(new BasicAuthenticator("mx1") {
			public boolean checkCredentials(String u, String p) {
				boolean ok = u.equals(user) && p.equals(password);
				if (!ok)
					note("refused authentication of " + u);
				return ok;
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized void addMessage(String body) {
		messages.add(body);
	}

	public synchronized Vector getNoted() {
		return new Vector(noted);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void note(String line) {
		noted.add(line);
		System.out.println(line);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Object answer;
		try {
			answer = answer((Object[]) new ObjectInputStream(exchange.getRequestBody()).readObject());
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(answer);
		out.close();
		exchange.sendResponseHeaders(200, bytes.size());
		exchange.getResponseBody().write(bytes.toByteArray());
		exchange.close();
	}

	private synchronized Object answer(Object[] request) {
		String command = (String) request[0];
		if (command.equals("START_FUNCTION")) {
			note(command + " " + request[1] + " " + request[2]);
		} else if (command.equals("GET_PICTURE_DATA")) {
			int last = ((Integer) request[1]).intValue();
			String session = (String) request[2];
			note(command + " " + last + " " + session);
			LServerUpdate update = new LServerUpdate();
			update.setServerSession(session != null ? session : "session" + (++sessions));
			update.setSeqNum(messages.size());
			if (last < messages.size()) {
				LMessages data = new LMessages();
				for (int seq = last + 1; seq <= messages.size(); seq++) {
					LMessage message = new LMessage();
					message.setMessageBody((String) messages.elementAt(seq - 1));
					message.setMessageSeq(seq);
					data.getMessageVec().add(message);
				}
				update.setMessageData(data);
			}
			return update;
		} else {
			note(command);
		}
		return null;
	}

	public static void main(String[] args) throws IOException {
		MXServer server = new MXServer(Integer.parseInt(args[0]), args[1], args[2]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			server.addMessage(line);
	}
}
