/*
 * Example caller of MXRequest: logs in, then reads commands from standard
 * input, one a line: get, accept ID..., reject ID..., logout.
 *
 *     java -cp target/classes examples/MXRequestExample.java <host> <port> <user> <password>
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

import com.zenrevo.mpi.MXRequest;

public class MXRequestExample {

	public static void main(String[] args) throws Exception {
		MXRequest mx = new MXRequest(args[0], "http", Integer.parseInt(args[1]), args[2], args[3], MXRequest.APPLICATION);
		mx.setDebug(true);
		mx.login();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("logout");) {
			String[] words = line.trim().split("\\s+");
			// A blank line splits to one empty word, so ids is empty and no command matches;
			// unknown commands are skipped the same way.
			Vector ids = new Vector(Arrays.asList(words).subList(1, words.length));
			try {
				if (words[0].equals("get")) {
					Vector messages = mx.getMessage();
					if (messages == null)
						System.out.println("no message");
					else
						for (int i = 0; i < messages.size(); i++)
							System.out.println(messages.elementAt(i));
				} else if (words[0].equals("accept")) {
					mx.sendAccept(ids);
				} else if (words[0].equals("reject")) {
					mx.sendReject(ids);
				}
			} catch (Exception e) {
				// A failed command is printed and reading goes on with the next line.
				System.out.println(e);
			}
		}
		// Reached on "logout" or at end of input.
		mx.logout();
	}
}
