/*
 * Wraps a log file for a history page. The constructor builds HTML links to view and remove the
 * file by name, and looks up a localized label for the file type constant. It also formats a
 * localized date parsed from the name's first fourteen characters as yyyyMMddHHmmss. The getters
 * return these precomputed strings.
 */
package com.ixridor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile
{
	private String _accessUrl = null;
	/**
	 * Left null when fileType matches none of the three constants.
	 */
	private String _type = null;
	/**
	 * Left null when the name is shorter than fourteen characters or does not parse.
	 */
	private String _dateString = null;
	private String _removeUrl = null;
	
	/**
	 * Each constant selects which resource string labels the file's type.
	 */
	public static final int FILE_TYPE_LOG_SYNC_WATCHER = 0;
	public static final int FILE_TYPE_LOG_SYNC = 1;
	public static final int FILE_TYPE_CSV_UPLOAD = 2;
	
    public LogFile(File file, int fileType, B2Context ctx)
    {
    	String filename = file.getName();
        _accessUrl = "<a href='ViewLog.jsp?file=" + filename + "'>" + filename + "</a>";
        // The onClick handler asks for confirmation and cancels the navigation when it is
        // declined.
        _removeUrl = "<a href='RemoveLog.jsp?filename=" + filename + "' onClick=\"if (!(confirm('Are you sure?'))) return false;\"'>Remove</a>";
        if (fileType == LogFile.FILE_TYPE_LOG_SYNC_WATCHER)
        {
        	_type = ctx.getResourceString("page.autosync.history.syncwatcher");
        }
        else if (fileType == LogFile.FILE_TYPE_LOG_SYNC)
        {
        	_type = ctx.getResourceString("page.autosync.history.sync");
        }
        else if (fileType == LogFile.FILE_TYPE_CSV_UPLOAD)
        {
        	_type = ctx.getResourceString("page.autosync.history.upload");
        }
		try {
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// A name shorter than fourteen characters throws StringIndexOutOfBoundsException,
			// which the catch below prints.
			Date parsedDate = dateFormat.parse(file.getName().substring(0,14));
			// The display pattern comes from the resource bundle, so the date's shown format
			// follows the localized string.
			dateFormat = new SimpleDateFormat(ctx.getResourceString("page.autosync.history.dateformat"));
			_dateString = dateFormat.format(parsedDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public String getAccessUrl()
    {
    	return _accessUrl;
    }
    
    public String getTypeString()
    {
    	return _type;
    }
    
    public String getDateString()
    {
    	return _dateString;
    }
    
    public String getRemoveUrl()
    {
    	return _removeUrl;
    }
    
    
}
