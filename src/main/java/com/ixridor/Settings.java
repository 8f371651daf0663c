/*
 * Holds the integration's configuration as plain string fields, loaded from and saved to the
 * portal extra-info record named "IxriDorConfig". getInstance builds a fresh object with
 * constructor defaults, fills any blank stored key with its default in the loaded record, and then
 * copies every key into the fields. Nothing is cached, so every call reads the store again, and an
 * edit on one instance is only visible elsewhere after persist and a new getInstance. persist
 * writes the fields back, and resetAll writes the defaults. The URL getters append fixed paths to
 * the service base, which setService keeps ending in "/".
 */
package com.ixridor;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.portal.data.ExtraInfo;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.servlet.PortalUtil;

/** Settings persists all of the the settings for the integrated IxriDor system.
 * The methods to load the settings and retrieve the settings to individual
 * properties are implemented.
 */
public class Settings {
	
	public static final String LOGGING_BASIC = "basic";
	/**
	 * Callers decide detailed logging by exact string equality with this value, so any other
	 * stored level, including a differently cased one, counts as not detailed.
	 */
	public static final String LOGGING_DETAILED = "detailed";
	/**
	 * These are the values kept in the testMessage field; a new instance starts at the
	 * unconfigured message.
	 */
	public static final String TEST_MESSAGE_UNCONFIGURED = "Please configure and test connection";
	public static final String TEST_MESSAGE_SUCCESS = "success";
	public static final String TEST_MESSAGE_FAILED = "failed";

	
	private String _host =  null;
	private String _service =  null;
	private String _customerId =  null;
	private String _institution =  null;
	private String _key =  null;
	private String _secret =  null;
	private String _emailAddress =  null;
	private String _loggingLevel =  null;
	/**
	 * Flags such as this one, diagnostics and autoSyncEnabled are kept as strings rather than
	 * booleans, defaulting to "", "true" and "false" respectively.
	 */
	private String _isInitialized =  null;
	/**
	 * Both role lists are semicolon-separated role identifiers, split and matched exactly by the
	 * roster builder.
	 */
	private String _instructorRoles = null;
	private String _studentRoles = null;
	private String _diagnostics = null;
	private String _testMessage = null;
	private String _testConnectionUrl = null;
	private String _autoSyncHour = null;
	private String _lastAutoSyncDate = null;
	private String _autoSyncEnabled = null;
	private String _autoSyncProcessUser = null;

	
	/**
	 * These defaults are used both to fill blank stored keys in getInstance and as the values
	 * resetAll persists.
	 */
	private Settings() {
		_host = "";
		_service = "https://api.ixridor.net/";
		_customerId = "";
		_institution = "";
		_key = "";
		_secret = "";
		_emailAddress = "";
		_loggingLevel = LOGGING_DETAILED;
		_isInitialized = "";
		_instructorRoles = "";
		_studentRoles = "";
		_testMessage = TEST_MESSAGE_UNCONFIGURED;
		_diagnostics = "true";
		_autoSyncHour = "hour1";
		_lastAutoSyncDate = "";
		_autoSyncEnabled = "false";
		_autoSyncProcessUser="";

	}

