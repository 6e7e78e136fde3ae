/*
 * Links the transfer dialog to DataMoveApi by reading identity and save bytes from the RootObject,
 * keeping the wait layer visible while a request runs, and applying results to ro.userData and the
 * save manager. createMoveId uploads the current save and stores the returned ID. loadData
 * downloads a save by ID, installs and reloads it, and then reports completion through
 * sendMoveSuccessFlag. Each path hides the wait layer before or just after it runs the caller's
 * onSuccess or onFailure. All requests are made with isSync false.
 */
package com.quatera.android.peter.gameobject.option;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.model.Constants;

import java.io.UnsupportedEncodingException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Holds the RootObject whose userData may be replaced by loadData, so later reads through ro see
 * the transferred data.
 */
public class DataMoveUtil {
	private final RootObject ro;

	public DataMoveUtil(RootObject ro) {
		this.ro = ro;
	}

	public void createMoveId(final Runnable onSuccess, final Runnable onFailure) {
		DataMoveApi api = new DataMoveApi(ro.contextHolder);
		String url = Constants.NET.SAVE_DATA_BASEURL(ro.userData);
		String code = ro.userData.getInviteCode();
		String uuid = ro.userData.uuid;
		byte[] saveData = ro.dataHolders.saveDataManager.getSaveFile();
		// Shown before the request and hidden at the start of both callbacks.
		ro.game.waitLayer.isVisible = true;
		DataMoveApi.HttpResult<String> result = new DataMoveApi.HttpResult<String>() {

			@Override
			public void onLoad(String id) {
				ro.game.waitLayer.isVisible = false;
				ObjectMapper om = new ObjectMapper();
				try {
					JsonNode node = om.readTree(id);
					// If the response has no "id" field, get returns null and the
					// NullPointerException is handled by the catch below as a failure.
					final String moveId = node.get("id").getTextValue();
					ro.userData.dataMoveId = moveId;
					// Persists the new ID so the dialog still shows it after the app restarts.
					ro.dataHolders.saveDataManager.saveImpl(ro.userData);
				}catch(Exception e){
					//想定外の例外
					onFailure.run();
					return;
				}
				// Runs outside the try so an exception from the caller's callback is not reported
				// as an upload failure.
				onSuccess.run();
			}

			@Override
			public void onFailure() {
				ro.game.waitLayer.isVisible = false;
				onFailure.run();
			}
		};

		api.saveData(url, code, uuid, saveData, result, false);
	}

	/**
	 * dataMoveId must already have its hyphens removed; DataMove strips them before calling.
	 */
	public void loadData(String dataMoveId, final Runnable onSuccess, final Runnable onFailure) {
		ro.game.waitLayer.isVisible = true;
		final String url = Constants.NET.LOAD_DATA_BASEURL(ro.userData);
		final String code = ro.userData.getInviteCode();
		final String uuid = ro.userData.uuid;
		DataMoveApi api = new DataMoveApi(ro.contextHolder);
		DataMoveApi.HttpResult<byte[]> result = new DataMoveApi.HttpResult<byte[]>() {
			@Override
			public void onLoad(byte[] word) {
				Platform.debugLog("loadData-onLoad");
				// The server replies with JSON on error and with raw save bytes on success. Bytes
				// that parse as JSON with a "message" field are treated as an error. Anything that
				// fails to parse, or JSON without "message" (which throws a NullPointerException),
				// falls into the catch and is treated as save data.
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode node = om.readTree(word);
					Platform.debugLog("error loadData /" + node.get("message").getTextValue());
					onFailure.run();
					ro.game.waitLayer.isVisible = false;
				} catch (Exception e) {
					//セーブデータが帰ってきた場合
					Platform.debugLog("get savedata=" + word.length + "bytes");
					try {
						Platform.debugLog("get savedata=" + new String(word, "UTF-8"));
					} catch (UnsupportedEncodingException ue) {

					}

					// Recorded before the loaded save replaces ro.userData: these identify this
					// device and are sent as new_uuid and new_code.
					final String new_uuid = ro.userData.uuid;
					final String new_code = ro.userData.getInviteCode();
					// Copy of the current save, restored if installing or loading the downloaded
					// one throws.
					byte[] backup = ro.dataHolders.saveDataManager.getSaveFile();

					try {
						ro.dataHolders.saveDataManager.putSaveFile(word);
						// From here on ro.userData is the transferred account's data, so
						// sendMoveSuccessFlag reads the source account's code and uuid from it.
						ro.userData = ro.dataHolders.saveDataManager.load(ro.dataHolders, ro.game, true);
						// If this report fails, the downloaded save stays installed; only
						// onFailure is signalled.
						sendMoveSuccessFlag(new_uuid, new_code, new Runnable() {
							@Override
							public void run() {
								Platform.debugLog("move done success");
								ro.game.waitLayer.isVisible = false;
								onSuccess.run();
							}
						}, new Runnable() {
							@Override
							public void run() {
								Platform.debugLog("move done failure");
								ro.game.waitLayer.isVisible = false;
								onFailure.run();
							}
						});
					} catch (Exception ue) {
						Platform.debugLog("new data broken");
						//セーブデータが壊れていた場合。旧データをもとに戻す
						ro.dataHolders.saveDataManager.putSaveFile(backup);
						ro.userData = ro.dataHolders.saveDataManager.load(ro.dataHolders, ro.game);
						Platform.debugLog("restore backup data");
						onFailure.run();
						ro.game.waitLayer.isVisible = false;
					}
				}
			}

			@Override
			public void onFailure() {
				Platform.debugLog("loadData-onFailure");
				ro.game.waitLayer.isVisible = false;
				onFailure.run();
			}
		};
		api.loadData(url, code, uuid, dataMoveId, result, false);
	}

	/**
	 * Builds the URL and sender identity from ro.userData at call time, which loadData has already
	 * switched to the loaded save.
	 */
	private void sendMoveSuccessFlag(String new_uuid, String new_code, final Runnable onSuccess, final Runnable onFailure) {
		//移行フラグの発射
		final String url = Constants.NET.MOVE_DONE_BASEURL(ro.userData);
		final String code = ro.userData.getInviteCode();
		final String uuid = ro.userData.uuid;
		DataMoveApi api = new DataMoveApi(ro.contextHolder);
		api.moveDone(url, code, uuid, new_code, new_uuid, new DataMoveApi.HttpResult<String>() {
			@Override
			public void onLoad(String s) {
				onSuccess.run();
			}

			@Override
			public void onFailure() {
				onFailure.run();
			}
		}, false);
	}
}
