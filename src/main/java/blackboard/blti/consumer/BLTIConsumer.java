/*
 * Builds an LTI launch request as an OAuth message. The constructor flattens a BLTIMessage's
 * resource link, user, roles, context, presentation, tool consumer and custom fields into one
 * parameter map, skipping empty values, and wraps it with the request method and URL. sign then
 * adds the OAuth parameters the library requires, including the signature, and records the
 * signature base string. getParameters returns the message's parameters, adding the consumer key
 * when it is absent.
 */
package blackboard.blti.consumer;

import blackboard.blti.message.BLTIMessage;
import blackboard.blti.message.Context;
import blackboard.blti.message.LaunchPresentation;
import blackboard.blti.message.ResourceLink;
import blackboard.blti.message.Role;
import blackboard.blti.message.ToolConsumerInfo;
import blackboard.blti.message.User;
import blackboard.blti.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.signature.OAuthSignatureMethod;

public class BLTIConsumer {
	/**
	 * The constructor fills this message, and sign and getParameters both add to it, so the order
	 * of calls changes what getParameters returns.
	 */
	private OAuthMessage msg;

	private String key;

	/**
	 * Stays null until sign has run.
	 */
	public String baseString;

	/**
	 * Create a new BLTIConsumer, given a request method (GET/POST), the launch
	 * URL, the BLTIMessage, and the user's id.
	 */
	public BLTIConsumer(String method, String url, BLTIMessage message, String id) {
		// A HashMap keeps one value per name, so a later put replaces an earlier one; custom
		// parameters go in last and can replace a standard field whose name they match after
		// sanitizing.
		Map<String, String> params = new HashMap<String, String>();

		params.put("lti_message_type", message.getMessageType());
		params.put("lti_version", message.getLtiVersion());

		ResourceLink rl = message.getResourceLink();
		// resource_link_id is put even when it is null or empty, unlike the fields passed through
		// setIfNotEmpty.
		params.put("resource_link_id", rl.getId());
		setIfNotEmpty(params, "resource_link_title", rl.getTitle());
		setIfNotEmpty(params, "resource_link_description", rl.getDescription());

		User u = message.getUser();
		// The user id comes from the id argument, not from the message's User.
		setIfNotEmpty(params, "user_id", id);
		setIfNotEmpty(params, "user_image", u.getImageUrl());

		List<Role> roles = u.getRoles();
		// Roles are joined with commas and no spaces, so two roles A and B give "A,B"; with no
		// roles the parameter is left out.
		if (!roles.isEmpty()) {
			boolean firstRole = true;
			StringBuilder sb = new StringBuilder();
			for (Role role : roles) {
				if (!firstRole) {
					sb.append(",");
				}
				sb.append(role.getFull());
				firstRole = false;
			}
			params.put("roles", sb.toString());
		}

		setIfNotEmpty(params, "lis_person_sourcedid", u.getLisSourcedId());
		setIfNotEmpty(params, "lis_person_name_given", u.getGivenName());
		setIfNotEmpty(params, "lis_person_name_family", u.getFamilyName());
		setIfNotEmpty(params, "lis_person_name_full", u.getFullName());
		setIfNotEmpty(params, "lis_person_contact_email_primary", u.getEmail());

		Context c = message.getContext();
		setIfNotEmpty(params, "context_id", c.getId());
		setIfNotEmpty(params, "context_type", c.getType());
		setIfNotEmpty(params, "context_title", c.getTitle());
		setIfNotEmpty(params, "context_label", c.getLabel());
		setIfNotEmpty(params, "lis_course_offering_sourcedid",
				c.getLisCourseOfferingSourcedId());
		setIfNotEmpty(params, "lis_course_section_sourcedid",
				c.getLisCourseSectionSourcedId());

		LaunchPresentation lp = message.getLaunchPresentation();
		setIfNotEmpty(params, "launch_presentation_locale", lp.getLocale());
		setIfNotEmpty(params, "launch_presentation_document_target",
				lp.getDocumentTarget());
		setIfNotEmpty(params, "launch_presentation_height", lp.getHeight());
		setIfNotEmpty(params, "launch_presentation_width", lp.getWidth());
		setIfNotEmpty(params, "launch_presentation_return_url",
				lp.getReturnUrl());

		ToolConsumerInfo toolConsumerInfo = message.getToolConsumerInfo();
		setIfNotEmpty(params, "tool_consumer_instance_contact_email",
				toolConsumerInfo.getEmail());
		setIfNotEmpty(params, "tool_consumer_instance_description",
				toolConsumerInfo.getDescription());
		setIfNotEmpty(params, "tool_consumer_instance_guid",
				toolConsumerInfo.getGuid());
		setIfNotEmpty(params, "tool_consumer_instance_name",
				toolConsumerInfo.getName());
		setIfNotEmpty(params, "tool_consumer_instance_url",
				toolConsumerInfo.getUrl());

		for (Map.Entry<String, String> entry : message.getCustomParameters()
				.entrySet()) {
			// Concatenating with "" turns a null key into the text "null"; the next line then
			// replaces every character outside ASCII letters and digits, so "course id-1" becomes
			// "course_id_1".
			String key = "" + entry.getKey();
			key = key.replaceAll("[^a-zA-Z0-9]", "_");
			params.put(key, entry.getValue());
		}

		this.msg = new OAuthMessage(method, url, params.entrySet());
		this.key = message.getKey();
	}

	/**
	 * Leaves the map untouched for any value StringUtil.notEmpty rejects, so the parameter is
	 * absent rather than present and blank.
	 */
	private void setIfNotEmpty(Map<String, String> params, String k, String v) {
		if (StringUtil.notEmpty(v)) {
			params.put(k, v);
		}
	}

	/**
	 * The host argument is passed as the OAuthConsumer's first argument, which the OAuth library
	 * treats as the callback URL; checked failures come back as RuntimeException.
	 */
	public void sign(String secret, String host) {
		try {
			OAuthConsumer consumer = new OAuthConsumer(host, key,
					secret, null);

			OAuthAccessor accessor = new OAuthAccessor(consumer);
			msg.addRequiredParameters(accessor);
			// Computed after the parameters are added, so the base string covers the full signed
			// parameter set.
			this.baseString = OAuthSignatureMethod.getBaseString(msg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getBaseString() {
		return baseString;
	}

	public List<Map.Entry<String, String>> getParameters() {
		try {
			// make sure the consumer key is part of the parameters
			if (StringUtil.notEmpty(key)
					&& StringUtil.isEmpty(msg.getParameter("oauth_consumer_key"))) {
				// After sign this parameter is normally already present, so the key is added only
				// when sign was skipped and the key is non-empty.
				msg.addParameter("oauth_consumer_key", key);
			}
			return msg.getParameters();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
