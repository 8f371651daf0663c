package com.ixridor;

public class TestConnection {

	/**
	 * Test the connection to the IxriDor service.
	 * @param userId 
	 * @return true or false
	 */
	public static boolean test(String userId) {
		// True only when the service answers with code 200. Any exception counts as false.
		try {
			return (IxriDorClient.instance().testConnection(userId).getCode() == 200);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	public static String getOutboundLti(String userId) {
		
		StringBuffer sb = new StringBuffer("<html><body>");
		
		Settings s = Settings.getInstance();
		
		sb.append("Test Connection URL: " + s.getTestConnectionUrl());
		// userId goes through Util.encodeDoubleQuote before it is placed in the output.
		sb.append("\nUserId: " + Util.encodeDoubleQuote(userId));
		sb.append("\nRole: Administrator");
		
		return sb.toString();
	}

}
