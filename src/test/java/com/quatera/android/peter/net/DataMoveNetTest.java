package com.quatera.android.peter.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;

/**
 * The data transfer from the title's options.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMoveNetTest extends NetTestBase {

	private void openDataMove() throws Exception {
		startTitle();
		tapSprite("common_020.png");
		h.frames(5);
		tapText(text("datamove_title1", ""));
		h.frames(5);
	}

	private void issueId() {
		tapText(text("datamove_title4", ""));
		h.frames(3);
		tapText(text("button1_OK"));
		h.frames(3);
		tapText(text("button1_OK"));
	}

	/** The save goes up, the ID comes back, is shown and locks this device's start. */
	@Test
	public void issueTransferId() throws Exception {
		openDataMove();
		byte[] save = ro().dataHolders.saveDataManager.getSaveFile();
		issueId();
		waitFor(() -> ro().userData.dataMoveId != null);
		String id = ro().userData.dataMoveId;
		GameServer.Transfer t = server.transfers.get(id);
		assertArrayEquals(save, t.save);
		assertEquals(ro().userData.uuid, t.uuid);
		waitForText(text("datamove_title5", "") + ":" + id.substring(0, 4) + "-" + id.substring(4));
	}

	/** Without the server: the network error shows and no ID is kept. */
	@Test
	public void issueTransferIdWithoutServer() throws Exception {
		openDataMove();
		server.stop();
		issueId();
		waitFor(() -> !h.find(NetworkErrorMessage.class).isEmpty());
		assertNull(ro().userData.dataMoveId);
	}

	/** A save uploaded by another device comes back by its ID; a wrong ID shows the error. */
	@Test
	public void loadByTransferId() throws Exception {
		openDataMove();
		ro().userData.candy = 123;
		ro().dataHolders.saveDataManager.saveImpl(ro().userData);
		GameServer.Transfer t = new GameServer.Transfer();
		t.id = "ABCD1234";
		t.uuid = ro().userData.uuid;
		t.code = ro().userData.getInviteCode();
		t.save = ro().dataHolders.saveDataManager.getSaveFile();
		server.transfers.put(t.id, t);
		ro().userData.candy = 5;
		ro().dataHolders.saveDataManager.saveImpl(ro().userData);

		tapText(text("datamove_title3", ""));
		type("ZZZZ-9999");
		waitFor(() -> !h.find(NetworkErrorMessage.class).isEmpty());
		assertEquals(5, ro().userData.candy);
		tapText(text("button1_OK"));

		tapText(text("datamove_title3", ""));
		type("ABCD-1234");
		waitForText(text("datamove_content6", ""));
		assertEquals(123, ro().userData.candy);
		waitFor(() -> server.transfers.isEmpty());
	}

	/** Without the server: the network error shows and the player's data stays. */
	@Test
	public void loadByTransferIdWithoutServer() throws Exception {
		openDataMove();
		int candy = ro().userData.candy;
		server.stop();
		tapText(text("datamove_title3", ""));
		type("ABCD-1234");
		waitFor(() -> !h.find(NetworkErrorMessage.class).isEmpty());
		assertEquals(candy, ro().userData.candy);
	}

	/** Reply check: an upload the server answers with an error message keeps no ID. */
	@Test
	public void issueTransferIdRefusedByServer() throws Exception {
		useServer(new GameServer() {
			@Override
			protected Object route(String path, java.util.Map<String, String> q, byte[] body, String type) throws Exception {
				return path.endsWith("/datamove/save") ? "{\"message\":\"hash error\",\"id\":\"ABCD1234\"}" : super.route(path, q, body, type);
			}
		});
		openDataMove();
		issueId();
		waitFor(() -> !h.find(NetworkErrorMessage.class).isEmpty());
		assertNull(ro().userData.dataMoveId);
	}
}