	/** Static method for instantiating a new WebAssgn Settings instance,
	 * and filling in the properties with data loaded from the DB.
	 *
	 * @return      a new Settings instance
	 */    
	public static Settings getInstance() {
		
		// A new instance is created on every call, so each call costs a record load and returns an
		// object independent of all earlier ones.
		Settings settings = new Settings();

		try
		{
	        PortalExtraInfo portalExtraInfo = PortalUtil.loadPortalExtraInfo(null, null, "IxriDorConfig");
	        ExtraInfo ei = portalExtraInfo.getExtraInfo();
	        
	        // A key that is null or contains only whitespace counts as blank and is replaced by
	        // the default in the loaded record. getInstance never saves the record, so these
	        // defaults are not written to the store here.
	        if (ei.getValue("host") == null || ei.getValue("host").trim().length() == 0) {
	        	ei.setValue("host", settings.getHost());
	        }    
	        
	        if (ei.getValue("service") == null || ei.getValue("service").trim().length() == 0) {
	        	ei.setValue("service", settings.getService());
	        }
	        
	        if (ei.getValue("customerId") == null || ei.getValue("customerId").trim().length() == 0) {
	        	ei.setValue("customerId", settings.getCustomerId());
	        }
	        
	        if (ei.getValue("institution") == null || ei.getValue("institution").trim().length() == 0) {
	        	ei.setValue("institution", settings.getInstitution());
	        }
	        
	        if (ei.getValue("key") == null || ei.getValue("key").trim().length() == 0) {
	        	ei.setValue("key", settings.getKey());
	        }
	        
	        if (ei.getValue("secret") == null || ei.getValue("secret").trim().length() == 0) {
	        	ei.setValue("secret", settings.getSecret());
	        }
	        
	        if (ei.getValue("emailAddress") == null || ei.getValue("emailAddress").trim().length() == 0) {
	        	ei.setValue("emailAddress", settings.getEmailAddress());
	        }
	        
	        if (ei.getValue("loggingLevel") == null || ei.getValue("loggingLevel").trim().length() == 0) {
	        	ei.setValue("loggingLevel", settings.getLoggingLevel());
	        }
	        
	        if (ei.getValue("isInitialized") == null || ei.getValue("isInitialized").trim().length() == 0) {
	        	ei.setValue("isInitialized", settings.getIsInitialized());
	        }
	        
	        if (ei.getValue("instructorRoles") == null || ei.getValue("instructorRoles").trim().length() == 0) {
	        	ei.setValue("instructorRoles", settings.getInstructorRoles());
	        }
	        
	        if (ei.getValue("studentRoles") == null || ei.getValue("studentRoles").trim().length() == 0) {
	        	ei.setValue("studentRoles", settings.getStudentRoles());
	        }
	        
	        if (ei.getValue("testMessage") == null || ei.getValue("testMessage").trim().length() == 0) {
	        	ei.setValue("testMessage", settings.getTestMessage());
	        }
	        
	        if (ei.getValue("diagnostics") == null || ei.getValue("diagnostics").trim().length() == 0) {
	        	ei.setValue("diagnostics", settings.getDiagnostics());
	        }

	        if (ei.getValue("autoSyncHour") == null || ei.getValue("autoSyncHour").trim().length() == 0) {
	        	ei.setValue("autoSyncHour", settings.getAutoSyncHour());
	        }

	        if (ei.getValue("lastAutoSyncDate") == null || ei.getValue("lastAutoSyncDate").trim().length() == 0) {
	        	ei.setValue("lastAutoSyncDate", settings.getLastAutoSyncDate());
	        }

	        if (ei.getValue("autoSyncEnabled") == null || ei.getValue("autoSyncEnabled").trim().length() == 0) {
	        	ei.setValue("autoSyncEnabled", settings.getAutoSyncEnabled());
	        }

	        if (ei.getValue("autoSyncProcessUser") == null || ei.getValue("autoSyncProcessUser").trim().length() == 0) {
	        	ei.setValue("autoSyncProcessUser", settings.getAutoSyncProcessUser());
	        }

	        // Each setter runs in its own try, so a failure affects only that field, which keeps
	        // its constructor default.
	        try { settings.setHost(ei.getValue("host")); } catch (Exception e) { }
	        
	        // The stored service value goes through setService, so a stored base without a
	        // trailing slash still yields a base that ends in "/".
	        try { settings.setService(ei.getValue("service")); } catch (Exception e) { }

	        try { settings.setCustomerId(ei.getValue("customerId")); } catch (Exception e) { }

	        try { settings.setInstitution(ei.getValue("institution")); } catch (Exception e) { }
	        
	        try { settings.setKey(ei.getValue("key")); } catch (Exception e) { }
	        
	        try { settings.setSecret(ei.getValue("secret")); } catch (Exception e) { }
		    
	        try { settings.setLoggingLevel(ei.getValue("loggingLevel")); } catch (Exception e) { }

	        try { settings.setEmailAddress(ei.getValue("emailAddress")); } catch (Exception e) { }
	        
	        try { settings.setIsInitialized(ei.getValue("isInitialized")); } catch (Exception e) { }
	        
	        try { settings.setInstructorRoles(ei.getValue("instructorRoles")); } catch (Exception e) { }
	        
	        try { settings.setStudentRoles(ei.getValue("studentRoles")); } catch (Exception e) { }
	        	        
	        try { settings.setTestMessage(ei.getValue("testMessage")); } catch (Exception e) { }

	        try { settings.setDiagnostics(ei.getValue("diagnostics")); } catch (Exception e) { }
	        
	        try { settings.setAutoSyncHour(ei.getValue("autoSyncHour")); } catch (Exception e) { }
	       
	        try { settings.setLastAutoSyncDate(ei.getValue("lastAutoSyncDate")); } catch (Exception e) { }
	        
	        try { settings.setAutoSyncEnabled(ei.getValue("autoSyncEnabled")); } catch (Exception e) { }

	        try { settings.setAutoSyncProcessUser(ei.getValue("autoSyncProcessUser")); } catch (Exception e) { }

		} 
	    catch (Throwable e) {
	        e.printStackTrace();
	    }

		return settings;
	}
	
