/*
 * Holds one user's saved state for an event, with points, rank, per-key progress and results, and
 * chosen ids.
 */
package com.quatera.android.peter.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserDataEvent {
	public int eventId;
	/**
	 * LinkedHashMap keeps entries in insertion order when iterated.
	 */
	public Map<Integer,Integer> progress = new LinkedHashMap<Integer,Integer>();
	public Map<Integer,ResultData> results = new LinkedHashMap<Integer, ResultData>();
	public int point; //ポイント
	public long prevActionDate; //最後にゲームをプレイした時間。
	public int rank; //ランキング
	public long myRankDate; //ランキング取得時刻
	public int masterId;
	public int selectedCharaId;

	public static class ResultData {
		public int point;
		public int rank;
		/**
		 * Top entries of the result; its length is not fixed here.
		 */
		public Ranker[] top3;
		public boolean gotReward;
	}

	public static class Ranker {
		public String name;
		public int point;
	}
}
