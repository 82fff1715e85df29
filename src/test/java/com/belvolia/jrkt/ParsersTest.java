/*
 * Calls HttpParser's and HttpJsonParser's methods directly on canned replies built by
 * ServerDataHelper.reply. HttpParser's ticket results are colon-joined strings, and its errors are
 * the code, then "#", then the URL. The JSON course list stops at the first course with no Name
 * but keeps the reported total. The course detail parser returns an object even when the reply has
 * no data.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.ServerDataHelper.reply;
import static org.junit.Assert.*;

import com.belvolia.jrkt.bean.CourseDetailEntity;
import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.net.HttpJsonParser;
import com.belvolia.jrkt.net.HttpParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers no screen calls and the branches HttpJsonParser's comments describe. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * Two %s slots: the first takes the Userid element, the second the optional Username element.
	 */
	private static final String TICKET = "<Response><TicketInfo><Value>TGT-1</Value><TTL>7200</TTL>%s"
			+ "<PrimaryName>prime</PrimaryName>%s</TicketInfo></Response>";

	@Test
	public void ticketAndErrorParsers() {
		String uid = "<Userid>42</Userid>";
		// Ticket value, TTL, user id and user name are joined with colons.
		assertEquals("TGT-1:7200:42:lee", HttpParser.parseTgtData(
				reply(200, String.format(TICKET, uid, "<Username>lee</Username>"))));
		// With no Username the PrimaryName "prime" fills the last field.
		assertEquals("TGT-1:7200:42:prime", HttpParser.parseTgtData(reply(200, String.format(TICKET, uid, ""))));
		// Without a Userid the result is null.
		assertNull(HttpParser.parseTgtData(reply(200, String.format(TICKET, "", ""))));

		assertEquals("T:60:7:lee", HttpParser.parseApi68TgtData(
				reply(200, "{\"tgt\":\"T\",\"ttl\":\"60\",\"uid\":\"7\",\"userName\":\"lee\"}")));
		// A JSON ticket missing uid and userName also gives null.
		assertNull(HttpParser.parseApi68TgtData(reply(200, "{\"tgt\":\"T\",\"ttl\":\"60\"}")));

		String tgt = "<TicketInfo><Name>lpstgt</Name><Value>TGT-2</Value><TTL>90</TTL></TicketInfo>";
		// The LPSST ticket gives the first two fields and the lpstgt ticket the last two:
		// "ST-1:60" plus "TGT-2:90".
		assertEquals("ST-1:60:TGT-2:90", HttpParser.parseSTData(reply(200, "<r><TicketInfo><Name>LPSST</Name>"
				+ "<Value>ST-1</Value><TTL>60</TTL></TicketInfo>" + tgt + "</r>")));
		// With no LPSST ticket the result is the fixed code "USS-0200" and not null.
		assertEquals("USS-0200", HttpParser.parseSTData(reply(200, "<r>" + tgt + "</r>")));

		assertEquals("E1#http://x/", HttpParser.parseError(
				reply(400, "<Error><Code>E1</Code><url>http://x/</url></Error>")));

		// The JSON error gives its Code. An Error object without a Code gives an empty string, and
		// a reply with no Error object gives null.
		assertEquals("E2", HttpJsonParser.parseError(reply(400, "{\"Error\":{\"Code\":\"E2\"}}")));
		assertEquals("", HttpJsonParser.parseError(reply(400, "{\"Error\":{\"Message\":\"m\"}}")));
		assertNull(HttpJsonParser.parseError(reply(400, "{\"success\":false}")));
	}

	@Test
	public void jsonParserBranches() {
		// A course without Name ends the parse: the one before it is kept, the total stays.
		String good = "{\"ID\":1,\"Name\":\"n\",\"ItemType\":\"1001\",\"GradeType\":\"3\",\"Description\":\"d\","
				+ "\"ClickCount\":1,\"CourseState\":2,\"CreateDate\":\"/Date(0)/\",\"FavoriteCount\":0,"
				+ "\"PicInfo\":{\"Name\":\"abc\",\"Extension\":\".png\",\"Path\":\"img\"}}";
		CourseList list = HttpJsonParser.ParseCourseListItem(reply(200,
				"{\"success\":true,\"parameter\":{\"totalCount\":5},\"data\":[" + good + ",{\"ID\":2}]}"));
		// totalCount 5 comes from "parameter", so the total stays 5 while only one course is
		// listed.
		assertEquals(5, list.getTotalSize());
		assertEquals(1, list.getCourseList().size());
		// The cover URL is built as SERVER + "upload/images/" + Path + "/" + Name + Extension,
		// here "upload/images/img/abc.png".
		assertEquals(AppConfig.SERVER + "upload/images/img/abc.png", list.getCourseList().get(0).getCoverUrl());

		// Without data only the favourite id is set; the media lists are still there.
		CourseDetailEntity detail = HttpJsonParser.ParseCourseItemDetail(
				reply(200, "{\"success\":true,\"parameter\":{\"favoriteId\":9}}"));
		assertEquals(9, detail.getFavorite());
		assertEquals(0, detail.getId());
		assertTrue(detail.getMicroClassList().getMediaList().isEmpty());
		assertTrue(detail.getAnimatinList().getMediaList().isEmpty());
		// With no "parameter" the favourite falls back to -1, while the missing data left the id
		// at 0.
		assertEquals(-1, HttpJsonParser.ParseCourseItemDetail(reply(200, "{\"success\":true}")).getFavorite());

		// A guide reply whose ADS is null gives null.
		assertNull(HttpJsonParser.ParseGuideInfo(reply(200, "{\"Version\":\"1\",\"ADS\":null}")));
		assertNull(HttpJsonParser.ParseCheckVersion(reply(200, "{\"success\":true,\"data\":{\"Version\":\"2\","
				+ "\"VersionName\":\"1.1\",\"ApkUrl\":\"u\",\"CreateDate\":\"/Date(0)/\"}}")));
	}
}