	/** Method to persist the current settings in the config to the DB.
	 */    
	public void persist() throws PersistenceException, ValidationException {

		// Load the stored config and write the current settings into it
        PortalExtraInfo pei = PortalUtil.loadPortalExtraInfo(null, null, "IxriDorConfig");
        // All 17 keys read by getInstance are written back from the current fields. Errors on
        // individual keys are swallowed, while failures in loading or saving the record propagate
        // to the caller.
        ExtraInfo ei = pei.getExtraInfo();
		
		try { ei.setValue("host", getHost()); } catch (Exception e) { }
		
		try { ei.setValue("service", getService()); } catch (Exception e) { }

		try { ei.setValue("customerId", getCustomerId()); } catch (Exception e) { }

		try { ei.setValue("institution", getInstitution()); } catch (Exception e) { }
		
		try { ei.setValue("key", getKey()); } catch (Exception e) { }
		
		try { ei.setValue("secret", getSecret()); } catch (Exception e) { }
	    
		try { ei.setValue("loggingLevel", getLoggingLevel()); } catch (Exception e) { }

		try { ei.setValue("emailAddress", getEmailAddress()); } catch (Exception e) { }
        
		try { ei.setValue("isInitialized", getIsInitialized()); } catch (Exception e) { }

		try { ei.setValue("instructorRoles", getInstructorRoles()); } catch (Exception e) { }

		try { ei.setValue("studentRoles", getStudentRoles()); } catch (Exception e) { }
    	        
		try { ei.setValue("testMessage", getTestMessage()); } catch (Exception e) { }
		
		try { ei.setValue("diagnostics", getDiagnostics()); } catch (Exception e) { }
		
		try { ei.setValue("autoSyncHour", getAutoSyncHour()); } catch (Exception e) { }
		
		try { ei.setValue("lastAutoSyncDate", getLastAutoSyncDate()); } catch (Exception e) { }

		try { ei.setValue("autoSyncEnabled", getAutoSyncEnabled()); } catch (Exception e) { }

		try { ei.setValue("autoSyncProcessUser", getAutoSyncProcessUser()); } catch (Exception e) { }
		
        // The save happens once, after all keys are set, so nothing reaches the store if the
        // method throws before this line.
        PortalUtil.savePortalExtraInfo(pei);
	}
	
	/**
	 * persist loads the record again, sets all 17 keys to the constructor defaults and saves. Any
	 * error prints only its message, and the default instance is still returned.
	 */
	public static Settings resetAll() {

		Settings settings = new Settings();

		try
		{
	        PortalExtraInfo portalExtraInfo = PortalUtil.loadPortalExtraInfo(null, null, "IxriDorConfig");
	        portalExtraInfo.getExtraInfo().clearAll();
			settings.persist();
		}
		catch(Throwable e) {
			System.out.println(e.getMessage());
		}

		return settings;
	}
	
	/* Property getter and setter methods for the local members of this object. */
	 
	public String getHost() {
		return _host;
	}
	public void setHost(String value) {
		_host = value;
	}
	public String getService() {
		return _service;
	}

	/**
	 * A trailing slash is ensured, so "base/api" becomes "base/api/" while "base/api/" is kept
	 * unchanged. A null value leaves the base empty, and the URL getters then return bare paths
	 * such as "lti/roster".
	 */
	public void setService(String value)  {
		_service = "";
		if (value != null)
		{
			if (value.endsWith("/"))
				_service = value;
			else
				_service = value + "/";
		}
	}

