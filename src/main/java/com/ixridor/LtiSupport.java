package com.ixridor;

import blackboard.blti.consumer.BLTIConsumer;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.servlet.InlineReceiptUtil;

import com.github.scribejava.core.model.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletRequest;

/** LtiSupport is used to encapsulate all of the logic and data members
 * required to support the LTI launch, grades, and roster sync processing.
 *
 * This class has a constructor, its input parmeter is the HttpServletRequest
 * object.  It loads all of the local members of this class. 
 *
 * The properties and methods are accessed into the calling jsp pages.
 */
public class LtiSupport {
	
	/**
	 * These fields are filled once by the constructor and never reassigned later, except
	 * _isSuccess. Any step that throws leaves the remaining fields at these defaults, because the
	 * constructor catches every Exception; only _isNoAccess is set to true before the membership
	 * lookup.
	 */
	private String _courseIdString = null;
	private Id _courseId = null; 
	private String _contentIdString = null;
	private Id _contentId = null;
	private String _courseCode = null;
	private String _courseTitle = null;
	private String _courseDescription = null;
	private Calendar _courseStartDate = null;
	private Calendar _courseEndDate = null;
	private boolean _debug = false;
	private boolean _isSuccess = false;
	private boolean _isNoAccess = false;
	private String _noAccessURL = null;
	private String _refererURL = null;
	private boolean _isInstructor = false;
	private boolean _isStudent = false;
	
	private User _user = null;	
	private String _serverName = null;
	
	private Settings _settings = Settings.getInstance();
	private String _userName = null;
	private Id _userId = null;
	private String _email = null;	
	private String _userGivenName = null;
	private String _userFamilyName = null;
	
	/**
	 * The request must be set on the ContextManager before getContext() so that getUser() returns
	 * the caller. The context is released after the catch, so release also happens when an
	 * Exception was caught.
	 */
	public LtiSupport(HttpServletRequest request) {
		
		// Get the current context and set it on the global ContextManager
        ContextManager ctxMgr = ContextManagerFactory.getInstance();
        ctxMgr.setContext(request);
        Context ctx = ctxMgr.getContext();
        
        try {

        	// Debug is on only for the exact value Settings.LOGGING_DETAILED. Each getInstance()
        	// call reads the stored config again.
        	_debug = Settings.getInstance().getLoggingLevel().equals(Settings.LOGGING_DETAILED);
        	
        	_refererURL = request.getHeader("referer");
        	// This is a relative page link that carries the encoded referer, so the no-access page
        	// can point back to where the user came from.
        	_noAccessURL = "noAccess.jsp?url=" + Util.encode(_refererURL);

        	_serverName = request.getServerName();

        	//User
        	_user = ctx.getUser();
            _userId = _user.getId();
            _userName = _user.getUserName();
          	_userGivenName = _user.getGivenName();
          	_userFamilyName = _user.getFamilyName();
          	_email = _user.getEmailAddress();


            
            // Content
            _contentIdString = Util.getRequestContentId(request);
            
            // The content id is optional. Without it, _contentId stays null and only the
            // course-level values get loaded.
            if (_contentIdString != null) {
            	_contentId = Id.generateId(Content.DATA_TYPE, _contentIdString);
            }
            
             // Now we can create an instance of the Loaders
            
            BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            CourseDbLoader courseLoader = (CourseDbLoader) bbPm.getLoader("CourseDbLoader");
            CourseMembershipDbLoader crsmemLoader = (CourseMembershipDbLoader) bbPm.getLoader("CourseMembershipDbLoader");

            // Course
            _courseIdString = Util.getRequestCourseId(request);
            // Without a course id, the course fields stay null and all role flags stay false. In
            // that case isNoAccess() reports false and getRoles() reports Learner.
            if (_courseIdString != null) {
            	_courseId = Id.generateId(Course.DATA_TYPE, _courseIdString);
                Course course = courseLoader.loadById(_courseId);
                _courseTitle = course.getTitle();
                _courseDescription = course.getDescription();
                _courseStartDate = course.getStartDate();
                _courseEndDate = course.getEndDate();
                _courseCode = course.getCourseId();

                // Get course membership for the current user and determine role
                if (_user != null) {
	                // Role flags come from the user's membership in this particular course, not
	                // from any system-wide role. Access is denied until a membership is found, so
	                // a user with none in this course is blocked.
	                _isNoAccess = true;
	                CourseMembership crsmem = crsmemLoader.loadByCourseAndUserId(_courseId, _user.getId());
	                CourseMembership.Role role = crsmem.getRole();
	            	_isInstructor = Util.isInstructor(role);
	            	_isStudent = Util.isStudent(role);
	            	_isNoAccess = !Util.hasAccess(role);
                }
            }
            
            
        } 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		//Need to release the context
		ctxMgr.releaseContext();
    
	}
	
	public Id getCourseId() {
		return _courseId;
	}
	
