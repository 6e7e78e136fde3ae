package com.quatera.android.peter.model.data;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

/**
 * One line of the limited event's story (LimitedEventStory.dat), every value a string.
 * story_type names the scene it belongs to, as the constants of EventStory.Mode ("OPENING",
 * "STAGE1_START", "STAGE1_1", ...); orders sorts the lines of a scene. left_character and
 * right_character are chara ids, or empty for none.
 */
public class LimitedEventStory {
	public final int id;
	public final String story_type;
	public final int orders;
	public final String sentence_ja;
	public final String left_character;
	public final String right_character;
	public final String background_filename;

	public LimitedEventStory(NSDictionary dict) {
		id = Integer.parseInt(LimitedEvent.text(dict, "id"));
		story_type = LimitedEvent.text(dict, "story_type");
		orders = Integer.parseInt(LimitedEvent.text(dict, "orders"));
		sentence_ja = LimitedEvent.text(dict, "sentence_ja");
		left_character = optional(dict, "left_character");
		right_character = optional(dict, "right_character");
		background_filename = optional(dict, "background_filename");
	}

	private static String optional(NSDictionary dict, String key) {
		NSObject o = dict.objectForKey(key);
		return o == null ? "" : ((NSString) o).getContent();
	}
}
