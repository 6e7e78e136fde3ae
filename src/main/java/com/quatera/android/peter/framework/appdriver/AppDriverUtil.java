/*
 * Static helpers that wrap the AppDriver SDK and the reward server exchange. init sets up the SDK,
 * in sandbox or live mode depending on the user's settings. offer opens the offer wall for a user
 * who has an invite code. getPoint fetches pending rewards, checks every entry's hash, sums their
 * vc values and hands the total and the response to the callback. sendConsume turns such a
 * response into a request that posts each achieve_id and vc back to the server.
 */
package com.quatera.android.peter.framework.appdriver;

import android.app.Activity;
import android.content.Context;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.appdriver.dto.GetRewardResponse;
import com.quatera.android.peter.framework.appdriver.dto.GetRewardResponse.GetRewordResponseDetail;
import com.quatera.android.peter.framework.appdriver.dto.SetReceiveRequest;
import com.quatera.android.peter.framework.appdriver.dto.SetReceiveRequest.SetRewardRequestDetail;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.framework.http.HttpPostBase;
import com.quatera.android.peter.model.Constants;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.UserData;

import java.io.IOException;

import net.adways.appdriver.sdk.ADAService;
import net.adways.appdriver.sdk.ADAServiceOption;

import org.codehaus.jackson.map.ObjectMapper;

public class AppDriverUtil {

	public static void init(final RootObject ro, final Context ctx, final UserData user) {
		Platform.debugLog("init AppDriver");
		// The setup is deferred through mainView.post instead of running on the caller's thread.
		// ctx must be an Activity, or the cast below throws.
		ro.mainView.post(new Runnable(){
			@Override
			public void run() {
				try {
					int siteId = Constants.APPDRIVER.getSiteId(user);
					String siteKey = Constants.APPDRIVER.getSiteKey(user);
					Activity activity = (Activity)ctx;
					ADAServiceOption option = new ADAServiceOption();
					option.mode = 0;
					option.refreshTime = 0;
					if(Constants.APPDRIVER.isTestMode(user)) {
						ADAService.setupInSandbox(activity, siteId, siteKey, option);
					} else {
						ADAService.setup(activity, siteId, siteKey, option);
					}
				} catch (Exception e) {
					Platform.debugLog(e.getMessage());
				}
			}
		});
	}

	/**
	 * ロード済みのView上でアプリドライバーのオファーウォールの表示
	 * @param ro
	 */
	public static void offer(final RootObject ro) {
		// Returns without doing anything when there is no user data, or when the invite code is
		// null or empty, because the code is passed to openOfferWall along with the media id.
		if(ro.userData == null)
			return;
		final String code = ro.userData.getInviteCode();
		if(code == null || code.isEmpty()) {
			return;
		}

		ro.mainView.post(new Runnable(){
			@Override
			public void run() {
				// The context is read when the runnable runs, not when offer is called, so it
				// reflects the holder's value at that moment.
				Context ctx = ro.contextHolder.context;
				ADAService.openOfferWall((Activity)ctx, Constants.APPDRIVER.getMediaId(ro.userData), code);
			}
		});
	}

	/**
	 * ダイヤ獲得リクエスト.
	 */
	public static void getPoint(final RootObject ro, final AppDriverCallback appDriverSpend) {
		HttpGetBase http = new HttpGetBase(){
			@Override
			public void onSuccess(String data) {
				// The body is parsed with Jackson. A missing or empty reward array reports none.
				// Otherwise every entry must pass the hash check before any amount is summed.
				ObjectMapper om = new ObjectMapper();
				GetRewardResponse response = null;
				try {
					response = om.readValue(data, GetRewardResponse.class);
					Platform.debugLog(data);
					if(response.reward == null || response.reward.length == 0) {
						appDriverSpend.none();
					} else {
						// ハッシュチェック
						for(GetRewordResponseDetail row : response.reward) {
							// The expected hash is built by joining vc, achieve_id, the
							// response-level salt and a fixed suffix as strings, then passing the
							// result to Network.makePlainHash. For example, vc 5, achieve_id a1
							// and salt s give the text 5a1s followed by the suffix.
							String baseText = row.vc+row.achieve_id+response.salt+"APPDRIVER_HASH_KEY";
							String makeHash = Network.makePlainHash(baseText);
							Platform.debugLog("check hash:"+row.hash + " = "+makeHash);
							// A single mismatch throws, and the catch below turns that into
							// onFail, so nothing is granted for the whole batch even when other
							// entries match.
							if(!makeHash.equals(row.hash)) {
								throw new RuntimeException("invalid hash :"+row.hash + " != "+makeHash);
							}
						}
						// ダイヤの付与
						int count = 0;
						// The amount is the plain sum of vc over all entries. For example, entries
						// with vc 10 and 5 call addItem with 15.
						for(GetRewordResponseDetail row : response.reward) {
							count += row.vc;
						}
						Platform.debugLog("appdriver jewel +="+count);
						appDriverSpend.addItem(count, response);
					}
				} catch (Exception e) {
					appDriverSpend.onFail();
					Platform.debugLog("appdriver error:"+e.getMessage());
				}
			}

			@Override
			public void onFailure(int status) {
				appDriverSpend.onFail();
				Platform.debugLog("appdriver error:"+status);
			}
		};
		// The reward URL is derived from ro.userData. The outcome reaches the callback only
		// through the two overrides above.
		String url = Network.getAppDriverGetRewardUrl(ro.userData);
		http.connect(ro.contextHolder, url, false);
	}

	/**
	 * 消費リクエスト.
	 * @param ro
	 */
	public static void sendConsume(final RootObject ro, GetRewardResponse response) {
		// Both outcomes of the consume post are only written to the debug log; nothing is reported
		// back to the caller.
		HttpPostBase post = new HttpPostBase(){
			@Override
			public void onSuccess(String data) {
				Platform.debugLog("appdriver consume success");
				Platform.debugLog("setReceive text=\n"+data);
			}

			@Override
			public void onFailure(int status) {
				Platform.debugLog("appdriver consume fail:"+status);
			}
		};
		String url = Network.getAppDriverSetReceivedUrl(ro.userData);
		// The request copies the invite code, and for each reward entry its achieve_id and vc,
		// keeping the original order. The per-entry hash is not carried over.
		SetReceiveRequest req = new SetReceiveRequest();
		req.code = ro.userData.getInviteCode();
		req.salt = "XYZ123";
		// The array is sized from response.reward, so the response needs a non-null reward array.
		// That holds for any response getPoint passed to addItem.
		req.reward = new SetRewardRequestDetail[response.reward.length];
		for(int i=0;i<req.reward.length;i++) {
			req.reward[i] = new SetRewardRequestDetail();
			req.reward[i].achieve_id = response.reward[i].achieve_id;
			req.reward[i].vc = response.reward[i].vc;
		}
		ObjectMapper om = new ObjectMapper();
		try {
			// Serialization happens before connect, so if Jackson throws an IOException nothing is
			// sent and the error is only logged.
			String text = om.writeValueAsString(req);
			post.connect(ro.contextHolder, url, false, text);
			Platform.debugLog("appdriver send data="+text);
		} catch (IOException e) {
			Platform.debugLog(e.getMessage());
		}
	}
}
