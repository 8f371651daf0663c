/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.email;

import blackboard.platform.config.ConfigurationService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Sending writes the message, and a copy of each attachment, to a new folder under outbox/ in the home folder,
 * which appears there whole. */
public class BbMail {
	private String _from;
	private String _subject;
	private String _body;
	private final List<String> _to = new ArrayList<String>();
	private final List<File> _attachments = new ArrayList<File>();

	public void setFrom(String from) {
		_from = from;
	}

	public void doNotBccSender() {
	}

	public void setSubject(String subject) {
		_subject = subject;
	}

	public void setBody(String body) {
		_body = body;
	}

	public void addTo(String to) {
		_to.add(to);
	}

	public void addAttachment(String filename) {
		_attachments.add(new File(filename));
	}

	public void send() throws IOException {
		if (_from == null || _to.isEmpty()) {
			throw new IOException("A message needs a sender and a recipient");
		}
		File home = new ConfigurationService().getBlackboardDir();
		String name = System.currentTimeMillis() + "-" + System.nanoTime();
		File folder = new File(home, "outbox-sending/" + name);
		folder.mkdirs();
		String text = "From: " + _from + "\nTo: " + String.join(", ", _to) + "\nSubject: " + _subject + "\n\n" + _body + "\n";
		Files.write(new File(folder, "message.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		for (File f : _attachments) {
			Files.copy(f.toPath(), new File(folder, f.getName()).toPath());
		}
		new File(home, "outbox").mkdirs();
		Files.move(folder.toPath(), new File(home, "outbox/" + name).toPath());
	}
}
