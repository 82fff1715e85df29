/*
 * Turns HTTP responses and raw JSON strings from the course server into the app's bean objects.
 * Each response method except the error parser checks for status 200, reads the entity to a string
 * with EntityUtils, parses it with org.json and copies named keys into a new bean; the login path
 * hands that string on to parseUserInfo. Most payloads are wrapped in an envelope with a boolean
 * success and a data member, and paged lists add parameter.totalCount. Image and media links are
 * built by joining AppConfig.SERVER, an upload folder and the file's Path, Name and Extension.
 * Apart from the beans, the only state these methods touch is the ErrorManager singleton, where
 * parseUserInfo and parseHeaderImageInfo store the server's message when success is false.
 */
package com.belvolia.jrkt.net;

import android.net.ParseException;
import android.text.TextUtils;
import android.util.Log;

import com.belvolia.jrkt.bean.AttentionCourseList;
import com.belvolia.jrkt.bean.CommentCourseList;
import com.belvolia.jrkt.bean.CourseAttentionEntity;
import com.belvolia.jrkt.bean.CourseCommentEntity;
import com.belvolia.jrkt.bean.CourseDetailEntity;
import com.belvolia.jrkt.bean.CourseEntity;
import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.bean.CourseMediaEntity;
import com.belvolia.jrkt.bean.CourseMediaGroupList;
import com.belvolia.jrkt.bean.CourseMessageEntity;
import com.belvolia.jrkt.bean.GuideEntity;
import com.belvolia.jrkt.bean.GuideItemEntity;
import com.belvolia.jrkt.bean.HeadImageEntity;
import com.belvolia.jrkt.bean.MessageCourseList;
import com.belvolia.jrkt.bean.SplashEntity;
import com.belvolia.jrkt.bean.UpdateEntity;
import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.data.ErrorManager;
import com.belvolia.jrkt.tool.DateTools;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonParser {
	/**
	 * Log tag for the error-level messages written on a bad status code and when dumping an error
	 * body.
	 */
	private static final String TAG = "HttpJsonParser";
	/**
	 * 解析错误信息中的错误码
	 * @param response
	 * @return
	 */
	public static String parseError(HttpResponse response) {
		// The status code is not checked here: whatever body arrived is logged at error level and
		// handed to the private string overload, which reads Error.Code. Any failure, including a
		// body that is not JSON or has no Error object, yields null rather than an exception.
		String errorcode = null;

		try {
			String resultstring = EntityUtils.toString(response.getEntity());
			Log.e(TAG, "parseError:" + resultstring);
			errorcode = parseError(resultstring);
		} catch (Exception e) {
			e.printStackTrace();
			errorcode = null;
		}
		return errorcode;
	}
	
	/**
	 * 解析app版本号
	 * @param response
	 * @return
	 */
	public static UpdateEntity ParseCheckVersion(HttpResponse response) {
		// The bean is created up front but returned only from the innermost branch. A non-200
		// status, an empty body, success false or a missing key all end in null. Every key under
		// data is read with getString, so one absent field raises JSONException and the whole
		// result is discarded.
		UpdateEntity update = new UpdateEntity();
		int ret = response.getStatusLine().getStatusCode();
		if (ret == HttpStatus.SC_OK) {
			try {
				String resultstring = EntityUtils.toString(response.getEntity());
				if (!TextUtils.isEmpty(resultstring)) {
					JSONObject jb = new JSONObject(resultstring);
					if (jb != null) {
						if (jb.getBoolean("success")) {
							JSONObject jdata = jb.getJSONObject("data");
							if (jdata != null) {
								// Version becomes the version code and VersionName the display
								// name. CreateDate is kept as the server's raw string, not passed
								// through DateTools as the list parsers do.
								update.setVersionCode(jdata.getString("Version"));
								update.setVersionName(jdata.getString("VersionName"));
								update.setDownloadUrl(jdata.getString("ApkUrl"));
								update.setUpdateLog(jdata.getString("Content"));
								update.setPublishTime(jdata.getString("CreateDate"));
								return update;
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
		return null;
	}

	/**
	 *  解析app启动图片信息
	 * @param response
	 * @return
	 */
	public static SplashEntity ParseSpalshInfo(HttpResponse response) {
		// This payload has no success/data envelope: fileName and splashUrl are read from the
		// top-level object, and both must be present or the method returns null.
		SplashEntity splash = new SplashEntity();
		int ret = response.getStatusLine().getStatusCode();
		if (ret == HttpStatus.SC_OK) {
			try {
				String resultstring = EntityUtils.toString(response
						.getEntity());

				if (!TextUtils.isEmpty(resultstring)) {
					JSONObject jb = new JSONObject(resultstring);
					if (jb != null) {
						splash.setFileName(jb.getString("fileName"));
						splash.setDownloadUrl(jb.getString("splashUrl"));
						return splash;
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
		return null;
	}

	/**
	 *  解析引导图片信息
	 * @param response
	 * @return
	 */
	public static GuideEntity ParseGuideInfo(HttpResponse response) {
		// Returns null for a non-200 status, an empty body, a missing or null ADS, or any parse
		// error. Version is required as well, because its getString runs before the array is read.
		int ret = response.getStatusLine().getStatusCode();
		if (ret == HttpStatus.SC_OK) {
			try {
				String resultstring = EntityUtils.toString(response
						.getEntity());
				if (!TextUtils.isEmpty(resultstring)) {
					JSONObject jb = new JSONObject(resultstring);
					if (!jb.isNull("ADS")) {
						GuideEntity entity = new GuideEntity();
						entity.setVersionCode(jb.getString("Version"));
						JSONArray jarray = jb.getJSONArray("ADS");
						if (jarray != null) {
							int len = jarray.length();
							for (int i = 0; i < len; i++) {
								GuideItemEntity item = new GuideItemEntity();
								item.setDownloadUrl(jarray.getString(i));
								// Local file names come from the array index, not from the URL.
								// Three entries give 0.png, 1.png and 2.png, so an entry's
								// position in ADS fixes its file name whatever extension its URL
								// has.
								item.setFileName(i + ".png");
								entity.adsItemList.add(item);
							}
						}
						return entity;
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
		return null;
	}	
	
	/**
	 *  解析课程列表信息
	 * @param response
	 * @return
	 */
	public static CourseList ParseCourseListItem(HttpResponse response) {	
		// Always returns a non-null CourseList. The course list is attached only on a 200 status;
		// on any other status only a log line is written and the bean keeps its default list.
		CourseList clist = new CourseList();
		ArrayList<CourseEntity> cdatalist = new ArrayList<CourseEntity>();
		int ret = response.getStatusLine().getStatusCode();
		if (ret == HttpStatus.SC_OK) {
			try {
				// There is no empty-body check here, so an empty body fails inside the JSONObject
				// constructor and is handled like any other parse error.
				String resultstring = EntityUtils.toString(response.getEntity());
				JSONObject jb = new JSONObject(resultstring);
				if (jb.getBoolean("success")) {	
					JSONObject jbpar = jb.getJSONObject("parameter");
					// totalCount is stored before the data array is walked, so it is kept even
					// when parsing of the items fails part way.
					int tatol = jbpar.getInt("totalCount");
					clist.setTotalSize(tatol);
					JSONArray jarray = jb.getJSONArray("data");
					if (jarray != null) {
						int len = jarray.length();
						// Items are appended in array order. If a required key in an item is
						// missing, the JSONException ends the loop, and the list keeps only the
						// items parsed before it.
						for (int i = 0; i < len; i++) {
							JSONObject channelobj = jarray.getJSONObject(i);
							if (channelobj != null) {
								CourseEntity course = new CourseEntity();
								course.setId(channelobj.getLong("ID"));						
								course.setCourseName(channelobj.getString("Name"));
								course.setSubjectType(channelobj.getString("ItemType"));
								course.setGradeType(channelobj.getString("GradeType"));
								course.setDescription(channelobj.getString("Description"));
								course.setClickCount(channelobj.getInt("ClickCount"));
								course.setCourseState(channelobj.getInt("CourseState"));
								// CreateDate arrives in the server's format and goes through
								// DateTools.cSharpToJavaDateTime before being stored.
								course.setCreateDate(DateTools.cSharpToJavaDateTime(channelobj.getString("CreateDate")));
								course.setFavoriteCount(channelobj.getInt("FavoriteCount"));
								// PicInfo is optional, and a PicInfo whose Name is null leaves the
								// cover URL unset. No separator is inserted between Name and
								// Extension: with Path cover, Name c12 and Extension .png the URL
								// ends in upload/images/cover/c12.png.
								if(!channelobj.isNull("PicInfo")) {
									JSONObject cover = channelobj.getJSONObject("PicInfo");
									if (!cover.isNull("Name")) {
										String photoname = cover.getString("Name");
										String extname = cover.getString("Extension");
										String photopath = cover.getString("Path");
										course.setCoverUrl(AppConfig.SERVER + "upload/images/" + photopath + "/" + photoname + extname);
									}
								}	
								cdatalist.add(course);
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
			// Also reached after any caught exception, so the caller gets whatever items were
			// parsed before the failure.
			clist.setCourseList(cdatalist);
		} else {
			Log.e(TAG, "parserCheckOrderInfo error");
		}
		return clist;
	}
	
	/**
	 *  解析课程详情信息
	 * @param response
	 * @return
	 */
	public static CourseDetailEntity ParseCourseItemDetail(HttpResponse response) {	
		// A bean is returned even on failure. A non-200 status gives an empty bean, and a parse
		// error leaves only the fields that were set before it.
		CourseDetailEntity course = new CourseDetailEntity();
		int ret = response.getStatusLine().getStatusCode();
		if (ret == HttpStatus.SC_OK) {
			try {
				String resultstring = EntityUtils.toString(response.getEntity());
				JSONObject jb = new JSONObject(resultstring);
				if (jb.getBoolean("success")) {	
					// parameter and its favoriteId are both optional; when either one is absent or
					// null, setFavorite is never called.
					if (!jb.isNull("parameter")) {
						JSONObject jp = jb.getJSONObject("parameter");
						if (!jp.isNull("favoriteId")) {
							course.setFavorite(jp.getLong("favoriteId"));
						}
					}
					// data is required. The simple fields are copied before the media arrays, so a
					// failure in AnimationList or DetailList still leaves the name, counts, cover
					// and date filled in.
					JSONObject channelobj = jb.getJSONObject("data");
					if (channelobj != null) {
						course.setId(channelobj.getLong("ID"));						
						course.setCourseName(channelobj.getString("Name"));
						course.setSubjectType(channelobj.getString("ItemType"));
						course.setGradeType(channelobj.getString("GradeType"));
						course.setDescription(channelobj.getString("Description"));
						course.setContent(channelobj.getString("Content"));
						course.setClickCount(channelobj.getLong("ClickCount"));
						course.setCommentCount(channelobj.getLong("CommentCount"));
						course.setCourseState(channelobj.getInt("CourseState"));
						course.setCreateDate(DateTools.cSharpToJavaDateTime(channelobj.getString("CreateDate")));
						if (!channelobj.isNull("PicInfo")) {
							JSONObject cover = channelobj.getJSONObject("PicInfo");
							if (!cover.isNull("Name")) {
								String photoname = cover.getString("Name");
								String extname = cover.getString("Extension");
								String photopath = cover.getString("Path");
								course.setCoverUrl(AppConfig.SERVER + "upload/images/" + photopath + "/" + photoname + extname);
							}
						}	
						// AnimationList is required, since getJSONArray throws when the key is
						// missing. Each group becomes a type 1 header entry carrying GroupName,
						// followed by its media as type 0 entries, all in one flat list. Groups A
						// with media a1, a2 and B with b1 give A, a1, a2, B, b1.
						JSONArray janimationarray = channelobj.getJSONArray("AnimationList");
						if (janimationarray != null) {
							CourseMediaGroupList aniMedialist = new CourseMediaGroupList();
							int len = janimationarray.length();
							for (int i = 0; i < len; i++) {
								CourseMediaEntity  groupmedia = new CourseMediaEntity();
								groupmedia.setType(1);
								JSONObject janimationobj = janimationarray.getJSONObject(i);
								groupmedia.setGroupName(janimationobj.getString("GroupName"));
								aniMedialist.getMediaList().add(groupmedia);
								JSONArray jmedialistarray = janimationobj.getJSONArray("MediaList");
								int medialen = jmedialistarray.length();
								for(int j = 0; j < medialen; j++) {
									CourseMediaEntity  cmedia = new CourseMediaEntity();
									cmedia.setType(0);
									JSONObject jmediaobj = jmedialistarray.getJSONObject(j);
									cmedia.setId(jmediaobj.getLong("ID"));
									cmedia.setTitle(jmediaobj.getString("Title"));
									cmedia.setDescripton(jmediaobj.getString("Description"));
									cmedia.setOrderNum(jmediaobj.getInt("OrderNum"));
									cmedia.setClickCount(jmediaobj.getInt("ClickCount"));
									cmedia.setCreateDate(DateTools.cSharpToJavaDateTime(jmediaobj.getString("CreateDate")));
									if (!jmediaobj.isNull("MediaInfo")) {
										JSONObject medieurl = jmediaobj.getJSONObject("MediaInfo");
										// A media URL is built only when Name, Extension and Path
										// are all non-null, and it uses the upload/medias/ folder.
										// MediaSize and Duration are each set on their own when
										// present.
										if (!medieurl.isNull("Name") && !medieurl.isNull("Extension") && !medieurl.isNull("Path")) {
											String photoname = medieurl.getString("Name");
											String extname = medieurl.getString("Extension");
											String photopath = medieurl.getString("Path");
											cmedia.setMediaUrl(AppConfig.SERVER + "upload/medias/" + photopath + "/" + photoname + extname);
										}
										if (!medieurl.isNull("MediaSize")) {
											cmedia.setMediaSize(medieurl.getDouble("MediaSize"));
										}
										if (!medieurl.isNull("Duration")) {
											cmedia.setDuration(medieurl.getString("Duration"));
										}
									}									
									aniMedialist.getMediaList().add(cmedia);
								}							
							}
							// The list is attached only after every group has parsed. One bad
							// media item leaves it unset, and since the exception skips the rest
							// of the method, DetailList is never read either.
							course.setAnimatinList(aniMedialist);
						}
						
						// DetailList is required in the same way and is flattened into header and
						// media entries by the same scheme. An error here leaves the animation
						// list, which is already attached, in place.
						janimationarray = channelobj.getJSONArray("DetailList");
						if (janimationarray != null) {
							CourseMediaGroupList microclasslist = new CourseMediaGroupList();
							int len = janimationarray.length();
							for (int i = 0; i < len; i++) {
								CourseMediaEntity  microGroupmedia = new CourseMediaEntity();
								microGroupmedia.setType(1);
								JSONObject janimationobj = janimationarray.getJSONObject(i);
								microGroupmedia.setGroupName(janimationobj.getString("GroupName"));
								microclasslist.getMediaList().add(microGroupmedia);
								JSONArray jmedialistarray = janimationobj.getJSONArray("MediaList");
								int medialen = jmedialistarray.length();
								for(int j = 0; j < medialen; j++) {
									CourseMediaEntity  cmedia = new CourseMediaEntity();
									cmedia.setType(0);
									JSONObject jmediaobj = jmedialistarray.getJSONObject(j);
									cmedia.setId(jmediaobj.getLong("ID"));
									cmedia.setTitle(jmediaobj.getString("Title"));
									cmedia.setDescripton(jmediaobj.getString("Description"));
									cmedia.setOrderNum(jmediaobj.getInt("OrderNum"));
									cmedia.setCreateDate(DateTools.cSharpToJavaDateTime(jmediaobj.getString("CreateDate")));
									if (!jmediaobj.isNull("MediaInfo")) {
										JSONObject medieurl = jmediaobj.getJSONObject("MediaInfo");
										if (!medieurl.isNull("Name") && !medieurl.isNull("Extension") && !medieurl.isNull("Path")) {
											String photoname = medieurl.getString("Name");
											String extname = medieurl.getString("Extension");
											String photopath = medieurl.getString("Path");
											cmedia.setMediaUrl(AppConfig.SERVER + "upload/medias/" + photopath + "/" + photoname + extname);
										}
										if (!medieurl.isNull("MediaSize")) {
											cmedia.setMediaSize(medieurl.getDouble("MediaSize"));
										}
										if (!medieurl.isNull("Duration")) {
											cmedia.setDuration(medieurl.getString("Duration"));
										}
									}								
									microclasslist.getMediaList().add(cmedia);
								}							
							}
							course.setMicroClassList(microclasslist);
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
		} else {
			Log.e(TAG, "CourseDetailEntity error");
		}
		return course;
	}
	
	/**
	 *  解析评论信息列表信息
	 * @param response
	 * @return
	 */
	public static CommentCourseList ParseCommentListItem(HttpResponse response) {	
		// Uses the same paged envelope and the same partial-list behavior on failure as the course
		// list parser, producing comment entries.
		CommentCourseList clist = new CommentCourseList();
		ArrayList<CourseCommentEntity> cdatalist = new ArrayList<CourseCommentEntity>();
		int ret = response.getStatusLine().getStatusCode();
		if (ret == HttpStatus.SC_OK) {
			try {
				String resultstring = EntityUtils.toString(response.getEntity());
				JSONObject jb = new JSONObject(resultstring);
				if (jb.getBoolean("success")) {	
					JSONObject jbpar = jb.getJSONObject("parameter");
					int tatol = jbpar.getInt("totalCount");
					clist.setTotalSize(tatol);
					JSONArray jarray = jb.getJSONArray("data");
					if (jarray != null) {
						int len = jarray.length();
						for (int i = 0; i < len; i++) {
							JSONObject channelobj = jarray.getJSONObject(i);
							if (channelobj != null) {
								CourseCommentEntity course = new CourseCommentEntity();
								course.setId(channelobj.getLong("ID"));						
								// The course reference sits under the key Couse as the server
								// sends it. When it is present its ID is required, while its Name
								// is optional.
								if (!channelobj.isNull("Couse")) {
									JSONObject courseinfo = channelobj.getJSONObject("Couse");
									course.setCourseId(courseinfo.getLong("ID"));
									if (!courseinfo.isNull("Name")) {
										course.setCourseName(courseinfo.getString("Name"));
									}
								}
								// Comment and CreateDate are required for every item; a missing
								// one stops the loop at that item.
								course.setComment(channelobj.getString("Comment"));
								course.setCreateDate(DateTools.cSharpToJavaDateTime(channelobj.getString("CreateDate")));
								// UserInfo is optional, but when present its ID, Nickname and Name
								// are all required. Nickname goes to setUserName and Name goes to
								// setName.
								if (!channelobj.isNull("UserInfo")) {
									JSONObject userinfo = channelobj.getJSONObject("UserInfo");
									course.setUserInfoId(userinfo.getLong("ID"));
									course.setUserName(userinfo.getString("Nickname"));
									course.setName(userinfo.getString("Name"));
								}								
								cdatalist.add(course);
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
			clist.setCommentList(cdatalist);
		} else {
			Log.e(TAG, "parserCheckOrderInfo error");
		}
		return clist;
	}

	/**
	 *  解析关注课程信息列表信息
	 * @param response
	 * @return
	 */
	public static AttentionCourseList ParseAttentionListItem(HttpResponse response) {		
		// Uses the same envelope as the other list parsers. Each item pairs the record's own ID
		// with details of the course it points to and of the user.
		AttentionCourseList clist = new AttentionCourseList();
		ArrayList<CourseAttentionEntity> cdatalist = new ArrayList<CourseAttentionEntity>();
		int ret = response.getStatusLine().getStatusCode();
		if (ret == HttpStatus.SC_OK) {
			try {
				String resultstring = EntityUtils.toString(response.getEntity());
				JSONObject jb = new JSONObject(resultstring);
				if (jb.getBoolean("success")) {	
					JSONObject jbpar = jb.getJSONObject("parameter");
					int tatol = jbpar.getInt("totalCount");
					clist.setTotalSize(tatol);
					JSONArray jarray = jb.getJSONArray("data");
					if (jarray != null) {			
						int len = jarray.length();
						for (int i = 0; i < len; i++) {
							JSONObject channelobj = jarray.getJSONObject(i);
							if (channelobj != null) {
								CourseAttentionEntity course = new CourseAttentionEntity();
								course.setId(channelobj.getLong("ID"));
								// Inside Couse, ID, Name, Description and ClickCount are required,
								// while CommentCount and PicInfo are optional. The cover URL needs
								// Name, Extension and Path all to be non-null.
								if (!channelobj.isNull("Couse")) {
									JSONObject courseinfo = channelobj.getJSONObject("Couse");
									course.setCourseId(courseinfo.getLong("ID"));
									course.setName(courseinfo.getString("Name"));
									course.setDescription(courseinfo.getString("Description"));
									course.setClickCount(courseinfo.getLong("ClickCount"));
									if (!courseinfo.isNull("CommentCount")) {
										course.setCommentCount(courseinfo.getLong("CommentCount"));
									}									
									if (!courseinfo.isNull("PicInfo")) {
										JSONObject medieurl = courseinfo.getJSONObject("PicInfo");
										if (!medieurl.isNull("Name") && !medieurl.isNull("Extension") && !medieurl.isNull("Path")) {
											String photoname = medieurl.getString("Name");
											String extname = medieurl.getString("Extension");
											String photopath = medieurl.getString("Path");
											course.setCoverUrl(AppConfig.SERVER + "upload/images/" + photopath + "/" + photoname + extname);
										}
									}	
								}					
								// CreateDate is read from the item itself, not from Couse, and it
								// is required even when Couse is missing.
								course.setCreateDate(DateTools.cSharpToJavaDateTime(channelobj.getString("CreateDate")));
								// Only the user ID is required here; Nickname and Name are each
								// optional, unlike in the comment parser.
								if (!channelobj.isNull("UserInfo")) {
									JSONObject userinfo = channelobj.getJSONObject("UserInfo");
									course.setUserInfoId(userinfo.getLong("ID"));
									if (!userinfo.isNull("Nickname")) {
										course.setNickName(userinfo.getString("Nickname"));
									}		
									if (!userinfo.isNull("Name")) {
										// the user's name has its own field: Name stays the course's
										course.setUserName(userinfo.getString("Name"));
									}
								}									
								cdatalist.add(course);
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
			clist.setAttentionList(cdatalist);
		} else {
			Log.e(TAG, "parserCheckOrderInfo error");
		}
		return clist;
	}
	
	/**
	 *  解析消息信息列表信息
	 * @param response
	 * @return
	 */
	public static MessageCourseList ParseMessageListItem(HttpResponse response) {		
		// Uses the same paged envelope, but the single catch below takes every Exception.
		// Unchecked errors inside the loop therefore also end parsing with a partial list instead
		// of reaching the caller.
		MessageCourseList clist = new MessageCourseList();
		ArrayList<CourseMessageEntity> cdatalist = new ArrayList<CourseMessageEntity>();
		int ret = response.getStatusLine().getStatusCode();
		if (ret == HttpStatus.SC_OK) {
			try {
				String resultstring = EntityUtils.toString(response.getEntity());
				JSONObject jb = new JSONObject(resultstring);
				if (jb.getBoolean("success")) {	
					JSONObject jbpar = jb.getJSONObject("parameter");
					int tatol = jbpar.getInt("totalCount");
					clist.setTotalSize(tatol);
					JSONArray jarray = jb.getJSONArray("data");
					if (jarray != null) {			
						int len = jarray.length();
						for (int i = 0; i < len; i++) {
							JSONObject channelobj = jarray.getJSONObject(i);
							if (channelobj != null) {
								CourseMessageEntity course = new CourseMessageEntity();
								course.setId(channelobj.getLong("ID"));
								course.setContent(channelobj.getString("Content"));
								// Url is optional, while ID, Content and CreateDate are required
								// for every item.
								if (!channelobj.isNull("Url")) {
									course.setUrl(channelobj.getString("Url"));
								}
								course.setCreateDate(DateTools.cSharpToJavaDateTime(channelobj.getString("CreateDate")));
								// When UserInfo is present, its ID, Nickname and Name are all
								// required.
								if (!channelobj.isNull("UserInfo")) {
									JSONObject userinfo = channelobj.getJSONObject("UserInfo");
									course.setUserInfoId(userinfo.getLong("ID"));
									course.setNickName(userinfo.getString("Nickname"));
									course.setName(userinfo.getString("Name"));
								}									
								cdatalist.add(course);
							}
						}
					}					
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			clist.setMessageList(cdatalist);
		} else {
			Log.e(TAG, "parserCheckOrderInfo error");
		}
		return clist;
	}
	
	/**
	 * 解析登录用户信息
	 * @param response
	 * @return
	 */
	public static UserInfoEntity ParseLogin(HttpResponse response) {
		// Returns null on a non-200 status or on any exception. For a 200 body the result is
		// whatever parseUserInfo gives, which can also be null.
		int ret = response.getStatusLine().getStatusCode();
		if (ret == HttpStatus.SC_OK) {
			try {
				String resultstring = EntityUtils.toString(response.getEntity());
				return parseUserInfo(resultstring);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "parserCheckOrderInfo error");
		}
		return null;
	}
	
	/**
	 * Works on a raw JSON string, so no HttpResponse is needed. When success is true, data is
	 * required along with ID, PhoneNo, Nickname and CreateDate, and the other profile fields are
	 * skipped when absent or null. When success is false, a non-null message is recorded in
	 * ErrorManager and null is returned.
	 */
	public static UserInfoEntity parseUserInfo(String strRes) {
		try {
			JSONObject jb = new JSONObject(strRes);
			if (jb.getBoolean("success")) {
				JSONObject channelobj = jb.getJSONObject("data");
				if (channelobj != null) {
					UserInfoEntity entity = new UserInfoEntity();
					entity.setId(channelobj.getLong("ID"));
					entity.setPhoneNumber(channelobj.getString("PhoneNo"));
					entity.setNickName(channelobj.getString("Nickname"));
					// CreateDate is stored as the raw server string here, not passed through
					// DateTools.
					entity.setCreateDate(channelobj.getString("CreateDate"));
					if (!channelobj.isNull("SchoolName")) {
						entity.setSchoolName(channelobj.getString("SchoolName"));
					}	
					if (!channelobj.isNull("Email")) {
						entity.setEmail(channelobj.getString("Email"));
					}
					if (!channelobj.isNull("Name")) {
						entity.setName(channelobj.getString("Name"));
					}
					if (!channelobj.isNull("Area")) {
						entity.setArea(channelobj.getString("Area"));
					}
					if (!channelobj.isNull("ClassName")) {
						entity.setClassName(channelobj.getString("ClassName"));
					}
					if (!channelobj.isNull("Grade")) {
						entity.setGrade(channelobj.getString("Grade"));
					}
					if (!channelobj.isNull("UserType")) {
						entity.setUserType(channelobj.getString("UserType"));
					}
					// The photo ID is read only when PersonPhoto has a non-null Name, so a photo
					// without a name leaves both the ID and the URL unset.
					if (!channelobj.isNull("PersonPhoto")) {
						JSONObject cover = channelobj.getJSONObject("PersonPhoto");
						if (!cover.isNull("Name")) {
							entity.setHeaderphotoid(cover.getLong("ID"));
							String photoname = cover.getString("Name");
							String extname = cover.getString("Extension");
							String photopath = cover.getString("Path");
							entity.setHeadPhotoUrl(AppConfig.SERVER + "upload/images/" + photopath + "/" + photoname + extname);
						}
					}												
					return entity;
				}
			} else {
				if (!jb.isNull("message")) {
					ErrorManager.getInstance().setError(jb.getString("message"));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The data object itself holds the image's ID, Name, Extension and Path. A null ID, a false
	 * success or any parse error gives null; on a false success a non-null message is stored in
	 * ErrorManager first.
	 */
	public static HeadImageEntity parseHeaderImageInfo(String resultstring) {
		try {
			JSONObject jb = new JSONObject(resultstring);
			if (jb.getBoolean("success")) {
				JSONObject channelobj = jb.getJSONObject("data");
				if (channelobj != null) {
					if (!channelobj.isNull("ID")) {
						HeadImageEntity entity = new HeadImageEntity();
						entity.setHeaderphotoid(channelobj.getLong("ID"));
						String photoname = channelobj.getString("Name");
						String extname = channelobj.getString("Extension");
						String photopath = channelobj.getString("Path");
						entity.setHeadPhotoUrl(AppConfig.SERVER + "upload/images/" + photopath + "/" + photoname + extname);
						return entity;
					}					
				}
			} else {
				if (!jb.isNull("message")) {
					ErrorManager.getInstance().setError(jb.getString("message"));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the Code of the Error object. optString gives an empty string, not null, when Error
	 * has no Code, while a missing Error object or non-JSON text gives null.
	 */
	private static String parseError(String errorstring) {
		String errorcode = null;
		try {
			JSONObject jb = new JSONObject(errorstring);
			JSONObject eobj = jb.getJSONObject("Error");		
			errorcode = eobj.optString("Code");
		} catch (Exception e) {
			e.printStackTrace();
			errorcode = null;
		}
		return errorcode;
	}
	
	/**
	 * The private constructor means the class is used only through its static methods and cannot
	 * be instantiated.
	 */
	private HttpJsonParser() {
	}

}
