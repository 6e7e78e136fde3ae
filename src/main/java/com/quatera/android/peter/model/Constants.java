/*
 * Builds every server address by appending a fixed path to BASE_URL through url(), grouped by
 * feature into nested holder classes. Each method calls url() again on every call, so it picks up
 * whatever BASE_URL holds at that moment. WEBVIEW_START is the one exception: it is a field,
 * computed once. The AppDriver holder also returns fixed site, media and key values, and reads the
 * player's debug flag for its test mode.
 */
package com.quatera.android.peter.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Addresses of the game's server and the ad SDK settings. Every URL is built from BASE_URL, the
 * one server setting: the system property "peter.server" or, without it, this machine. Tests set
 * BASE_URL to the stand-in server they start. The UserData argument is taken for the caller's
 * sake; no address depends on it.
 */
public class Constants {
	public static String BASE_URL = System.getProperty("peter.server", "http://localhost:8480");
	/** The host of the title's notice and info page (Network): the system property "peter.static". */
	public static String STATIC_URL = System.getProperty("peter.static", "https://static.example");

	/**
	 * Plain concatenation with no slash handling; a base ending in "/" yields a doubled slash such
	 * as "...8480//peter/version".
	 */
	static String url(String path) {
		return BASE_URL + path;
	}

	/**
	 * Map browsing, friend management, invitations, version check and the data transfer's save,
	 * load and done steps.
	 */
	public static class NET {
		/**
		 * Evaluated once, when NET is first initialised, so a later change to BASE_URL does not
		 * reach this list the way it reaches the methods below; the list itself is mutable and
		 * shared.
		 */
		public static ArrayList<String> WEBVIEW_START = new ArrayList<String>(Arrays.asList(url("/peter/web/")));
		public static String FEATURED_BASEURL(UserData ud) { return url("/peter/map/featured"); }
		public static String RANDOM_BASEURL(UserData ud) { return url("/peter/map/random"); }
		public static String MAP_DETAIL_BASEURL(UserData ud) { return url("/peter/map/detail"); }
		public static String MAP_UPLOAD_BASEURL(UserData ud) { return url("/peter/map/upload"); }
		public static String FRIEND_BASEURL(UserData ud) { return url("/peter/friend/list"); }
		public static String FRIEND_ADD_BASEURL(UserData ud) { return url("/peter/friend/add"); }
		public static String FRIEND_DELETE_BASEURL(UserData ud) { return url("/peter/friend/delete"); }
		public static String FRIEND_APPROVE_BASEURL(UserData ud) { return url("/peter/friend/approve"); }
		public static String FRIEND_REJECT_BASEURL(UserData ud) { return url("/peter/friend/reject"); }
		public static String INVITE_BASEURL(UserData ud) { return url("/peter/invite"); }
		public static String VERSION_CHECK_BASEURL(UserData ud) { return url("/peter/version"); }
		public static String SAVE_DATA_BASEURL(UserData ud) { return url("/peter/datamove/save"); }
		public static String LOAD_DATA_BASEURL(UserData ud) { return url("/peter/datamove/load"); }
		public static String MOVE_DONE_BASEURL(UserData ud) { return url("/peter/datamove/done"); }
	}

	/**
	 * Endpoints for reward retrieval and receipt marking, plus the fixed site id, site key and
	 * media id this client reports to the SDK.
	 */
	public static class APPDRIVER {
		public static String APPDRIVER_GET_REWARD(UserData ud) { return url("/peter/appdriver/get_reward"); }
		public static String APPDRIVER_SET_RECEIVE(UserData ud) { return url("/peter/appdriver/set_receive"); }
		public static int getSiteId(UserData ud) { return 1; }
		public static String getSiteKey(UserData ud) { return "peter"; }
		public static int getMediaId(UserData ud) { return 1; }
		/** The SDK's sandbox is used while the player's data is in debug mode. */
		public static boolean isTestMode(UserData ud) { return ud.isDebugMode(); }
	}

	/**
	 * The address where the push registration id is sent.
	 */
	public static class GCM {
		public static String GCM_REGISTRATION_BASEURL(UserData ud) { return url("/peter/gcm/register"); }
	}

	/**
	 * The apply endpoint and the campaign's definition file.
	 */
	public static class INVITE_CAMPAIGN {
		public static String getApplyUrl(UserData ud) { return url("/peter/invite_campaign/apply"); }
		public static String getDatUrl(UserData ud) { return url("/peter/dat/invite_campaign.dat"); }
	}

	/**
	 * Definition file for the deco roulette.
	 */
	public static class DECO_ROULETTE {
		public static String getDatUrl(UserData ud) { return url("/peter/dat/deco_roulette.dat"); }
	}

	/**
	 * Definition file for the premium roulette.
	 */
	public static class PREMIUM_ROULETTE {
		public static String getDatUrl(UserData ud) { return url("/peter/dat/premium_roulette.dat"); }
	}

	/** The sale file read by SaleManager. */
	public static class SALE {
		public static String getDatUrl(UserData ud) { return url("/peter/dat/sale.dat"); }
	}

	/**
	 * JSON-style endpoints for the current event, download check, status, ranking, points and
	 * results, two HTML pages for the rules and rewards, and the event's zip package.
	 */
	public static class LIMITED_EVENT {
		public static String CURRENT_EVENT(UserData ud) { return url("/peter/event/current"); }
		public static String FORCE_DOWNLOAD_CHECK_URL(UserData ud) { return url("/peter/event/force_download"); }
		public static String STATUS_URL(UserData ud) { return url("/peter/event/status"); }
		public static String PROPERTY_URL(UserData ud) { return url("/peter/event/property"); }
		public static String RANK_MY_URL(UserData ud) { return url("/peter/event/rank_my"); }
		public static String RANK_ALL_URL(UserData ud) { return url("/peter/event/rank_all"); }
		public static String SUPPORT_LIST_URL(UserData ud) { return url("/peter/event/support_list"); }
		public static String POINT_URL(UserData ud) { return url("/peter/event/point"); }
		public static String SAVE_RESULT_URL(UserData ud) { return url("/peter/event/save_result"); }
		public static String RULE_URL(UserData ud) { return url("/peter/event/rule.html"); }
		public static String REWARD_DETAIL_URL(UserData ud) { return url("/peter/event/reward.html"); }
		public static String getZipUrl(UserData ud) { return url("/peter/event/LimitedEvent.zip"); }
	}
}
