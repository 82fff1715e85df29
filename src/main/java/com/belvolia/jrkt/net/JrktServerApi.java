/*
 * Wraps the app's server endpoints as static, blocking calls that share no state beyond two
 * constants. Each call builds an array of parameter names, each followed by its value, adds a
 * form-urlencoded Content-Type header, and sends it through HttpUtil.request to AppConfig.SERVER
 * with an endpoint path. Calls that return entities or lists hand the response to a HttpJsonParser
 * method. The boolean and id calls read the body as JSON themselves and check a "success" or
 * "State" field, some of them copying the server's "message" into ErrorManager. Caught failures
 * are printed, and the method returns null, false, -1 or its starting value instead. The last
 * method fetches a URL straight into a file without HttpUtil.
 */
package com.belvolia.jrkt.net;

import android.net.ParseException;
import android.text.TextUtils;

import com.belvolia.jrkt.bean.AttentionCourseList;
import com.belvolia.jrkt.bean.CommentCourseList;
import com.belvolia.jrkt.bean.CourseDetailEntity;
import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.bean.GuideEntity;
import com.belvolia.jrkt.bean.MessageCourseList;
import com.belvolia.jrkt.bean.SplashEntity;
import com.belvolia.jrkt.bean.UpdateEntity;
import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.data.ErrorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JrktServerApi {
	
	
    private static final String TAG = JrktServerApi.class.getSimpleName();
    /**
     * Sent as the Content-Type header on every HttpUtil request in this class, through a fresh
     * extraHeaders map built in each method.
     */
    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
    
    /*
     * cType课程类型，为0标识全部查看；  
     * gradeType查看年级，为0标识全部查看； 
     * queryKeywords课程名称模糊查询 
     * orderKeywords排序字段
     */
    public static CourseList getCourseList(String cType, String gradeType, String queryKeywords, 
    		String orderKeywords, int pageSize, int pageIndex){
    	CourseList rtv = null;
		// Parameters go into a flat list where each name is directly followed by its value, so the
		// two adds of a pair must stay together and in order.
		List<String> data = new ArrayList<String>();
        // "0" means "all types", so the filter is left out rather than sent. For example, cType
        // "0" or "" adds nothing, while "3" adds "cType","3".
        if (!TextUtils.isEmpty(cType) && cType.compareToIgnoreCase("0") != 0) {
        	data.add("cType");
        	data.add(cType);
        }
        // Same rule as cType: an empty gradeType or "0" leaves the grade filter off.
        if (!TextUtils.isEmpty(gradeType) && gradeType.compareToIgnoreCase("0") != 0) {
        	data.add("gradeType");
        	data.add(gradeType);
        }
        if (!TextUtils.isEmpty(queryKeywords)) {
        	data.add("queryKeywords");
        	data.add(queryKeywords);
        }
        if (!TextUtils.isEmpty(orderKeywords)) {
        	data.add("orderKeywords");
        	data.add(orderKeywords);
        }
        // The courseState pair is always sent with the fixed value "2", so callers of this method
        // cannot choose it.
        data.add("courseState");
        data.add("2");
        data.add("pageSize");
        // The ints are turned into strings by concatenation. With pageSize 10 and pageIndex 1, the
        // list ends "pageSize","10","pageIndex","1".
        data.add(pageSize+"");
        data.add("pageIndex");
        data.add(pageIndex+"");
        // toArray fills the presized array in list order, keeping each name before its value.
        String[] str = new String[data.size()];
		data.toArray(str);
        
		String target = "AppCouseData/GetAppCouseDataList.action";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
		try {
			// Sent as GET, so the pairs go with the request as query data built by HttpUtil.
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, str, extraHeaders);
			rtv = HttpJsonParser.ParseCourseListItem(httpResponse);
		} catch (HttpUtilException e) {
			e.printStackTrace();
		}

    	return rtv;
    }
    
    /*
     * cid课程ID userId用户登录ID
     */
    public static CourseDetailEntity getCourseDetail(String cid, String userId){
    	// Starts from an empty entity, so a failed request returns that empty object instead of
    	// null, unlike getCourseList.
    	CourseDetailEntity rtv = new CourseDetailEntity();
        String target = "AppCouseData/GetAppCouseDataById.action";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        try {
			// Both pairs are always sent, even when cid or userId is empty, unlike the optional
			// filters in getCourseList.
			String[] data = new String[]{"cid",cid,"userId",userId};
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, data, extraHeaders);
			rtv = HttpJsonParser.ParseCourseItemDetail(httpResponse);
		} catch (HttpUtilException e) {
			e.printStackTrace();
		}
    	return rtv;
    }
    
    /*
     * phoneNo*手机号码 password*密码 nickname*用户昵称 userType*用户类型
     * area：区域
     */
    public static UserInfoEntity register(String phonenum, String password, String nickname,
    					String UserType, String area){
        UserInfoEntity rtv = null;
		// Every registration field is optional here: empty arguments are left out, and the server
		// decides which ones are required.
		List<String> data = new ArrayList<String>();
        if (!TextUtils.isEmpty(phonenum)) {
        	data.add("phoneNo");
        	data.add(phonenum);
        }
        if (!TextUtils.isEmpty(password)) {
        	data.add("password");
        	data.add(password);
        }
        if (!TextUtils.isEmpty(nickname)) {
        	data.add("nickname");
        	data.add(nickname);
        }
        // The argument is named UserType, but it is sent under the lower-case key "userType".
        if (!TextUtils.isEmpty(UserType)) {
        	data.add("userType");
        	data.add(UserType);
        }
        if (!TextUtils.isEmpty(area)) {
        	data.add("area");
        	data.add(area);
        }
        String[] str = new String[data.size()];
		data.toArray(str);
        
		String target = "UserInfo/AccountRegister.action";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
		try {
			// Registration is sent as POST, unlike most calls in this class.
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.POST, AppConfig.SERVER, target, str, extraHeaders);
			// The reply is parsed with the same ParseLogin used by login, so both calls produce a
			// UserInfoEntity in the same form.
			rtv = HttpJsonParser.ParseLogin(httpResponse);
		} catch (HttpUtilException e) {
			e.printStackTrace();
		}

    	return rtv;
    }
    
    
    public static UserInfoEntity login(String userName, String userPwd){
        // As in getCourseDetail, the result starts as an empty entity, so an HttpUtilException
        // returns that object rather than null.
        UserInfoEntity rtv = new UserInfoEntity();
        String target = "UserInfo/Login.action";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        try {
			String[] data = new String[]{"userName",userName,"userPwd",userPwd};
			// POST carries the user name and password pairs, built in that fixed order.
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.POST, AppConfig.SERVER, target, data, extraHeaders);
			rtv = HttpJsonParser.ParseLogin(httpResponse);
		} catch (HttpUtilException e) {
			e.printStackTrace();
		}

    	return rtv;
    }
    
    /*
     * userId*用户ID grade 用户年级
     * area 用户区域
     * schoolName 学校名称
     * className 班级名称
     * name 用户姓名
     */
    public static UserInfoEntity modifyUserInfo(String userId, String grade, String area, String schoolName,
			String className, String name, String nickname, String headimageid){
        UserInfoEntity rtv = null;
		List<String> data = new ArrayList<String>();
		// userId is the only pair always sent and always comes first. Each later field is added
		// only when non-empty, so an empty argument leaves that field unchanged on the server side
		// of this request.
		data.add("userId");
    	data.add(userId);
        if (!TextUtils.isEmpty(grade)) {
        	data.add("grade");
        	data.add(grade);
        }
        if (!TextUtils.isEmpty(area)) {
        	data.add("area");
        	data.add(area);
        }
        if (!TextUtils.isEmpty(schoolName)) {
        	data.add("schoolName");
        	data.add(schoolName);
        }
        if (!TextUtils.isEmpty(className)) {
        	data.add("className");
        	data.add(className);
        }
        if (!TextUtils.isEmpty(name)) {
        	data.add("name");
        	data.add(name);
        }
        if (!TextUtils.isEmpty(nickname)) {
        	data.add("nickname");
        	data.add(nickname);
        }
        // The head image id is sent under the key "personPhoto", not under its argument name.
        if (!TextUtils.isEmpty(headimageid)) {
        	data.add("personPhoto");
        	data.add(headimageid);
        }
        
        String[] str = new String[data.size()];
		data.toArray(str);
        
		String target = "UserInfo/ModifyUserInfo.action";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
		try {
			// Unlike register and login, this update goes out as GET, yet its reply is still
			// parsed with ParseLogin into a UserInfoEntity.
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, str, extraHeaders);
			rtv = HttpJsonParser.ParseLogin(httpResponse);
		} catch (HttpUtilException e) {
			e.printStackTrace();
		}

    	return rtv;
    }
       
    
    /**
     * 
     * @param userId 用户ID 为0时标识取全部评论数据
     * @param couseDataId 课程ID 为0时标识取全部评论数据
     * @param queryKeywords 评论人昵称和内容模糊查询
     * @param orderKeywords 排序字段
     * @param pageSize 每页显示条数
     * @param pageIndex 第几页
     * @return CommentCourseList
     */
    public static CommentCourseList GetCourseCommentList(long userId, long couseDataId, 
    			String queryKeywords, String orderKeywords, int pageSize, int pageIndex) {
    	HttpResponse httpResponse = null;
        CommentCourseList rtv = null;
		List<String> data = new ArrayList<String>();
        if (!TextUtils.isEmpty(queryKeywords)) {
        	data.add("queryKeywords");
        	data.add(queryKeywords);
        }
        if (!TextUtils.isEmpty(orderKeywords)) {
        	data.add("orderKeywords");
        	data.add(orderKeywords);
        }
        // An id of 0 means "all comments" for that dimension, so it is omitted. With userId 0 and
        // couseDataId 0, only paging and the keyword pairs are sent.
        if (couseDataId != 0) {
        	data.add("couseDataId");
        	data.add(couseDataId+"");
        }
        if(userId != 0){
        	data.add("userId");
        	data.add(userId+"");
        }
        data.add("pageSize");
        data.add(pageSize+"");
        data.add("pageIndex");
        data.add(pageIndex+"");
        String[] str = new String[data.size()];
		data.toArray(str);
        
		String target = "AppCouseData/GetCouseCommentList.action";
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);

		// Any Exception from the request returns null at once. The parse below runs outside this
		// try, so exceptions thrown while parsing reach the caller.
		try {
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, str, extraHeaders);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		rtv = HttpJsonParser.ParseCommentListItem(httpResponse);
		return rtv;
    }
    
    public static AttentionCourseList GetAttentionList(long userId, int pageSize, int pageIndex) {
    	HttpResponse httpResponse = null;
        AttentionCourseList rtv = null;
		List<String> data = new ArrayList<String>();
        // A userId of 0 is not sent, leaving the server to decide which favourites to return.
        // Paging pairs are always sent.
        if(userId != 0){
        	data.add("userId");
        	data.add(userId+"");
        }
        data.add("pageSize");
        data.add(pageSize+"");
        data.add("pageIndex");
        data.add(pageIndex+"");
        String[] str = new String[data.size()];
		data.toArray(str);
        
		String target = "UserAction/GetUserFavoritesList.action";
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);

		try {
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, str, extraHeaders);
			// Parsing sits inside the try, but only HttpUtilException is caught, so rtv stays null
			// only when the request itself fails.
			rtv = HttpJsonParser.ParseAttentionListItem(httpResponse);
		} catch (HttpUtilException e) {
			e.printStackTrace();
		}
    	
		return rtv;
    }
    
    
    public static MessageCourseList GetMessageList(long userId, int pageSize, int pageIndex) {
    	HttpResponse httpResponse = null;
        MessageCourseList rtv = null;
		List<String> data = new ArrayList<String>();
        // Same shape as GetAttentionList: userId is sent only when non-zero, followed by the
        // paging pairs.
        if(userId != 0){
        	data.add("userId");
        	data.add(userId+"");
        }
        data.add("pageSize");
        data.add(pageSize+"");
        data.add("pageIndex");
        data.add(pageIndex+"");
        String[] str = new String[data.size()];
		data.toArray(str);
        
		String target = "UserAction/GetAppUserMessageList.action";
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);

		try {
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, str, extraHeaders);
			rtv = HttpJsonParser.ParseMessageListItem(httpResponse);
		} catch (HttpUtilException e) {
			e.printStackTrace();
		}

		return rtv;
    }
    
    /*
     * userId用户ID 
     * courseId*课程ID
     * content*内容
     * publishState*发布状态
     */
    public static boolean SubmitCouseComment(String userId, String courseId, String content, String publishState) {
        HttpResponse httpResponse = null;
       
		List<String> data = new ArrayList<String>();
        // userId is optional. courseId, content and publishState are always added, even when
        // empty.
        if(!TextUtils.isEmpty(userId)){
        	data.add("userId");
        	data.add(userId);
        }
        data.add("courseId");
        data.add(courseId);
        data.add("content");
        data.add(content);
        data.add("publishState");
        data.add(publishState);
        String[] str = new String[data.size()];
		data.toArray(str);
        
        String target = "AppCouseData/SaveCouseComment.action";
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);

        String resultstring = null;
        try {
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, str, extraHeaders);
			// The body is read and parsed without checking the status code, so a non-JSON error
			// page throws JSONException and ends in false.
			resultstring = EntityUtils.toString(httpResponse.getEntity());
			JSONObject jb = new JSONObject(resultstring);
			// getBoolean throws when "success" is missing or not a boolean. That exception is
			// caught below, so both cases return false.
			if(jb.getBoolean("success")){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return false;
    }
    
    public static UpdateEntity CheckVersion(String curversioncode){
    	UpdateEntity rtv = null;
        String target = "AppVersion/CheckAppVersion.action";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        try {
			// The caller's current version code is sent under the single key "v".
			String[] data = new String[]{"v",curversioncode};
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, data, extraHeaders);
			rtv = HttpJsonParser.ParseCheckVersion(httpResponse);
		} catch (HttpUtilException e) {
			e.printStackTrace();
		}
    	return rtv;
    }

    public static SplashEntity GetSplashInfo(){
    	SplashEntity rtv = null;
        // This target starts with "/" and points at a shared handler, where the "action" pair
        // picks the operation.
        String target = "/api.ashx";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        try {
			String[] data = new String[]{"action","splash"};
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, data, extraHeaders);
			rtv = HttpJsonParser.ParseSpalshInfo(httpResponse);
		} catch (HttpUtilException e) {
			e.printStackTrace();
		}
    	return rtv;
    }
    
    public static GuideEntity GetGuideInfo(String version){
    	GuideEntity rtv = null;
        String target = "/api.ashx";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        try {
			// "action" selects the ads operation, and the caller's version is sent under "vc".
			String[] data = new String[]{"action","ads","vc",version};
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, data, extraHeaders);
			rtv = HttpJsonParser.ParseGuideInfo(httpResponse);
		} catch (HttpUtilException e) {
			e.printStackTrace();
		}
    	return rtv;
    }

    public static boolean adddReadCount(String courseid){
    	// rtv is returned as true only from inside the success check. Every other path sets it to
    	// false first. So 200 with {"success":true} gives true, while {"success":false}, an empty
    	// body or a non-200 status gives false.
    	boolean rtv = true;
    	String target = "AppCouseData/AddAppCouseDataViewCount.action";
    	HttpResponse httpResponse = null;
    	Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        String resultstring = null;
        try {
			String[] data = new String[]{"cid",courseid};
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, data, extraHeaders);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				resultstring = EntityUtils.toString(httpResponse.getEntity());
				if(!TextUtils.isEmpty(resultstring)){
					JSONObject jb = new JSONObject(resultstring);
			    	// The isNull check comes first, so a missing or JSON-null "success" gives
			    	// false instead of getBoolean throwing.
			    	if(!jb.isNull("success") && jb.getBoolean("success")){
			    		return rtv;
			    	}
				}
			}
			rtv = false;
		} catch (Exception e) {
			e.printStackTrace();
			rtv = false;
		}
    	return rtv;
    }
    
    public static boolean getSmsVerifyCode(String phoneNum){
    	boolean rtv = true;
        String target = "Sms/GetCode.action";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        try {
			String[] data = new String[]{"mobileNo",phoneNum};
			// A request failure returns false here. Status and body are handled in a separate try
			// after this one.
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, data, extraHeaders);
		} catch (HttpUtilException e) {
			e.printStackTrace();
			return false;
		}
        // A non-200 status skips reading the body and falls through to false.
        if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
        	try {
				String resultstring = EntityUtils.toString(httpResponse.getEntity());
				if(!TextUtils.isEmpty(resultstring)){
					JSONObject jb = new JSONObject(resultstring);
			    	if(!jb.isNull("success")){
			    		if(jb.getBoolean("success")){
			    			return rtv;
			    		}else{
			    			// When the server reports failure, its message goes to the shared
			    			// ErrorManager instance, since the return value itself carries only
			    			// false.
			    			if(!jb.isNull("message")){
			    				ErrorManager.getInstance().setError(jb.getString("message"));
			    			}
			    		}
			    	}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return false;
    }
    
    public static boolean testSmsVerifyCode(String phoneNum, String code){
    	boolean rtv = true;
        String target = "Sms/CheckCode.action";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        try {
			// Same flow as getSmsVerifyCode, with the user's code sent as "checkCode" next to the
			// phone number.
			String[] data = new String[]{"mobileNo",phoneNum,"checkCode",code};
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, data, extraHeaders);
		} catch (HttpUtilException e) {
			e.printStackTrace();
			return false;
		}
        if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
        	try {
				String resultstring = EntityUtils.toString(httpResponse.getEntity());
				if(!TextUtils.isEmpty(resultstring)){
					JSONObject jb = new JSONObject(resultstring);
			    	if(!jb.isNull("success")){
			    		if(jb.getBoolean("success")){
			    			return rtv;
			    		}else{
			    			// On a rejected code, the server's reason is stored in ErrorManager
			    			// before the method returns false.
			    			if(!jb.isNull("message")){
			    				ErrorManager.getInstance().setError(jb.getString("message"));
			    			}
			    		}
			    	}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return false;
    }
    
    public static boolean modifyPassWord(String userId, String newPwd, String oldPwd){
    	boolean rtv = true;
    	String target = "UserInfo/ModifyPassword.action";
    	HttpResponse httpResponse = null;
    	Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        String resultstring = null;
        try {
			// Sent as POST with the three pairs in the order userId, newPwd, oldPwd. The result
			// follows the same true-only-on-success rule as adddReadCount, with no message kept.
			String[] data = new String[]{"userId",userId,"newPwd",newPwd,"oldPwd",oldPwd};
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.POST, AppConfig.SERVER, target, data, extraHeaders);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				resultstring = EntityUtils.toString(httpResponse.getEntity());
				if(!TextUtils.isEmpty(resultstring)){
					JSONObject jb = new JSONObject(resultstring);
			    	if(!jb.isNull("success") && jb.getBoolean("success")){
			    		return rtv;
			    	}
				}
			}
			rtv = false;
		} catch (Exception e) {
			e.printStackTrace();
			rtv = false;
		}
    	return rtv;
    }

    public static boolean findPassWord(String phoneNo, String checkCode, String newPwd){
    	boolean rtv = true;
    	String target = "UserInfo/RetrievePassword.action";
    	HttpResponse httpResponse = null;
    	Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        String resultstring = null;
        try {
			// The pairs are built in the order phoneNo, newPwd, checkCode, which differs from the
			// argument order (phoneNo, checkCode, newPwd).
			String[] data = new String[]{"phoneNo",phoneNo,"newPwd",newPwd,"checkCode",checkCode};
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.POST, AppConfig.SERVER, target, data, extraHeaders);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				resultstring = EntityUtils.toString(httpResponse.getEntity());
				if(!TextUtils.isEmpty(resultstring)){
					JSONObject jb = new JSONObject(resultstring);
			    	if(!jb.isNull("success")){
			    		if(jb.getBoolean("success")){
			    			return rtv;
			    		}else{
			    			// After storing the server's message, control falls out of the checks
			    			// to rtv = false.
			    			if(!jb.isNull("message")){
			    				ErrorManager.getInstance().setError(jb.getString("message"));
			    			}
			    		}
			    	}
				}
			}
			rtv = false;
		} catch (Exception e) {
			e.printStackTrace();
			rtv = false;
		}
    	return rtv;
    }
    
    public static boolean firstVisit(){
    	boolean rtv = true;
        String target = "/api.ashx";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        try {
			// Reports a first visit to the shared handler, with the os value fixed to "android".
			String[] data = new String[]{"action","initVisit","os","android"};
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, data, extraHeaders);
		} catch (HttpUtilException e) {
			e.printStackTrace();
			return false;
		}
        if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
        	try {
				String resultstring = EntityUtils.toString(httpResponse.getEntity());
				// an empty body counts as success
				if(TextUtils.isEmpty(resultstring)){
					return rtv;
				}
				JSONObject jb = new JSONObject(resultstring);
		    	// This endpoint signals success through "State" rather than "success". getString
		    	// returns a number as text, so both 1 and "1" pass the comparison with "1".
		    	if(!jb.isNull("State")){
		    		if(jb.getString("State").compareToIgnoreCase("1") == 0){
		    			return rtv;
		    		}
		    	}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return false;
    }
    
    /**
     * Returns the id of the new favourite record, or -1 on any failure. Example: 200 with
     * {"success":true,"data":{"ID":42}} returns 42.
     */
    public static long addAttention(String userId, String couseId) {
    	List<String> data = new ArrayList<String>();
        // Either pair is dropped when empty, so an empty userId or couseId still sends a request
        // without that key.
        if (!TextUtils.isEmpty(userId)) {
        	data.add("userId");
        	data.add(userId);
        }
        if (!TextUtils.isEmpty(couseId)) {
        	data.add("couseId");
        	data.add(couseId);
        }
        
        
        String[] str = new String[data.size()];
		data.toArray(str);
        
        String target = "UserAction/AddUserFavorites.action";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        String resultstring = null;
        try {
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, str, extraHeaders);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				resultstring = EntityUtils.toString(httpResponse.getEntity());
				if(!TextUtils.isEmpty(resultstring)){
					JSONObject jb = new JSONObject(resultstring);
			    	if(!jb.isNull("success")){
			    		if(jb.getBoolean("success")){
			    			// getJSONObject and getLong throw when "data" or its "ID" is absent.
			    			// The catch below then turns this into -1.
			    			JSONObject dataObj = jb.getJSONObject("data");
							return dataObj.getLong("ID");
						}
			    	}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return -1;
    }
    
    public static boolean removeAttention(String favorateid){
    	boolean rtv = false;
    	List<String> data = new ArrayList<String>();
        if (!TextUtils.isEmpty(favorateid)) {
        	// The favourite id is sent under "delIds". An empty id sends the request with no
        	// parameters at all.
        	data.add("delIds");
        	data.add(favorateid);
        }
        String[] str = new String[data.size()];
		data.toArray(str);
		
        String target = "UserAction/DeleteUserFavoritesByIds.action";
        HttpResponse httpResponse = null;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", CONTENTTYPE);
        String resultstring = null;
        try {
			httpResponse = HttpUtil.request(HttpUtil.RequestMethod.GET, AppConfig.SERVER, target, str, extraHeaders);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				resultstring = EntityUtils.toString(httpResponse.getEntity());
				if(!TextUtils.isEmpty(resultstring)){
					JSONObject jb = new JSONObject(resultstring);
			    	if(!jb.isNull("success")){
			    		if(jb.getBoolean("success")){
							return true;
						}
			    	}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// rtv never changes from false, so only the success branch above returns true.
    	return rtv;
	}
    
    public static boolean downLoadFile(String _urlStr, String path, String fileName){
        File savedir;
        boolean rtv = false;
        // mkdirs creates any missing parent folders as well. Its result is not checked; a folder
        // that still does not exist makes the stream open below fail, and the method returns
        // false.
        savedir = new File(path);
        if (!savedir.exists()) {
        	savedir.mkdirs();
        }
        // path is joined to fileName without a separator, so path must end with one. "/x/dl/" +
        // "a.apk" gives "/x/dl/a.apk", while "/x/dl" would give "/x/dla.apk".
        String newFilename = path + fileName;
        File file = new File(newFilename);
        // Any existing file is deleted before the download starts, so a failed download leaves no
        // old copy behind.
        if(file.exists()){
        	file.delete();
        }
        try {
        	URL url = new URL(_urlStr);
            URLConnection con = url.openConnection();
            InputStream is = con.getInputStream();
            // Copies in 1024-byte chunks until read returns -1. Each write uses the count actually
            // read, so a short last chunk is written exactly.
            byte[] bs = new byte[1024];
            int len;
            try {
              OutputStream os = new FileOutputStream(newFilename);
              try {
                while ((len = is.read(bs)) != -1) {
                  os.write(bs, 0, len);
                }
              } finally {
                // The nested finally blocks close the output file first, then the input stream,
                // even when the copy throws.
                os.close();
              }
            } finally {
              is.close();
            }
            // Reached only after the copy and both closes succeed. Any exception leaves rtv false,
            // and a partial file may remain on disk.
            rtv = true;
          } catch (Exception e) {
            e.printStackTrace();
          }
        return rtv;
    }
    
}
