/*
 * Static helpers that turn an HTTP response body into colon-joined ticket strings or an error
 * code. parseTgtData and parseSTData walk XML with XmlPullParser, reading child elements inside
 * TicketInfo. parseApi68TgtData reads similar fields from JSON, and parseError gathers Code and
 * url elements. The HttpResponse overloads read the whole entity into a string, and parseSTData
 * and parseError then delegate to their Reader overloads. Exceptions are printed and give null,
 * except in parseSTData, which returns "USS-0200".
 */
package com.belvolia.jrkt.net;

import android.text.TextUtils;

import java.io.Reader;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpParser {
	
	private static final String TAG = HttpParser.class.getSimpleName();

	private HttpParser() {
	}

    /**
     * Returns "Value:TTL:Userid:name" from the first TicketInfo, where name is Username or,
     * without it, PrimaryName. It returns null when Value, TTL or Userid is missing. Example:
     * Value A, TTL 60, Userid 9 and PrimaryName p give "A:60:9:p".
     */
    public static String parseTgtData(HttpResponse response){
    	String tgt = null;
    	String ttl = null;
    	String user_id = null;
    	String primaryname = null;
    	String user_name = null;
		try {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		factory.setNamespaceAware(true);
    		XmlPullParser xp = factory.newPullParser();
    		Reader reader = new StringReader(EntityUtils.toString(response.getEntity()));
    		xp.setInput(reader);
    		int eventType = xp.getEventType();
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			if(eventType == XmlPullParser.START_TAG && xp.getName().equalsIgnoreCase("TicketInfo")){
    				int event;
    				// Reads events until TicketInfo's end tag; names match case-insensitively, and
    				// a repeated child overwrites the earlier value.
    				do{
    					event = xp.next();
        				if(event == XmlPullParser.START_TAG){
        					if(xp.getName().equalsIgnoreCase("Value")){//取Value
        						tgt = xp.nextText();
        					}
        					if(xp.getName().equalsIgnoreCase("TTL")){//取TTL
        						ttl = xp.nextText();
        					}
        					if(xp.getName().equalsIgnoreCase("Userid")){//取用户id
        						user_id = xp.nextText();
        					}
        					if(xp.getName().equalsIgnoreCase("Username")){//取用户名
        						user_name = xp.nextText();
        					}
        					if(xp.getName().equalsIgnoreCase("PrimaryName")){//主用户名
        						primaryname = xp.nextText();
        					}
        				}
    				}while(!(event == XmlPullParser.END_TAG && xp.getName().equalsIgnoreCase("TicketInfo")));
    				// Stops the outer scan, so any later TicketInfo elements are ignored.
    				break;
    			}
    			eventType = xp.next();
    		}
    		if(tgt != null && ttl != null && user_id != null){
    			if(user_name == null){
    				return tgt + ":" + ttl + ":" + user_id+":"+primaryname;
    			}else{
    				return tgt + ":" + ttl + ":" + user_id+":"+user_name;
    			}
    		}
    		return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * optString yields "" for missing keys, so tgt, ttl and uid must be non-empty while userName
     * may be blank. For example {"tgt":"A","ttl":"60","uid":"9"} gives "A:60:9:".
     */
    public static String parseApi68TgtData(HttpResponse response){
    	try {
    		String rt = EntityUtils.toString(response.getEntity());
    		JSONObject result = new JSONObject(rt);
    		String tgt = result.optString("tgt");
    		String ttl = result.optString("ttl");
    		String Userid = result.optString("uid");
    		String Username = result.optString("userName");
    		if(!TextUtils.isEmpty(tgt) && !TextUtils.isEmpty(ttl) && !TextUtils.isEmpty(Userid)){
    			return new StringBuilder(tgt).append(":")
    	                .append(ttl).append(":")
    	                .append(Userid).append(":")
    	                .append(Username).toString();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    public static String parseSTData(HttpResponse response){
    	try {
    		Reader reader = new StringReader(EntityUtils.toString(response.getEntity()));
    		return parseSTData(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when reading the body throws.
		return "USS-0200";
    }
    
    /**
     * Scans every TicketInfo; its Name decides where "Value:TTL" goes: lpsst (any case) or lpsust
     * fill the service ticket, and lpstgt fills the granting ticket. The fields are not reset
     * between elements, so a later TicketInfo missing one of them reuses the earlier value.
     */
    public static String parseSTData(Reader reader){
    	String lpstgt = null;
    	String ename = null;
    	String value = null;
    	String ttl = null;
    	String st = null;
    	String userid = null;
		try {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		factory.setNamespaceAware(true);
    		XmlPullParser xp = factory.newPullParser();
    		xp.setInput(reader);
    		int eventType = xp.getEventType();
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			if(eventType == XmlPullParser.START_TAG && xp.getName().equalsIgnoreCase("TicketInfo")){
    				int event;
    				do{
    					event = xp.next();
        				if(event == XmlPullParser.START_TAG){
        					if(xp.getName().equalsIgnoreCase("Name")){//取name
        						ename = xp.nextText();
        					}
        					if(xp.getName().equalsIgnoreCase("Value")){//取Value
        						value = xp.nextText();
        					}
        					if(xp.getName().equalsIgnoreCase("TTL")){//取TTL
        						ttl = xp.nextText();
        					}
        					if(xp.getName().equalsIgnoreCase("Userid")){//取用户id
        						userid = xp.nextText();
        						if (TextUtils.isEmpty(userid)) {
        						}
        					}
        				}
    				}while(!(event == XmlPullParser.END_TAG && xp.getName().equalsIgnoreCase("TicketInfo")));
    				// A ticket is recorded only when all three of Name, Value and TTL were seen.
    				if (ename != null && value != null && ttl != null) {
    					if(ename.equalsIgnoreCase("lpsst")){
    						st = new StringBuilder(value).append(":").append(ttl).toString();
    					}else if(ename.equals("lpsust")){
    						st = new StringBuilder(value).append(":").append(ttl).toString();    						
    					}else if(ename.equals("lpstgt")){
    						lpstgt = new StringBuilder(value).append(":").append(ttl).toString();
    					}	
					}
    			}
    			eventType = xp.next();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Tickets found before an exception are still used. With no service ticket the result is
		// "USS-0200"; without lpstgt it ends in ":null", e.g. "S:30:null".
		if(st == null){
			return "USS-0200";
		}
		return new StringBuilder(st).append(":").append(lpstgt).toString();
    }
    
    public static String parseError(HttpResponse response){
    	try {
    		Reader reader = new StringReader(EntityUtils.toString(response.getEntity()));
    		return parseError(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * Returns the text of the last Code element, with each non-empty url appended after "#", or
     * null without a Code element. For example, Code "E1" and url "x" give "E1#x".
     */
    public static String parseError(Reader reader){
    	try {
    		String value = null;
    		String url = "";
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		factory.setNamespaceAware(true);
    		XmlPullParser xp = factory.newPullParser();
    		xp.setInput(reader);
    		int eventType = xp.getEventType();
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			// Code and url are matched anywhere in the document, whatever their parent; each
    			// later Code replaces the earlier one.
    			if(eventType == XmlPullParser.START_TAG){
    				if(xp.getName().equalsIgnoreCase("Code")){//取Code
    					value = xp.nextText();
    				}
    				if(xp.getName().equalsIgnoreCase("url")){//取url
    					String temp = xp.nextText();
    					if (temp != null && !"".equalsIgnoreCase(temp)) {
    						url += "#" + temp;
						}
    				}
    			}
    			eventType = xp.next();
    		}
    		return value == null ? null : value + url;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }

}
