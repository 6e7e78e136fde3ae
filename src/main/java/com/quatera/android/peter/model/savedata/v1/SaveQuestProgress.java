/*
 * Saves one quest's progress as a quest id, a progress count and a completion flag, under
 * one-letter JSON keys.
 */
package com.quatera.android.peter.model.savedata.v1;

import com.quatera.android.peter.model.UserData;

import org.codehaus.jackson.annotate.JsonProperty;

public class SaveQuestProgress {
    @JsonProperty("q")
    public int quest_id;
    @JsonProperty("p")
    public int progress;
    @JsonProperty("c")
    public boolean complete;

    public SaveQuestProgress(){
    }

    /**
     * Only the quest's id is kept, not the quest object. qp.quest must be non-null or this throws.
     */
    public SaveQuestProgress(UserData.QuestProgress qp){
        this.progress = qp.progress;
        this.quest_id = qp.quest.id;
        this.complete = qp.isComplete;
    }
}
