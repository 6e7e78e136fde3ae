/*
 * Mirrors a UserDataEvent in short-keyed JSON form for saving. update copies a live event into
 * this object, and load builds a new UserDataEvent from it. Both directions copy the same fields,
 * replace the progress map wholesale, and rebuild each result and its three top rankers as fresh
 * objects, so the saved form and the live form share no result or ranker instances.
 */
package com.quatera.android.peter.model.savedata.v1;

import com.quatera.android.peter.model.UserDataEvent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class SaveEvent {
    @JsonProperty("ei")
    public int eventId;

    @JsonProperty("mi")
    public int masterId;

    @JsonProperty("prd")
    public long prevActionDate;

    @JsonProperty("mrd")
    public long myRankDate;

    @JsonProperty("p")
    public int point;

    @JsonProperty("r")
    public int rank;

    @JsonProperty("sci")
    public int selectedCharaId;

    /**
     * LinkedHashMap keeps insertion order, so progress and results are written and reloaded in the
     * order they were copied.
     */
    @JsonProperty("pr")
    public Map<Integer, Integer> progress = new LinkedHashMap<Integer, Integer>();

    @JsonProperty("rs")
    public Map<Integer, ResultData> results = new LinkedHashMap<Integer, ResultData>();

    /**
     * Overwrites every field, and clear is called before each map is filled, so entries from an
     * earlier update never survive.
     */
    public void update(UserDataEvent event) {
        eventId = event.eventId;
        masterId = event.masterId;
        prevActionDate = event.prevActionDate;
        myRankDate = event.myRankDate;
        point = event.point;
        rank = event.rank;
        selectedCharaId = event.selectedCharaId;
        progress.clear();
        progress.putAll(event.progress);
        results.clear();
        for(Map.Entry<Integer, UserDataEvent.ResultData> k : event.results.entrySet()) {
            UserDataEvent.ResultData srcRd = k.getValue();
            ResultData dstRd = new ResultData();
            // Exactly three rankers are copied per result. The source top3 must hold at least
            // three non-null entries, or this throws an index or null-pointer exception partway
            // through, leaving results partly filled.
            dstRd.top3 = new Ranker[3];
            for(int i=0;i<3;++i) {
                UserDataEvent.Ranker srcR = srcRd.top3[i];
                Ranker dstR = new Ranker();
                dstR.name = srcR.name;
                dstR.point = srcR.point;
                dstRd.top3[i] = dstR;
            }
            dstRd.point = srcRd.point;
            dstRd.rank = srcRd.rank;
            dstRd.gotReward = srcRd.gotReward;
            results.put(k.getKey(), dstRd);
        }
    }

    /**
     * The inverse of update. It returns a new event each call instead of changing an existing one,
     * and it carries the same three-entry requirement on top3.
     */
    public UserDataEvent load() {
        UserDataEvent event = new UserDataEvent();
        event.eventId = eventId;
        event.masterId = masterId;
        event.prevActionDate = prevActionDate;
        event.myRankDate = myRankDate;
        event.point = point;
        event.rank = rank;
        event.selectedCharaId = selectedCharaId;
        event.progress.clear();
        event.progress.putAll(progress);
        event.results.clear();
        for(Map.Entry<Integer, ResultData> k : results.entrySet()) {
            ResultData srcRd = k.getValue();
            UserDataEvent.ResultData dstRd = new UserDataEvent.ResultData();
            dstRd.top3 = new UserDataEvent.Ranker[3];
            for(int i=0;i<3;++i) {
                Ranker srcR = srcRd.top3[i];
                UserDataEvent.Ranker dstR = new UserDataEvent.Ranker();
                dstR.name = srcR.name;
                dstR.point = srcR.point;
                dstRd.top3[i] = dstR;
            }
            dstRd.point = srcRd.point;
            dstRd.rank = srcRd.rank;
            dstRd.gotReward = srcRd.gotReward;
            event.results.put(k.getKey(), dstRd);
        }
        return event;
    }

    /**
     * These fields are package-private. The JsonProperty annotations are what let the JSON mapper
     * read and write them.
     */
    public static class ResultData {
        @JsonProperty("t3")
        Ranker[] top3;
        @JsonProperty("p")
        int point;
        @JsonProperty("r")
        int rank;
        @JsonProperty("gr")
        boolean gotReward;
    }

    public static class Ranker {
        @JsonProperty("n")
        String name;
        @JsonProperty("r")
        int point;
    }
}