	public String getCustomerId() {
		return _customerId;
	}

	public void setCustomerId(String value)  {
		_customerId = value;
	}

	public String getInstitution() {
		return _institution;
	}
	public void setInstitution(String value)  {
		_institution = value;
	}
	
	public String getKey() {
		return _key;
	}
	public void setKey(String value)  {
		_key = value;
	}

	public String getSecret() {
		return _secret;
	}
	
	public void setSecret(String value)  {
		_secret = value;
	}
	
	public String getLoggingLevel() {
		return _loggingLevel;
	}
	public void setLoggingLevel(String value)  {
		_loggingLevel = value;
	}
	
	public String getEmailAddress() {
		return _emailAddress;
	}
	public void setEmailAddress(String value)  {
		_emailAddress = value;
	}
	
	public String getIsInitialized() {
		return _isInitialized;
	}
	public void setIsInitialized(String value)  {
		_isInitialized = value;
	}
	
	public String getInstructorRoles() {
		return _instructorRoles;
	}
	public void setInstructorRoles(String value)  {
		_instructorRoles = value;
	}
	
	public String getStudentRoles() {
		return _studentRoles;
	}
	public void setStudentRoles(String value)  {
		_studentRoles = value;
	}
	
	public String getTestMessage() {
		return _testMessage;
	}
	public void setTestMessage(String value)  {
		_testMessage = value;
	}
	public void setDiagnostics(String value) {
		_diagnostics = value;
	}
	public String getDiagnostics() {
		return _diagnostics;
	}
	public void setAutoSyncHour(String value) {
		_autoSyncHour = value;
	}
	public String getAutoSyncHour() {
		return _autoSyncHour;
	}
	public void setLastAutoSyncDate(String value) {
		_lastAutoSyncDate = value;
	}
	public String getLastAutoSyncDate() {
		return _lastAutoSyncDate;
	}
	public void setAutoSyncEnabled(String value) {
		_autoSyncEnabled = value;
	}
	public String getAutoSyncEnabled() {
		return _autoSyncEnabled;
	}
	
	public void setAutoSyncProcessUser(String value) {
		_autoSyncProcessUser = value;
	}
	public String getAutoSyncProcessUser() {
		return _autoSyncProcessUser;
	}
	
	/* Building the URLs by hand */	
	public String getTestConnectionUrl() {
		// The URL getters concatenate the base with a fixed path and no extra separator, so a base
		// ending in "svc/" gives "svc/testconnection". This relies on setService having added the
		// trailing slash.
		return _service + "testconnection";
	}
	
	public String getMigrateCoursesUrl() {
		return _service + "lti/migrate_courses";
	}
	
	/**
	 * The flag picks between the faculty and student paths, while the no-argument overload below
	 * returns the separate "lti/launch" path.
	 */
	public String getLaunchUrl(boolean isInstructor) {
		if (isInstructor) {
			return _service + "lti/ui/v4cgi/faculty.pl";
		}
		else {
			return _service + "lti/ui/v4cgi/student.pl";
		}
	}
 
	public String getLaunchUrl() {
		return _service + "lti/launch";
	}
	
	public String getRosterUrl() {
		return _service + "lti/roster";
	}
	
	
	public String getGradesUrl() {
		return _service + "lti/scores";
	}
		
	public String getDeploymentsUrl() {
		return _service + "lti/scores/deployments";
	}
	
	public String getGradesForDeploymentUrl() {
		return _service + "lti/scores/deployment_scores";
	}
	
	public String getLinkCourseUrl() {
		return _service + "lti/courses";
	}
		
	public String getTermsUrl() {
		return _service + "lti/terms";
	}
	
	public String getTextbooksUrl() {
		return _service + "lti/textbooks";
	}

	public String getAssignmentsUrl() {
		return _service + "lti/assignments";
	}
	
	public String getLinkedUrl() {
		return _service + "lti/courses/linked";
	}
	
		
	public String getUnlinkedUrl() {
		return _service + "lti/courses/unlinked";
	}
		
	public String getLinksUrl() {
		return _service + "lti/course_links";
	}
		
		
}