	public String getCourseIdString() {
		return _courseIdString;
	}

	public Id getContentId() {
		return _contentId;
	}
	
	public String getContentIdString() {
		return _contentIdString;
	}

	public String getCourseTitle() {
		return _courseTitle;
	}

	public String getCourseDescription() {
		return _courseDescription;
	}
	public Calendar getCourseStartDate() {
		return _courseStartDate;
	}
	public Calendar getCourseEndDate() {
		return _courseEndDate;
	}
	
	public String getCourseCode() {
		return _courseCode;
	}
	
 	public Id getUserId() {
		return _userId;
	}

	public String getUserName() {
		return _userName;
	}

	public String getEmail() {
		return this._email;
	}

	public String getUserGivenName() {
		return _userGivenName;
	}

	public String getUserFamilyName() {
		return _userFamilyName;
	}

	/**
	 * Only instructors map to Instructor. Students and users without access both map to Learner,
	 * giving for example "urn:lti:role:ims/lis/Learner".
	 */
	public String getRoles() {
		return "urn:lti:role:ims/lis/" + (_isInstructor ? "Instructor" : "Learner");
	}
  	
	public boolean isNoAccess() {
		return _isNoAccess;
	}
	
	public boolean isDebug() {
		return _debug;
	}

	public boolean isInstructor() {
		return _isInstructor;
	}

	public String getNoAccessURL() {
		return _noAccessURL;
	}

	public boolean isSuccess() {
		return _isSuccess;
	}

	public boolean linkCourse(String inIxridorCourseId, String inSectionNumber) 
			throws InterruptedException, ExecutionException, IOException {
		
		IxriDorClient waClient = IxriDorClient.instance();

		return waClient.linkCourse(this.getUserName(), this.getCourseIdString(), inIxridorCourseId, inSectionNumber).isSuccessful();
	}
	
	public String createCourse(String courseInfo) 
			throws IOException, ExecutionException, InterruptedException {

		// This uses the same Instructor/Learner split as getRoles(), but passes the bare role
		// name.
		String role = (isInstructor() ? "Instructor" : "Learner");

		Response resp = 
			IxriDorClient.instance().createCourse(getUserName(), getEmail(), role, courseInfo);

		// The caller gets the HTTP status as text, for example "200", rather than the response
		// body.
		return String.valueOf(resp.getCode());
	}
	
	public String rosterSync(String inCourseId) 
			throws IOException, ExecutionException, InterruptedException {

		String role = (isInstructor() ? "Instructor" : "Learner");

		Response resp = 
			IxriDorClient.instance().rosterSync(getUserName(), getEmail(), role, inCourseId);

		return String.valueOf(resp.getCode());
	}
	public String migrateCourse(String inIxridorCourseId) 
			throws IOException, ExecutionException, InterruptedException {

		String role = (_isInstructor ? "Instructor" : "Learner");

		Response resp = 
			IxriDorClient.instance().migrateCourse(getUserName(), getEmail(), role, inIxridorCourseId);

		return String.valueOf(resp.getCode());
	}
	public String getGrades() 
			throws IOException, ExecutionException, InterruptedException {

		String role = (isInstructor() ? "Instructor" : "Learner");
		
		return IxriDorGradeFacade.getGrades(getUserName(), getEmail(), role, getCourseIdString());
	}
	
	public String getCoursesToMigrate() 
			throws IOException, ExecutionException, InterruptedException {

		String role = (isInstructor() ? "Instructor" : "Learner");

		Response resp = IxriDorClient.instance().getCoursesToMigrate(getUserName(), getEmail(), role, getCourseIdString());

		// The response body is passed back unchanged, whatever its status code.
		return resp.getBody();
	}
	
	public String launch() 
			throws InterruptedException, ExecutionException, IOException {

		Response resp = 
			IxriDorClient.instance().launch(getUserName(), getEmail(), isInstructor(), getCourseIdString());
        
        // Only a 302 redirect yields a launch URL. Any other status returns null.
        if (resp.getCode() == 302) {
        	return resp.getHeaders().get("Location");
        }
        else {
        	return null;
        }
	}
	
	public String get(String uri, Map parameters) {

		BLTIConsumer consumer = Util.getConsumer(_courseIdString, _contentIdString, 
				_user, _isInstructor, _email, uri, parameters, _serverName, "GET");
		
		String element = Util.get(consumer.getParameters(), uri);

		// _isSuccess is set here and nowhere else, from Util.isSuccess() read right after
		// Util.get(). Before the first get() it is false.
		_isSuccess = Util.isSuccess();

		return element;
	}

	public String getBackWithErrorURL(String msg) {

    	// The error receipt is attached to the referer captured in the constructor, so the user is
    	// sent back to the page that made the request.
    	return InlineReceiptUtil.addErrorReceiptToUrl(_refererURL, msg);

	}
	
}
