/*
 * Builds one course's roster as a JSON string. The course is loaded by the given id string, and
 * its external id string is stored under "partner_course_id". Each membership of that course is
 * then paired with its user and matched against the two semicolon-separated role lists read from
 * Settings. A match on the instructor list takes precedence over the student list. Each membership
 * appends one map under "users". Any exception is printed, and the JSON built up to that point is
 * returned, so a failure on one member leaves the later members out.
 */
package com.ixridor;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * Builds the roster of a course as a JSON string, mapping each member to
 * the Instructor or Learner role according to the configured role lists.
 */
public class RosterManager {
  /**
   * A course with no memberships produces no "users" key at all. org.json accumulate stores the
   * first value under "users" as a single object and turns the key into an array from the second
   * value on, so one member gives an object and two or more give an array.
   */
  public static String getRosterForCourseId(String externalCourseId) {
    JSONObject roster = new JSONObject();
    try {

      // Load Course
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      CourseDbLoader courseLoader = (CourseDbLoader)bbPm.getLoader("CourseDbLoader");
      UserDbLoader userLoader = (UserDbLoader)bbPm.getLoader("UserDbLoader");
      Id courseId = Id.generateId(Course.DATA_TYPE, externalCourseId);
      Course course = courseLoader.loadById(courseId);

      roster.accumulate("partner_course_id", course.getId().toExternalString());

      Settings settings = Settings.getInstance();
      // Both lists are read once per call, before the loop, so every membership is checked against
      // the same snapshot of the settings.
      String instr_roles = settings.getInstructorRoles();
      String student_roles = settings.getStudentRoles();

      // Get CourseMemberships and process
      CourseMembershipDbLoader crsmemLoader = (CourseMembershipDbLoader)bbPm.getLoader("CourseMembershipDbLoader");

      for (Iterator iterator = crsmemLoader.loadByCourseId(courseId).iterator(); iterator.hasNext();) {
        CourseMembership crsmem = (CourseMembership)iterator.next();
        User user = userLoader.loadById(crsmem.getUserId());
        String userName = user.getUserName();
        String fullname = toFullName(user.getGivenName(), user.getFamilyName());
        CourseMembership.Role role = crsmem.getRole();

        // Use settings to determine role for user
        boolean isInstructorRole = false;
        boolean isStudentRole = false;
        // Matching uses this identifier with exact, case-sensitive equality against each
        // configured token.
        String roleId = role.getIdentifier();

        // Check instructor roles in settings
        if (instr_roles != null && instr_roles.length() > 0) {
          // StringTokenizer skips empty tokens and does no trimming. For example, "a;;b" yields
          // "a" and "b", but "a; b" yields "a" and " b", and " b" never equals "b".
          StringTokenizer st = new StringTokenizer(instr_roles, ";");
          while (st.hasMoreTokens()) {
            String instrRole = st.nextToken();
            if (roleId.equals(instrRole)) {
              isInstructorRole = true;
              break;
            }
          }
        }

        // The student list is only consulted when no instructor token matched. An identifier
        // present in both lists is therefore reported as Instructor.
        if (!isInstructorRole && student_roles != null &&
            student_roles.length() > 0) {
          StringTokenizer st = new StringTokenizer(student_roles, ";");
          while (st.hasMoreTokens()) {
            String studentRole = st.nextToken();
            if (roleId.equals(studentRole)) {
              isStudentRole = true;
              break;
            }
          }

        }

        // A member whose role matches neither list still gets this map, left empty, so "users"
        // contains an empty object for that member.
        Map <String, String> outMap = new HashMap<String, String>();
        
        if (isInstructorRole) {
          outMap.put("id",userName);
          outMap.put("fullname",fullname);
          outMap.put("role","Instructor");
        }

        else if (isStudentRole) {
          outMap.put("id",userName);
          outMap.put("fullname",fullname);
          outMap.put("role","Learner");
        }
        roster.accumulate("users", outMap);

      } // End for CourseMemberships
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return roster.toString();
  }

  /**
   * Formats the name as "family, given": given "Ann" and family "Lee" give "Lee, Ann". If either
   * part is empty, the separator is dropped, so given "" and family "Lee" give "Lee". A null part
   * throws NullPointerException, which the caller's catch turns into a roster that stops at that
   * member.
   */
  private static String toFullName(String givenName, String familyName) {
    String separator = ", ";
    if (givenName.isEmpty() || familyName.isEmpty()) {
      separator = "";
    }
    return familyName + separator + givenName;
  }

}
