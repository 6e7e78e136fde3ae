package com.quatera.android.peter.model;

import java.util.*;
import java.io.*;
import com.quatera.android.peter.*;
import com.quatera.android.peter.common.*;
import com.quatera.android.peter.framework.*;
import com.quatera.android.peter.framework.appdriver.*;
import com.quatera.android.peter.framework.appdriver.dto.*;
import com.quatera.android.peter.framework.chartboost.*;
import com.quatera.android.peter.framework.debugconfig.*;
import com.quatera.android.peter.framework.directtap.*;
import com.quatera.android.peter.framework.drawobject.*;
import com.quatera.android.peter.framework.event.*;
import com.quatera.android.peter.framework.file.*;
import com.quatera.android.peter.framework.http.*;
import com.quatera.android.peter.framework.metaps.*;
import com.quatera.android.peter.framework.playhaven.*;
import com.quatera.android.peter.framework.plist.*;
import com.quatera.android.peter.framework.service.*;
import com.quatera.android.peter.framework.sound.*;
import com.quatera.android.peter.framework.tapjoy.*;
import com.quatera.android.peter.gameobject.*;
import com.quatera.android.peter.gameobject.common.*;
import com.quatera.android.peter.gameobject.dialog.*;
import com.quatera.android.peter.gameobject.dialog.basket.*;
import com.quatera.android.peter.gameobject.dialog.book.*;
import com.quatera.android.peter.gameobject.dialog.collaboration.*;
import com.quatera.android.peter.gameobject.dialog.common.*;
import com.quatera.android.peter.gameobject.dialog.event.*;
import com.quatera.android.peter.gameobject.dialog.event.data.*;
import com.quatera.android.peter.gameobject.dialog.event.eventview.*;
import com.quatera.android.peter.gameobject.dialog.firstpaid.*;
import com.quatera.android.peter.gameobject.dialog.flying.*;
import com.quatera.android.peter.gameobject.dialog.jewel.*;
import com.quatera.android.peter.gameobject.dialog.limited.*;
import com.quatera.android.peter.gameobject.dialog.limited.premium.*;
import com.quatera.android.peter.gameobject.dialog.limited.roulette.*;
import com.quatera.android.peter.gameobject.dialog.limited.sale.*;
import com.quatera.android.peter.gameobject.dialog.lvup.*;
import com.quatera.android.peter.gameobject.dialog.map.*;
import com.quatera.android.peter.gameobject.dialog.map.invite.*;
import com.quatera.android.peter.gameobject.dialog.map.viewfarm.*;
import com.quatera.android.peter.gameobject.dialog.minigame1.*;
import com.quatera.android.peter.gameobject.dialog.minigame2.*;
import com.quatera.android.peter.gameobject.dialog.minigame3.*;
import com.quatera.android.peter.gameobject.dialog.quest.*;
import com.quatera.android.peter.gameobject.dialog.rabbit.*;
import com.quatera.android.peter.gameobject.dialog.scout.*;
import com.quatera.android.peter.gameobject.dialog.sell.*;
import com.quatera.android.peter.gameobject.dialog.shop.*;
import com.quatera.android.peter.gameobject.dialog.story.*;
import com.quatera.android.peter.gameobject.dialog.weather.*;
import com.quatera.android.peter.gameobject.main.*;
import com.quatera.android.peter.gameobject.option.*;
import com.quatera.android.peter.help.*;
import com.quatera.android.peter.model.data.*;
import com.quatera.android.peter.model.log.*;
import com.quatera.android.peter.model.savedata.v1.*;
import com.quatera.android.peter.model.social.*;
import com.quatera.android.peter.util.*;

public class Constants {
	public static class APPDRIVER {
		public static String APPDRIVER_GET_REWARD(UserData arg0) { return null; }
		public static String APPDRIVER_SET_RECEIVE(UserData arg0) { return null; }
		public static int getMediaId(UserData arg0) { return 0; }
		public static int getSiteId(UserData arg0) { return 0; }
		public static String getSiteKey(UserData arg0) { return null; }
		public static boolean isTestMode(UserData arg0) { return false; }
	}
	public static class DECO_ROULETTE {
		public static String getDatUrl(UserData arg0) { return null; }
	}
	public static class GCM {
		public static String GCM_REGISTRATION_BASEURL(UserData arg0) { return null; }
	}
	public static class INVITE_CAMPAIGN {
		public static String getApplyUrl(UserData arg0) { return null; }
		public static String getDatUrl(UserData arg0) { return null; }
	}
	public static class LIMITED_EVENT {
		public static String CURRENT_EVENT(UserData arg0) { return null; }
		public static String FORCE_DOWNLOAD_CHECK_URL(UserData arg0) { return null; }
		public static String POINT_URL(UserData arg0) { return null; }
		public static String PROPERTY_URL(UserData arg0) { return null; }
		public static String RANK_ALL_URL(UserData arg0) { return null; }
		public static String RANK_MY_URL(UserData arg0) { return null; }
		public static String REWARD_DETAIL_URL(UserData arg0) { return null; }
		public static String RULE_URL(UserData arg0) { return null; }
		public static String SAVE_RESULT_URL(UserData arg0) { return null; }
		public static String STATUS_URL(UserData arg0) { return null; }
		public static String SUPPORT_LIST_URL(UserData arg0) { return null; }
		public static String getZipUrl(UserData arg0) { return null; }
	}
	public static class NET {
		public static ArrayList<String> WEBVIEW_START;
		public static String FEATURED_BASEURL(UserData arg0) { return null; }
		public static String FRIEND_ADD_BASEURL(UserData arg0) { return null; }
		public static String FRIEND_APPROVE_BASEURL(UserData arg0) { return null; }
		public static String FRIEND_BASEURL(UserData arg0) { return null; }
		public static String FRIEND_DELETE_BASEURL(UserData arg0) { return null; }
		public static String FRIEND_REJECT_BASEURL(UserData arg0) { return null; }
		public static String INVITE_BASEURL(UserData arg0) { return null; }
		public static String LOAD_DATA_BASEURL(UserData arg0) { return null; }
		public static String MAP_DETAIL_BASEURL(UserData arg0) { return null; }
		public static String MAP_UPLOAD_BASEURL(UserData arg0) { return null; }
		public static String MOVE_DONE_BASEURL(UserData arg0) { return null; }
		public static String RANDOM_BASEURL(UserData arg0) { return null; }
		public static String SAVE_DATA_BASEURL(UserData arg0) { return null; }
		public static String VERSION_CHECK_BASEURL(UserData arg0) { return null; }
	}
	public static class PREMIUM_ROULETTE {
		public static String getDatUrl(UserData arg0) { return null; }
	}
}
