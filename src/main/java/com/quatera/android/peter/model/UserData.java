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

public class UserData {
	public Basket basket;
	public Map<Integer, UserData.BookInfo> books;
	public Set<Integer> buyFlag;
	public Set<Integer> buyWeather;
	public int candy;
	public int coin;
	public Set<String> collaboration;
	public Long createDate;
	public int currentWeather;
	public String dataMoveId;
	public UserDataEvent eventData;
	public ArrayList<Integer> farmSize;
	public Set<String> favorite;
	public boolean firstPaidReceive;
	public long firstPaidTime;
	public Map<Integer, Integer> flying;
	public int free_candy;
	public ArrayList<Friend> friends;
	public String gcm_reg_id;
	public int harvest;
	public int icon_id;
	public int invite_campaign_count;
	public int invite_campaign_id;
	public int invite_campaign_mode;
	public int invite_campaign_plist_id;
	public boolean isCropFill;
	public boolean isMiniGame2Story;
	public boolean isNight;
	public boolean isNotifyEventEnabled;
	public boolean isNotifyMoveEnabled;
	public boolean isNotifyPlowedEnabled;
	public boolean isSoundEnabled;
	public boolean isTutorialEnabled;
	public Long lastPurchaseTime;
	public ArrayList<Chara> living_chara;
	public int lv;
	public Chara move_chara;
	public Date move_chara_time;
	public String name;
	public String note;
	public Set<UserData.QuestProgress> questProgressSet;
	public int roulette_deco;
	public int roulette_mode;
	public int roulette_plist_id;
	public int sale_mode;
	public int sale_plist_id;
	public Map<Integer, UserData.ScoutInfo> scout;
	public int star;
	public TileHolder tiles;
	public String updateBonusVer;
	public String uuid;
	public int xp;
	public void addBuyItem(RootObject arg0, String arg1) { }
	public void addPictureBook(RootObject arg0, int arg1, int arg2, boolean arg3) { }
	public void addWareHouse(int arg0, int arg1) { }
	public void addXp(RootObject arg0, int arg1) { }
	public void buyBook(RootObject arg0, int arg1) { }
	public void buyFlyingDeco(RootObject arg0, MarketSd arg1, int arg2, int arg3) { }
	public int decoRouletteRun(RootObject arg0, DecoSeries arg1, PremiumRoulette arg2, boolean arg3) { return 0; }
	public ArrayList<UserData.QuestProgress> getActiveQuest() { return null; }
	public int getCampaignCandy(InviteCampaign arg0, int arg1) { return 0; }
	public String getInviteCode() { return null; }
	public int getItemCount(Integer arg0) { return 0; }
	public int getSeriesCount(DecoSeries arg0) { return 0; }
	public String getVipText() { return null; }
	public int getWarehourse(int arg0) { return 0; }
	public void initData(RootObject arg0) { }
	public boolean isAdDisabled(int arg0) { return false; }
	public boolean isCampaignItem(InviteCampaign arg0, int arg1) { return false; }
	public boolean isCandyOnly(InviteCampaign arg0, int arg1) { return false; }
	public boolean isDebugMode() { return false; }
	public boolean isLiving(Chara arg0) { return false; }
	public void move(RootObject arg0, Chara arg1, boolean arg2, Runnable arg3) { }
	public void progressQuest(RootObject arg0, UserData.QuestProgress arg1, int arg2) { }
	public void recalcLv(DataHolders arg0, GameState arg1) { }
	public void refreshQuest(DataHolders arg0, GameState arg1) { }
	public void sellCrop(RootObject arg0, SellDialog arg1, SellAreaOrder arg2) { }
	public void setInviteCode(String arg0) { }
	public boolean updateNotice(RootObject arg0, String arg1) { return false; }
	public void upgradeFarm(RootObject arg0, MarketSd arg1, int arg2, int arg3) { }
	public static class BookInfo {
		public boolean[] pages;
	}
	public static class QuestProgress {
		public boolean isComplete;
		public int progress;
		public Quest quest;
	}
	public static class ScoutInfo {
		public int count;
		public UserData.ScoutInfo.ScoutState state;
		public ScoutInfo(Integer arg0) {
		}
		public enum ScoutState {
			STATE1_1, STATE1_2, STATE1_3, STATE2_2, STATE2_4, STATE2_5;
		}
	}
}
