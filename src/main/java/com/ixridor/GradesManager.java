/*
 * Imports grades from a JSON array into a Blackboard course gradebook. putGrades makes two passes
 * over the array. The first reads every item and user and checks that each non-empty score parses
 * as a float, returning false before anything is written. The second finds or creates a line item
 * per assignment through AssignmentIdManager, then writes scores for users who exist and are
 * course members, silently skipping the rest. An exception outside the inner handlers makes the
 * result false, but scores already written stay.
 */
package com.ixridor;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.Lineitem;
import blackboard.data.gradebook.Score;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.LineitemDbLoader;
import blackboard.persist.gradebook.LineitemDbPersister;
import blackboard.persist.gradebook.ScoreDbLoader;
import blackboard.persist.gradebook.ScoreDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.persistence.PersistenceServiceFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class GradesManager {
	/**
	 * Expects an array of objects with name, id, total_points and a users array of objects with id
	 * and score.
	 */
	public static boolean putGrades(String externalCourseId,
			String responseString) {
		boolean success = true;
		try {
			Lineitem lineitem;
			BbPersistenceManager bbPM = PersistenceServiceFactory
					.getInstance().getDbPersistenceManager();
			LineitemDbPersister lineitemDbPersister = (LineitemDbPersister) bbPM
					.getPersister("LineitemDbPersister");
			LineitemDbLoader lineitemDbLoader = (LineitemDbLoader) bbPM
					.getLoader("LineitemDbLoader");

			ScoreDbLoader scoreLoader = (ScoreDbLoader) bbPM
					.getLoader("ScoreDbLoader");
			ScoreDbPersister scorePersist = (ScoreDbPersister) bbPM
					.getPersister("ScoreDbPersister");

			CourseDbLoader courseLoader = (CourseDbLoader) bbPM
					.getLoader("CourseDbLoader");
			UserDbLoader userLoader = (UserDbLoader) bbPM
					.getLoader("UserDbLoader");

			CourseMembershipDbLoader membershipLoader = (CourseMembershipDbLoader) bbPM
					.getLoader("CourseMembershipDbLoader");
			// The course Id is built from the external id string; loadById throws for an unknown
			// course, which returns false before any parsing.
			Id courseId = Id.generateId(Course.DATA_TYPE, externalCourseId);
			// fails if the course does not exist
			courseLoader.loadById(courseId);

			JSONArray ja = new JSONArray(responseString);
			int len = ja.length();
			/* validate all the data and make sure the users are legal */
			for (int i = 0; i < len; i++) {
				JSONObject itemJson = (JSONObject) ja.get(i);

				String itemName = itemJson.getString("name");
				String assignmentId = itemJson.getString("id");
				// A missing or non-numeric total_points throws here in the first pass, so the
				// import fails before any line item is created.
				double tempMaxScore = itemJson.getDouble("total_points");

				JSONArray usersArray = itemJson.getJSONArray("users");
				int userLength = usersArray.length();
				for (int j = 0; j < userLength; j++) {
					JSONObject userJson = (JSONObject) usersArray.get(j);
					String userName = userJson.getString("id");

					userName = Util.unencodeDoubleQuote(userName);
					String grade = userJson.getString("score");
					// Empty scores pass validation and are skipped when writing; "87.5" passes,
					// while "A" makes the method return false with nothing written.
					if (grade != null && grade.length() > 0) {
						try {
							Float.parseFloat(grade);
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}
					boolean userExists = false;
					boolean isMember = false;
					CourseMembership courseMembership = null;
					Id courseMembershipId = null;
					Id userId = null;
					try {
						userId = userLoader.loadByUserName(userName).getId();
						userExists = true;
					} catch (Exception e) {
						// the user does not exist
						e.printStackTrace();
					}
					if (userExists) {
						try {
							courseMembership = membershipLoader
									.loadByCourseAndUserId(courseId,
											userId);
							courseMembershipId = courseMembership.getId();
							isMember = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} // end of verification of users from an assignment
			}
			// end of verification of all users from all assignments

			for (int i = 0; i < len; i++) {
				JSONObject itemJson = (JSONObject) ja.get(i);

				String itemName = itemJson.getString("name");
				String assignmentId = itemJson.getString("id");
				// Narrowed to float for the line item's points possible.
				Float maxScore = (float) itemJson.getDouble("total_points");

				lineitem = null;
				// first look for the lineitem in the database
				Id lineItemId = AssignmentIdManager
						.getLineItemIdForAssignmentId(assignmentId);
				// If a mapping points to a deleted line item, KeyNotFoundException drops the
				// mapping and the code below creates a fresh item; other load failures end the
				// import with false.
				if (lineItemId != null) {
					try {
						lineitem = lineitemDbLoader.loadById(lineItemId);
					} catch (KeyNotFoundException e) {
						e.printStackTrace();
						AssignmentIdManager.deleteByAssignmentId(assignmentId);
						lineItemId = null; // since it is not in the db
					}
				}
				// if it is not in the db then create one and set the grade.
				if (lineItemId == null) {

					// Also records the new mapping; a persist failure throws RuntimeException,
					// which the outer catch turns into false.
					lineitem = setAndAddItem(itemName, courseId,
							maxScore, lineitemDbPersister, assignmentId);
				}

				JSONArray usersArray = itemJson.getJSONArray("users");
				int userLength = usersArray.length();
				for (int j = 0; j < userLength; j++) {
					JSONObject userJson = (JSONObject) usersArray.get(j);
					String userName = userJson.getString("id");

					// Decoded the same way as in the first pass, so both passes look up the same
					// user name.
					userName = Util.unencodeDoubleQuote(userName);
					String grade = userJson.getString("score");

					boolean userExists = false;
					boolean isMember = false;
					CourseMembership courseMembership = null;
					Id courseMembershipId = null;
					Id userId = null;
					try {
						// A lookup failure here just leaves userExists false and the user is
						// skipped without logging.
						userId = userLoader.loadByUserName(userName).getId();
						userExists = true;
					} catch (Exception e) {
						// the user does not exist

					}
					if (userExists) {
						try {
							courseMembership = membershipLoader
									.loadByCourseAndUserId(courseId,
											userId);
							courseMembershipId = courseMembership.getId();
							isMember = true;
						} catch (Exception e) {

						}
					}

					if (isMember) {
						// update the score if there is an existing one
						if (grade != null && grade.length() > 0) {
							Score s = null;
							// first look for it in the database
							try {
								// If the loader returns null or throws, a new Score is created; an
								// existing score is written only when the grade strings differ, so
								// "90" and "90.0" count as a change.
								s = scoreLoader
										.loadByCourseMembershipIdAndLineitemId(
												courseMembershipId,
												lineitem.getId());
								if (s != null) { // update the score

									String oldGrade = s.getGrade();
									if (!grade.equals(oldGrade)) {
										s.setGrade(grade);
										scorePersist.persist(s);
									}

								} else {
									s = new Score();

									s.setLineitemId(lineitem.getId());
									s.setGrade(grade);
									s.setCourseMembershipId(courseMembership
											.getId());

									scorePersist.persist(s);
								}
							} catch (Exception e) { // if you could not find the
													// one then create a new one
								s = new Score();
								s.setLineitemId(lineitem.getId());
								s.setGrade(grade);
								s.setCourseMembershipId(courseMembership
										.getId());
								scorePersist.persist(s);
							}
						}

					} else {
						// the user is not found in the course so we cannot put
						// the score
					}

				}
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Creates a line item of type "IxriDor" for the course and persists it, so getId is set before
	 * the mapping is stored. That mapping lets later imports reuse this item instead of creating
	 * another.
	 */
	public static Lineitem setAndAddItem(String itemName, Id courseId,
			Float maxScore, LineitemDbPersister lineitemDbPersister,
			String assignmentId) {
		Lineitem lineitem = new Lineitem();
		lineitem.setName(itemName);

		lineitem.setCourseId(courseId);

		lineitem.setPointsPossible(maxScore);

		lineitem.setType("IxriDor");

		try {
			lineitemDbPersister.persist(lineitem);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		AssignmentIdManager.addLineitemIdForAssignmentId(assignmentId,
				lineitem.getId());

		return lineitem;
	}
}
