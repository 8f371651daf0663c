/*
 * Several helpers read the Settings singleton: getConsumer for the LTI key, secret and
 * institution, get for its logging level, and the role checks for their role lists.
 * encodeDoubleQuote is shared with IxriDorClient, so ids are quote-encoded the same way in LTI
 * messages and API calls. The log helpers all resolve against getLogDirectory, so they depend on
 * the Blackboard configuration service. get keeps its outcome in a per-thread flag that isSuccess
 * reads, which means isSuccess must be called on the same thread, after get. Most helpers catch
 * their own exceptions and return null, an empty value or false rather than throwing.
 */
package com.ixridor;

import blackboard.blti.consumer.BLTIConsumer;
import blackboard.blti.message.BLTIMessage;
import blackboard.blti.message.Role;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.BbServiceManager;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.PlugInUtil;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Static helpers shared by the building block: URL and quote encoding, log files, the LTI launch
 * message, a plain GET to IxriDor and role checks.
 */
public class Util {

    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Used by both encode and decode, so the two round-trip with each other.
     */
    private static final String ENCODING = "UTF-8";

    public static final String BASICLTI_SUBMIT = "basiclti_submit";

    /**
     * Relative path, resolved under the Blackboard directory in getLogDirectory, giving
     * logs/ixridor.
     */
    private static final String LOG_PATH = "logs" + File.separator + "ixridor";

    /**
     * Each thread starts at false and keeps its own value; it is public, so any code can also set
     * it.
     */
    public static final ThreadLocal<Boolean> _isSuccess = ThreadLocal.withInitial(() -> false);

