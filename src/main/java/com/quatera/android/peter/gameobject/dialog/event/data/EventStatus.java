/*
 * Reads an event's type, status and id from a property-list dictionary. It also collects three
 * numbered lists of reward strings (rank, deko and jewel). Each list is gathered by probing keys
 * from 1 upward until one is missing.
 */
package com.quatera.android.peter.gameobject.dialog.event.data;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.LinkedList;
import java.util.List;

public class EventStatus {
	/**
	 * The %d is replaced by 1, 2, 3… so the keys read are reward_rank_1, reward_rank_2 and so on.
	 * The two formats below follow the same scheme.
	 */
	private static final String REWARD_RANK_KEY_FORMAT = "reward_rank_%d";
	private static final String REWARD_DEKO_KEY_FORMAT = "reward_deko_%d";
	private static final String REWARD_JEWEL_KEY_FORMAT = "reward_jewel_%d";

	public final String type;
	public final String status;
	public final String event_id;
	public final String[] reward_rank;
	public final String[] reward_deko;
	public final String[] reward_jewel;
	public EventStatus(final NSDictionary param) {
		type = ((NSString)param.objectForKey("type")).getContent();
		status = ((NSString)param.objectForKey("status")).getContent();
		event_id = ((NSString)param.objectForKey("event_id")).getContent();
		{
			final List<String> array = new LinkedList<String>();
			// With reward_rank_1 and reward_rank_2 present and reward_rank_3 absent, the loop ends
			// at i = 3 and reward_rank has length 2. Keys after the first gap are never read.
			for (int i = 1; /**/; i++) {
				final NSObject nso = param.objectForKey(String.format(REWARD_RANK_KEY_FORMAT, i));
				if (nso == null) {
					break;
				}
				array.add(((NSString) nso).getContent());
			}
			reward_rank = array.toArray(new String[array.size()]);
		}
		{
			// The same probing as for ranks, kept in its own block so the local name array can be
			// reused. Deko and rank lists may differ in length.
			final List<String> array = new LinkedList<String>();
			for (int i = 1; /**/; i++) {
				final NSObject nso = param.objectForKey(String.format(REWARD_DEKO_KEY_FORMAT, i));
				if (nso == null) {
					break;
				}
				array.add(((NSString) nso).getContent());
			}
			reward_deko = array.toArray(new String[array.size()]);
		}
		{
			// The jewel list is gathered the same way. It ends up empty when reward_jewel_1 is
			// absent.
			final List<String> array = new LinkedList<String>();
			for (int i = 1; /**/; i++) {
				final NSObject nso = param.objectForKey(String.format(REWARD_JEWEL_KEY_FORMAT, i));
				if (nso == null) {
					break;
				}
				array.add(((NSString) nso).getContent());
			}
			reward_jewel = array.toArray(new String[array.size()]);
		}
	}
}
