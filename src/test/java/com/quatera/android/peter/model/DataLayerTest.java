/*
 * Checks the master data tables, the shop tab rules and the timed sale on a real activity context.
 * The table test loads every holder and follows each row's ids into the tables they point at. The
 * shop test changes level, purchases, stock, owned farm sizes and the incoming character, then
 * calls recalc after each change. The sale test writes encrypted sale files and asks SaleManager
 * which sale is active.
 */
package com.quatera.android.peter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.MainActivity;
import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.DataHolders;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.model.data.Area;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.Quest;
import com.quatera.android.peter.model.data.XpLv;
import com.quatera.android.peter.util.LocalizableStrings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipped master data as the holders read it, the shop tab rules and the sale window.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	/**
	 * One hour in milliseconds (3,600,000), used to place sale windows around the current time.
	 */
	private static final long HOUR = 3600 * 1000L;

	/**
	 * Builds the activity without running its lifecycle, since only a context is needed for the
	 * holders; setupPlist must run before any holder lookup.
	 */
	private static DataHolders load() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		DataHolders dh = new DataHolders(new ContextHolder(activity), LocalizableStrings.Lang.EN);
		dh.setupPlist();
		return dh;
	}

	@Test
	public void everyTableLoadsAndItsRowsPointAtRowsThatExist() {
		DataHolders dh = load();
		// Row 0 exists with sd_type 0, and an unknown id returns null rather than throwing.
		assertEquals(0, dh.marketSdHolder.findById(0).sd_type.intValue());
		assertNull(dh.marketSdHolder.findById(9999));
		assertFalse(dh.marketSdHolder.findByFlyingDeco().isEmpty());
		for (MarketSd msd : dh.marketSdHolder.findByFlyingDeco()) {
			assertEquals(5, msd.sd_type.intValue());
		}
		assertFalse(dh.jewelHolder.findByType(1).isEmpty());
		assertEquals(2, dh.jewelHolder.findByType(2).get(0).jewel_type);
		assertEquals(1, dh.charaHolder.findById(1).default_flag.intValue());

		// For each level, every unlocked crop or deco id is either 0, meaning no unlock, or an
		// existing market row.
		for (XpLv lv : dh.xpLvHolder.findAll().values()) {
			for (int id : new int[]{lv.unlocking_crop1, lv.unlocking_crop2, lv.unlocking_crop3, lv.unlocking_deco1,
					lv.unlocking_deco2, lv.unlocking_deco3, lv.unlocking_deco4, lv.unlocking_deco5,
					lv.unlocking_deco6, lv.unlocking_deco7}) {
				assertTrue("lv " + lv.unlocking_lv + " item " + id, id == 0 || dh.marketSdHolder.findById(id) != null);
			}
			// A level that unlocks a basket needs a basket row keyed by that same level.
			if (lv.unlock_basket > 0) {
				assertNotNull(dh.basketHolder.findByLv(lv.unlocking_lv));
			}
		}
		assertFalse(dh.questHolder.getAllQuest(dh.xpLvHolder, 0).isEmpty());
		for (Quest q : dh.questHolder.findAll().values()) {
			// Only type 3 quests name a market item through sd_id.
			if (q.quest_type == 3) {
				assertNotNull("quest " + q.id, dh.marketSdHolder.findById(q.sd_id));
			}
			if (q.unlock_quest_id > 0) {
				assertNotNull(dh.questHolder.findById(q.unlock_quest_id));
			}
		}
		// Areas 1 to 6 must each have rows; every character placed in an area needs an unlock item
		// of sd_type 8 and at least one scout story.
		for (int area1 = 1; area1 <= 6; area1++) {
			for (Area area : dh.areaHolder.findByArea1Id(area1)) {
				for (int id : new int[]{area.character1_id, area.character2_id, area.character3_id, area.character4_id}) {
					if (id > 0) {
						Chara chara = dh.charaHolder.findById(id);
						assertEquals(8, dh.marketSdHolder.findById(chara.unlock_sd_id1).sd_type.intValue());
						assertFalse(dh.scoutStoryHolder.findByCharaId(id).isEmpty());
					}
				}
			}
			assertFalse("area " + area1, dh.areaHolder.findByArea1Id(area1).isEmpty());
		}
		assertFalse(dh.storyHolder.findByLv(1).isEmpty());
		assertFalse(dh.storyHolder.findByLv(201).isEmpty());
		// Every id in deco series 1 must resolve to a market row.
		for (int id : dh.decoSeriesHolder.findById(1).deco_list) {
			assertNotNull(dh.marketSdHolder.findById(id));
		}
		assertFalse(dh.bookHolder.findByBookIndex(3).isEmpty());
	}

	@Test
	public void shopTabsListTheirItemsAndLockThemByLevelLimitAndMoveIn() {
		try (GameHarness h = GameHarness.start()) {
			RootObject ro = h.ro();
			ShopItemManager shop = ro.dataHolders.shopItemManager;
			UserData user = ro.userData;
			// Level 1 is forced and recalc is called, because item flags are only refreshed by
			// recalc.
			user.lv = 1;
			shop.recalc(ro);

			// Tab 0 lists ids 201 and 401 in that order, and tab 1 lists ids 0 to 4, so the order
			// of rows matters.
			assertEquals(Arrays.asList(201, 401), ids(shop.findTab(0)));
			assertEquals(Arrays.asList(0, 1, 2, 3, 4), ids(shop.findTab(1)));
			ShopItem turnip = item(shop, 1, 1);
			ShopItem carrot = item(shop, 1, 2);
			assertTrue(turnip.isEnabled && turnip.isNew);
			// At level 1 the carrot is locked, but it is neither limited nor marked new.
			assertFalse(carrot.isEnabled || carrot.isLimit || carrot.isNew);

			// Buying item 1 clears its new mark, and level 2 unlocks the carrot. Two of item 202
			// in stock and three owned 701 farm sizes reach their limits, while size 702 stays
			// free.
			user.buyFlag.add(1);
			user.lv = 2;
			user.addWareHouse(202, 2);
			user.farmSize.addAll(Arrays.asList(701, 701, 701));
			shop.recalc(ro);
			assertTrue(carrot.isEnabled && carrot.isNew);
			assertFalse(turnip.isNew);
			ShopItem can = item(shop, 3, 202);
			assertTrue(can.isLimit && !can.isEnabled);
			assertTrue(item(shop, 6, 701).isLimit);
			assertFalse(item(shop, 6, 702).isLimit);

			// Item 1005 unlocks only while character 5 is moving in; item 1006 stays locked for
			// that character.
			ShopItem duckHouse = item(shop, 2, 1005);
			assertFalse(duckHouse.isEnabled);
			user.move_chara = ro.dataHolders.charaHolder.findById(5);
			user.move_chara_time = new Date();
			shop.recalc(ro);
			assertTrue(duckHouse.isEnabled);
			assertFalse(item(shop, 2, 1006).isEnabled);
		}
	}

	@Test
	public void onlyASaleInsideItsWindowIsActive() throws Exception {
		DataHolders dh = load();
		SaleManager sales = dh.saleManager;
		long now = System.currentTimeMillis();
		// No sale file has been written yet, so there is no active sale.
		assertNull(sales.getActiveSale());

		// The sale started an hour ago and lasts two hours, so it is inside its window.
		dh.fileAccess.save(SaleManager.SAVE_DATA_FILE, sale(3, now - HOUR, 2), false);
		assertEquals(3, sales.getActiveSale().id);
		assertEquals(201, sales.getActiveSale().sale_id1);

		// A sale that starts in an hour is readable through getSale, but it is not active yet.
		dh.fileAccess.save(SaleManager.SAVE_DATA_FILE, sale(4, now + HOUR, 2), false);
		assertNull(sales.getActiveSale());
		assertEquals(4, sales.getSale().id);

		// A start three hours ago plus two hours ended one hour ago, so the sale is no longer
		// active.
		dh.fileAccess.save(SaleManager.SAVE_DATA_FILE, sale(5, now - 3 * HOUR, 2), false);
		assertNull(sales.getActiveSale());
	}

	/**
	 * Collects the market ids of a tab's items in list order, so order differences fail the
	 * equality checks.
	 */
	private static List<Integer> ids(List<ShopItem> items) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ShopItem si : items) {
			ids.add(si.msd.id);
		}
		return ids;
	}

	private static ShopItem item(ShopItemManager shop, int tab, int id) {
		for (ShopItem si : shop.findTab(tab)) {
			if (si.msd.id == id) {
				return si;
			}
		}
		// A missing item fails the test with its id and tab instead of returning null.
		throw new AssertionError("no item " + id + " in tab " + tab);
	}

	/** A sale file as the server sends it: an encrypted plist, its date local time written as UTC. */
	private static byte[] sale(int id, long start, int hours) throws Exception {
		NSDictionary d = new NSDictionary();
		d.put("id", id);
		d.put("sale_type", 2);
		d.put("sale_hour", hours);
		d.put("sale_id1", 201);
		d.put("sale_id2", 0);
		d.put("sale_id3", 0);
		d.put("sale_percentage", 300);
		// The raw zone offset is added so that local wall time is stored as UTC. With an offset of
		// +1 h, a start of 10:00 UTC is written as 11:00.
		d.put("updated_at", new NSDate(new Date(start + TimeZone.getDefault().getRawOffset())));
		byte[] plain = new NSArray(d).toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
		// The MD5 digest gives a 16-byte key, which means AES-128. The CBC cipher uses PKCS5
		// padding and a 16-byte IV; getActiveSale reading the result back shows SaleManager
		// decrypts this form.
		byte[] key = MessageDigest.getInstance("MD5").digest("PLACEHOLDER_DECRYPT_KEY".getBytes());
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(plain);
	}
}