    /**
     * Form-encodes the value, so "a b&c" becomes "a+b%26c"; null gives "", and an encoding failure
     * returns the input unchanged.
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        String newString = s;
        try {
            newString = URLEncoder.encode(s, ENCODING);
        } catch (Exception e) { /* Ignored */ }
        return newString;
    }

    /**
     * Reverses encode, so "a+b%26c" becomes "a b&c"; a malformed escape such as "%zz" throws
     * inside, and the input is returned unchanged.
     */
    public static String decode(String s) {
        String newString = s;
        if (s == null) {
            return "";
        }
        try {
            newString = URLDecoder.decode(s, ENCODING);
        } catch (Exception e) {
        }
        return newString;
    }

    public static String getExtensionPrefix() {
        return VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation().getBbUid();
    }

    /**
     * Matches "msie" anywhere in the User-Agent regardless of case; a missing header gives false.
     */
    public static boolean isInternetExplorer(HttpServletRequest request) {
        String agent = request.getHeader("User-Agent");
        return (agent != null && (agent.toLowerCase().indexOf("msie") != -1));
    }

    public static boolean isBb90() {
        String version = PlugInManagerFactory.getInstance().getPlatformVersion().toString();
        // Compares the first three characters only: "9.0.692" gives true and "9.1.0" false; a
        // version string shorter than three characters throws.
        return version.substring(0,3).equals("9.0");
    }

    /** Log directory under the Blackboard directory, created if missing. */
    public static File getLogDirectory() {
        try {
            ConfigurationService cfg = (ConfigurationService) BbServiceManager.lookupService(ConfigurationService.class);
            File blackboard = cfg.getBlackboardDir();
            File logs = new File(blackboard, LOG_PATH);
            // mkdirs creates any missing parents, and its result is ignored because the directory
            // may already exist.
            logs.mkdirs();
            return logs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Files are grouped by name suffix into the three LogFile types, and any other file is
     * skipped. Names are sorted ascending and walked from the end, so the list is in descending
     * name order. Any failure gives an empty list, including a null log directory, which makes
     * list() throw.
     */
    public static List<LogFile> getLogFiles(B2Context ctx) {
        try {
            List<LogFile> fileList = new ArrayList<LogFile>();
            File logs = Util.getLogDirectory();
            String[] names = logs.list();
            Arrays.sort(names);
            // Example: sorted names [a-SyncWatcher.log, b-SyncCourseThread.log] are walked from
            // the end, so the b file comes first.
            for (int i = names.length - 1; i >= 0; i--) {
                String name = names[i];
                File file = new File(logs, name);
                // The suffixes are checked in this order and each name matches at most one of
                // them; x.txt, for instance, is left out.
                if (name.endsWith("-SyncWatcher.log")) {
                    fileList.add(new LogFile(file, LogFile.FILE_TYPE_LOG_SYNC_WATCHER, ctx));
                } else if(name.endsWith("-SyncCourseThread.log")) {
                    fileList.add(new LogFile(file, LogFile.FILE_TYPE_LOG_SYNC, ctx));
                } else if(name.endsWith("-SyncCourse2Upload.log")) {
                    fileList.add(new LogFile(file, LogFile.FILE_TYPE_CSV_UPLOAD, ctx));
                }
            }
            return fileList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<LogFile>();
    }

    public static boolean removeFile(String filename) {
        File logs = Util.getLogDirectory();
        File file = new File(logs, filename);
        // Gives false when the file is missing or cannot be deleted.
        return file.delete();
    }

    /**
     * Writes one line per call, stamped yyyy-MM-dd HH:mm:ss in GMT; the file is opened for append
     * and closed each time, and errors are printed, not thrown.
     */
    public static void appendToLogfile(File logFile, String message) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String currenttime = sdf.format(new Date());

            try (BufferedWriter output = new BufferedWriter(new FileWriter(logFile, true))) {
                output.write(currenttime + " " + message + "\n");
                output.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places "upload" beside the plugin's config directory, as a sibling under its parent; mkdir
     * makes only that last level and gives null on failure.
     */
    public static File getUploadDir() {
        try {
            File configDirectory = PlugInUtil.getConfigDirectory("wa", "ixridor");
            File managed = configDirectory.getParentFile();
            File upload = new File(managed, "upload");
            upload.mkdir();
            return upload;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BLTIConsumer getConsumer(String course_id, String content_id, User user, boolean isStaff, String to, String launchUrl, Map customParams, String basiclti_version) {
        // The shorter overload always launches with POST.
        return getConsumer(course_id, content_id, user, isStaff, to, launchUrl, customParams, basiclti_version, "POST");
    }

    /**
     * Builds the LTI launch message from the course, user and settings, then signs it with the
     * Settings secret for the given method and URL.
     */
    public static BLTIConsumer getConsumer(String course_id, String content_id, User user, boolean isStaff, String to, String launchUrl, Map customParams, String basiclti_version, String method) {
        Settings settings = Settings.getInstance();
        boolean isDebug = settings.getLoggingLevel().equals(Settings.LOGGING_DETAILED);

        BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        BLTIConsumer consumer = null;
        try {
            String key = null;
            String secret = null;
            // Learner unless isStaff, which switches to Instructor.
            String role = "urn:lti:role:ims/lis/Learner";
            if (isStaff) {
                role = "urn:lti:role:ims/lis/Instructor";
            }

            String userId = "";
            String fullname = "";
            String familyname = "";
            String givenname = "";
            if (user != null) {
                userId = Util.encodeDoubleQuote(user.getUserName());
                familyname = user.getFamilyName();
                givenname = user.getGivenName();
                // Example: family name Smith and given name Ann give "Smith, Ann"; with no user,
                // all of these fields stay empty.
                fullname = familyname + ", " + givenname;
            }

            String title = "";
            String coursePk1 = "";
            // If the course cannot be loaded, the error is dropped and the message is built
            // without a title or course id.
            try {
                Id courseId = bbPm.generateId(Course.DATA_TYPE, course_id);
                Course course = ((CourseDbLoader) bbPm.getLoader("CourseDbLoader")).loadById(courseId);
                title = course.getTitle();
                coursePk1 = course.getId().toExternalString();
            } catch (Exception e) {
            }

            key = settings.getKey();
            secret = settings.getSecret();

            String platformVersion = PlugInManagerFactory.getInstance().getPlatformVersion().toString();
            String bbName = settings.getInstitution();
            // The tool consumer description is "Blackboard " followed by the platform version.
            String tcDescription = "Blackboard " + platformVersion;

            BLTIMessage bltiMessage = new BLTIMessage(key);
            // content_id is used unchanged here, while the user and context ids are quote-encoded.
            bltiMessage.getResourceLink().setId(content_id);
            bltiMessage.getUser().setId(userId);
            bltiMessage.getUser().setFullName(Util.encodeDoubleQuote(fullname));
            bltiMessage.getUser().setFamilyName(Util.encodeDoubleQuote(familyname));
            bltiMessage.getUser().setGivenName(Util.encodeDoubleQuote(givenname));
            bltiMessage.getUser().addRole(new Role(role));
            // The email comes from the to argument, not from the User.
            bltiMessage.getUser().setEmail(to);
            bltiMessage.getContext().setId(Util.encodeDoubleQuote(coursePk1));
            bltiMessage.getContext().setType("CourseOffering");
            bltiMessage.getContext().setLabel(Util.encodeDoubleQuote(title));

            bltiMessage.getToolConsumerInfo().setName(bbName);
            bltiMessage.getToolConsumerInfo().setDescription(tcDescription);
            bltiMessage.getToolConsumerInfo().setUrl(launchUrl);

            if (customParams != null) {
                // Values are quote-encoded and keys are left as given; a key or value that is not
                // a String throws ClassCastException, which the outer catch turns into a null
                // result.
                Iterator itProps = customParams.keySet().iterator();
                while (itProps.hasNext()) {
                    String keyProp = (String) itProps.next();
                    String valQuote = (String) customParams.get(keyProp);

                    bltiMessage.getCustomParameters().put(keyProp, Util.encodeDoubleQuote(valQuote));
                }
            }

            consumer = new BLTIConsumer(method, launchUrl, bltiMessage, userId);

            try {
                // A signing failure is swallowed, and the consumer is returned as built.
                consumer.sign(secret, launchUrl);
            } catch (Exception e) {}

        } catch (Exception e) {
            e.printStackTrace();

            if (isDebug) {
                e.printStackTrace();
            }
        }
        // Null only when an exception occurs before the consumer is constructed.
        return consumer;
    }

    /**
     * Reads the calling thread's flag, so it is false on a thread that has never called get.
     */
    public static boolean isSuccess() {
        return _isSuccess.get();
    }

    /**
     * Sends entries as a query string in list order and returns the body, or null on any failure.
     * The result is also recorded in _isSuccess, which each thread keeps for itself.
     */
    public static String get(List<Map.Entry<String, String>> params, String ixridorEndpoint) {
        Settings settings = Settings.getInstance();
        boolean isDebug = settings.getLoggingLevel().equals(Settings.LOGGING_DETAILED);
        HttpURLConnection http = null;
        try {
            if (isDebug) {
                System.out.println("getting...");
            }
            System.out.println("endpoint " + ixridorEndpoint);
            // "?" is always appended, so the endpoint must not carry its own query; entries
            // (a,1),(b,x y) give endpoint?a=1&b=x+y, and an empty list gives endpoint?.
            StringBuffer buf = new StringBuffer(ixridorEndpoint + "?");
            int i=0;
            Iterator<Map.Entry<String, String>> it = params.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();

                // Only the first entry goes in without a leading "&".
                if (i++ > 0) {
                    buf.append("&");
                }
                buf.append(Util.encode(key) + "=" + Util.encode(value));
                // Raw keys and values are printed to standard output.
                System.out.println("adding " + key + ":" + value);
            }

            URL url = new URL(buf.toString());
            System.out.println("query " + buf.toString());
            URLConnection connection = url.openConnection();
            http = (HttpURLConnection) connection;
            http.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("accept", "application/json");
            // For 4xx and 5xx statuses HttpURLConnection throws here, so those reach the outer
            // catch; another 2xx status returns its body with the flag false.
            InputStreamReader in = new InputStreamReader(http.getInputStream());

            System.out.println("response to get " + http.getResponseCode());

            // This is set before the body is read. If reading then fails, null is returned and
            // this flag is cleared.
            _isSuccess.set(http.getResponseCode() == HttpURLConnection.HTTP_OK);

            StringBuffer sb = new StringBuffer();
            try {
                int val = 0;
                // Reads one character at a time in the platform default charset, as no charset is
                // given to the reader.
                while ((val = in.read()) != -1) {
                    sb.append((char) val);
                }
            } catch (Throwable ex) {
                if (isDebug) {
                    ex.printStackTrace();
                }
                http.disconnect();
                _isSuccess.set(false);
                return null;
            }

            http.disconnect();
            return sb.toString();
        } catch (Throwable e) {
            System.out.println(e.getMessage());
            if (http != null) {
                http.disconnect();
            }
        }
        // Reached only through the outer catch.
        _isSuccess.set(false);
        return null;
    }

    /**
     * True when the role's identifier appears in either the instructor list or the student list
     * from Settings.
     */
    public static boolean hasAccess(CourseMembership.Role role) {
        return Util.isInstructor(role) || Util.isStudent(role);
    }

    public static boolean isInstructor(CourseMembership.Role role) {
        boolean roleFound = false;
        String rolename = role.getIdentifier();

        // The setting is split on ";" and must match exactly: with "Instructor;TA", the identifier
        // TA matches and ta does not; a null or empty setting gives false.
        String roles = Settings.getInstance().getInstructorRoles();
        if (roles != null && roles.length() > 0) {
            StringTokenizer st = new StringTokenizer(roles, ";");
            while (st.hasMoreTokens()) {
                String tokenrole = st.nextToken();
                if (rolename.equals(tokenrole)) {
                    roleFound = true;
                    break;
                }
            }
        }
        return roleFound;
    }

    public static boolean isStudent(CourseMembership.Role role) {
        boolean roleFound = false;
        String rolename = role.getIdentifier();

        // Same rules as isInstructor, applied to the student role list.
        String roles = Settings.getInstance().getStudentRoles();
        if (roles != null && roles.length() > 0) {
            StringTokenizer st = new StringTokenizer(roles, ";");
            while (st.hasMoreTokens()) {
                String tokenrole = st.nextToken();
                if (rolename.equals(tokenrole)) {
                    roleFound = true;
                    break;
                }
            }
        }
        return roleFound;
    }

    public static boolean isCommunityEngagementInstance() {
        return LicenseManagerFactory.getInstance().isLicensed(LicenseComponent.ENTERPRISE_COMMUNITY);
    }

    /**
     * Normalizes to NFC before HTML-escaping, so "a<b" becomes "a&lt;b". A null value throws from
     * the normalizer.
     */
    public static String cleanString(String value) {
        String clean = Normalizer.normalize(value, Normalizer.Form.NFC);
        return StringEscapeUtils.escapeHtml(clean);
    }

    public static String getRequestCourseId(HttpServletRequest request) {
        try {
            // A missing parameter is null, so cleanString throws; that, a bad id or a missing
            // course all give null.
            String course_id = Util.cleanString(request.getParameter("course_id"));
            Id courseId = Id.generateId(Course.DATA_TYPE, course_id);
            BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            Course course = ((CourseDbLoader) bbPm.getLoader("CourseDbLoader")).loadById(courseId);
            return course.getId().toExternalString();
        } catch (Exception e) { }
        return null;
    }

    public static String getRequestContentId(HttpServletRequest request) {
        try {
            // Same path as getRequestCourseId, applied to content_id and the content loader.
            String content_id = Util.cleanString(request.getParameter("content_id"));
            Id contentId = Id.generateId(Content.DATA_TYPE, content_id);
            BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            Content content = ((ContentDbLoader) bbPm.getLoader("ContentDbLoader")).loadById(contentId);
            return content.getId().toExternalString();
        } catch (Exception e) { }
        return null;
    }

    public static void email(String to, String from, String filename) {
        try {
            // The subject and the one-line body are fixed; the named file is attached, and any
            // failure is printed, not thrown.
            BbMail outgoing = BbMailManagerFactory.getInstance().createMessage();
            outgoing.setFrom(from);
            outgoing.doNotBccSender( );
            outgoing.setSubject("IxriDor Course Roster and Grades Synchronization");
            StringBuffer body = new StringBuffer();
            body.append("The proccess is complete.");

            outgoing.setBody(body.toString());
            outgoing.addTo(to);
            outgoing.addAttachment(filename);
            outgoing.send();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or blank input comes back unchanged; otherwise each quote is replaced, so a"b"c becomes
     * a%22b%22c. Each pass rescans from the start, which ends because "%22" holds no quote.
     */
    public static String encodeDoubleQuote(String in) {
        String out = in;
        if (out == null || out.trim().length() == 0) {
            return out;
        }

        int pos = -1;
        String encodeas = "%22";
        while ((pos = out.indexOf("\"")) != -1 ) {
           out = out.substring(0, pos) + encodeas + out.substring(pos + 1);
        }
        return out;
    }

    /**
     * Reverses encodeDoubleQuote, so a%22b becomes a"b; text that already held %22 before encoding
     * also comes back as a quote.
     */
    public static String unencodeDoubleQuote(String in) {
        String out = in;
        if (out == null || out.trim().length() == 0) {
            return out;
        }

        int pos = -1;
        String tounencode = "%22";
        String unencodeas = "\"";
        while ((pos = out.indexOf(tounencode)) != -1 ) {
           out = out.substring(0, pos) + unencodeas + out.substring(pos + tounencode.length());
        }
        return out;
    }

}
