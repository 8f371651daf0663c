/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.config;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

/** The Blackboard home folder is named by the system property bb.home. */
public class ConfigurationService {

	public File getBlackboardDir() {
		return new File(System.getProperty("bb.home", "target/bb-home")).getAbsoluteFile();
	}

	/** Reads config/bb-config.properties under the home folder; a missing file or key gives null. */
	public String getBbProperty(String key) {
		Properties p = new Properties();
		try (Reader in = new FileReader(new File(getBlackboardDir(), "config/bb-config.properties"))) {
			p.load(in);
		} catch (Exception e) {
			return null;
		}
		return p.getProperty(key);
	}
}
