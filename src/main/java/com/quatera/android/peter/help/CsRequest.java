/*
 * Fetches a JSON reply from the request URL built from the user data and checks it before passing
 * its three integer values to onOk. The check hashes the reply's salt joined with a fixed constant
 * through Network.makePlainHash, and the result must equal the reply's hash. A mismatch gives
 * onError, unparsable JSON gives onNotFound, and any other exception or a failed request gives
 * onError.
 */
package com.quatera.android.peter.help;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.UserData;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;

abstract public class CsRequest extends HttpGetBase {
	private final ContextHolder contextHolder;
	private static final String HASH_SALT = "HASH_SALT_PLACEHOLDER";

	public CsRequest(ContextHolder contextHolder) {
		this.contextHolder = contextHolder;
	}

	@Override
	public final void onSuccess(String data) {
		Platform.debugLog("connect-ok:\n" + data);
		ObjectMapper om = new ObjectMapper();

		try {
			JsonNode rootNode = om.readTree(data);
			// If a field is missing, get returns null and the call throws, which ends in onError.
			int coin = rootNode.get("coin").asInt();
			int vc = rootNode.get("vc").asInt();
			int deco = rootNode.get("deco").asInt();
			String salt = rootNode.get("salt").asText();
			String hash = rootNode.get("hash").asText();

			String plainText = salt + HASH_SALT;
			String hash2 = Network.makePlainHash(plainText);

			Platform.debugLog("compare " + hash + "=" + hash2);
			if (hash.equals(hash2)) {
				this.onOk(coin, vc, deco);
			} else {
				this.onError();
			}
		} catch (JsonParseException e) {
			this.onNotFound();
		} catch (Exception ex) {
			Platform.debugLog(ex.getMessage());
			this.onError();
		}
	}

	@Override
	public final void onFailure(int status) {
		this.onError();
	}

	public void connectServer(UserData user, boolean isSync) {
		String url = Network.getCsRequestUrl(user);
		connect(contextHolder, url, isSync);
	}

	public abstract void onOk(int coin, int vc, int deco);

	public abstract void onNotFound();

	public abstract void onError();
}
