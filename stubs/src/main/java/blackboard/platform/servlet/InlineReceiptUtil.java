/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.servlet;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class InlineReceiptUtil {

	/** Adds the message to the URL as its inline_receipt_message parameter. */
	public static String addErrorReceiptToUrl(String url, String message) {
		String base = url == null ? "" : url;
		return base + (base.contains("?") ? "&" : "?") + "inline_receipt_message="
				+ URLEncoder.encode(message, StandardCharsets.UTF_8);
	}
}
