/*
 * Plays a scout scene for one area, shown one line per click in a MessageWindow with two face
 * sprites and a background. On attach it picks either a scout encounter with a character who does
 * not yet live with the player, or a picture-book outcome. An encounter queues ScoutStory lines
 * and counts attempts in the character's saved ScoutInfo. After the last line, a successful
 * attempt advances that state and, at certain states, moves the character in. A book outcome
 * grants a page when the dialog closes.
 */
package com.quatera.android.peter.gameobject.dialog.scout;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.MessageWindow;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.UserData.BookInfo;
import com.quatera.android.peter.model.UserData.QuestProgress;
import com.quatera.android.peter.model.UserData.ScoutInfo;
import com.quatera.android.peter.model.UserData.ScoutInfo.ScoutState;
import com.quatera.android.peter.model.data.Area;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.ScoutStory;

import java.util.ArrayList;
import java.util.Map.Entry;
import java.util.Random;

public class ScoutDialog extends SpriteButtonObject implements DialogBack {
	int[] touchArea;
	public MessageWindow messageWindow = new MessageWindow();
	SpriteObject face1 = new SpriteObject();
	SpriteObject face2 = new SpriteObject();
	Random rand = new Random();
	boolean isBookStory = false;
	private final Area area;
	/**
	 * The zero-based block of six pages within the area's book, used when isNewPage is false.
	 */
	private final int index;
	/**
	 * When true, outside the tutorial and area1 5, the scene is always a book outcome, and the
	 * page is drawn from all unowned reachable pages instead of this area's block.
	 */
	private final boolean isNewPage;
	ArrayList<ScoutStory> stories = new ArrayList<ScoutStory>();
	/**
	 * The number of story lines shown so far. onClick updates scout progress only when it is above
	 * zero.
	 */
	int count = 0;
	/**
	 * Filled by selectScoutTargetChara. It stays null when every character of the area already
	 * lives with the player.
	 */
	Integer target_charaId = null;
	int target_get_percentage = 0;
	int target_area_chara_count = 0;
	Chara chara;

	public ScoutDialog(RootObject ro, Area area, int index, boolean isNewPage) {
		this.area = area;
		this.index = index;
		this.isNewPage = isNewPage;
		Platform.debugLog("area tab(1-6):"+area.area1_id+"/area(0-3):"+index);
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject)getRootObject();
		w = dialogI(1136);
		h = dialogI(640);
		touchArea = new int[]{-w/2,-h/2, w, h};
		x = 480;
		y = ro.game_height/2;
		color = -7829368;

		messageWindow.y = h/2 - dialogI(160);
		addChild(messageWindow);
		
		face1.isFlip = true;
		face1.scaleX = face1.scaleY = dialogF(2.0f);
		face1.x = dialogI(-360);
		addChild(face1);
		
		face2.isFlip = false;
		face2.scaleX = face2.scaleY = dialogF(2.0f);
		face2.x = dialogI(360);
		addChild(face2);
		
		// The tutorial and area1 5 always enter scout mode. Elsewhere, scout mode needs a draw
		// below character_event_percentage out of 1000 (250 gives a 25% chance), no new page, and
		// no character already waiting to move. If the draw hits but move_chara is set, neither
		// mode is chosen: the generic scout_text1 line is shown and nothing is granted.
		if(ro.userData.isTutorialEnabled) {
			//確実に検挙
			selectScoutTargetChara(ro);
			scoutMode(ro);
		} else {
			if(area.area1_id == 5) {
				selectScoutTargetChara(ro);
				scoutMode(ro);
			} else if(rand.nextInt(1000) < area.character_event_percentage && !isNewPage) {
				//検挙モード
				if(ro.userData.move_chara == null) {
					selectScoutTargetChara(ro);
					scoutMode(ro);
				}
			} else {
				isBookStory = true;
			}			
		} 
		nextMessageText(ro);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject)getRootObject();
		Texture t = ro.textureManager.findTexture(key);
		t.texFile.freeMemory();
	}

	public void closeDialog() {
		ModalLayer modal = (ModalLayer)this.getParentObject();
		DrawObject parent = modal.getParentObject();
		parent.removeChild(modal);		
	}

	@Override
	public int getTouchPriority() {
		return 150;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {

	}

	@Override
	public int[] getTouchArea() {
		return touchArea;
	}

	@Override
	public void onClick() {
		if(!messageWindow.isComplete) {
			messageWindow.completeText();
		} else {
			RootObject ro = (RootObject)getRootObject();
			if(stories.size() > 0) {
				nextMessageText(ro);
			} else {
				closeDialog();
				if(isBookStory) {
					addPictureBook(ro);
				} else {
					// A count above zero means story lines were shown, so scoutMode has set chara.
					// An si.count of zero marks a successful last attempt, because scoutMode
					// resets si.count only on success.
					if(count > 0) {
						ScoutInfo si = ro.userData.scout.get(chara.id);
						if(si.count == 0) {
							// This check reads the state before the switch below advances it. A
							// success in STATE1_3 or STATE2_5 moves the character in, records a
							// step on a matching quest of type 22, saves, and queues the Move
							// notice.
							if(si.state == ScoutState.STATE1_3 || si.state == ScoutState.STATE2_5) {
								ro.userData.move(ro, chara, false, new Runnable(){
									@Override
									public void run() {
										for(QuestProgress qp: ro.userData.getActiveQuest()) {
											if(qp.quest.quest_type == 22) {
												if(qp.quest.sd_id.intValue() == chara.id.intValue()) {
													ro.userData.progressQuest(ro, qp, 1);
													break;
												}
											}
										}
										ro.dataHolders.saveDataManager.requestSave();
										ModalLayer modal = new ModalLayer(190, new Move(chara));
										ro.game.windowQueue.postWindow(modal);										
									}
								});
							} 
							// Successes step STATE1_1, STATE1_2, STATE1_3, then STATE2_4. After
							// that the state cycles STATE2_4, STATE2_2, STATE2_5 and back to
							// STATE2_4. Other states are left as they are.
							switch(si.state) {
							case STATE1_1:
								si.state = ScoutState.STATE1_2;
								break;
							case STATE1_2:
								si.state = ScoutState.STATE1_3;
								break;
							case STATE1_3:
								si.state = ScoutState.STATE2_4;
								break;
							case STATE2_4:
								si.state = ScoutState.STATE2_2;
								break;
							case STATE2_2:
								si.state = ScoutState.STATE2_5;
								break;
							case STATE2_5:
								si.state = ScoutState.STATE2_4;
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
	}

	private void scoutMode(RootObject ro) {
		color = -1118482;
		if(target_charaId != null) {
			chara = ro.dataHolders.charaHolder.findById(target_charaId);
			ScoutInfo si = ro.userData.scout.get(chara.id);
			if(si == null) {
				si = new ScoutInfo(chara.id);
				ro.userData.scout.put(chara.id, si);
			}
			
			// Each attempt increments si.count, and the ScoutInfo is created on first contact.
			// Success is certain in the tutorial or once si.count reaches the progress complete
			// number. Otherwise failure has odds of (1000 - get_percentage)/1000, so a
			// get_percentage of 300 fails 70% of the time.
			si.count++;
			ro.dataHolders.saveDataManager.requestSave();
			if(ro.userData.isTutorialEnabled) {
				Platform.debugLog("Tutorial");
			} else if(si.count >= target_area_chara_count) {
				Platform.debugLog("meets 100%");
			} else if(rand.nextInt(1000) < 1000-target_get_percentage) {
				//scount failure
				Platform.debugLog("failure meets");
				ArrayList<ScoutStory> scoutStory = null;
				scoutStory = ro.dataHolders.scoutStoryHolder.findByCharaId(target_charaId);
				// A failure keeps si.count, so later attempts move toward the guaranteed
				// threshold. It shows the lines with spare2 2, except in STATE1_1, which gets no
				// lines and a different color.
				if(si.state == ScoutState.STATE1_1) {
					//未検挙の場合はセリフなし
					color = -6250336;
				} else {
					for(ScoutStory ss: scoutStory) {
						if(ss.spare2 == 2) {
							this.stories.add(ss);
						}
					}
				}
				return;
			} else {
				Platform.debugLog("success meets");				
			}
			si.count = 0;
			ArrayList<ScoutStory> scoutStory = ro.dataHolders.scoutStoryHolder.findByCharaId(target_charaId);
			int spare2 = 1;
			// Picks lines whose spare2 matches the state: STATE1_1 gives 1, STATE1_2 and STATE2_2
			// give 2, STATE1_3 gives 3, STATE2_4 gives 4, and STATE2_5 gives 5.
			switch(si.state) {
			case STATE1_1:
				spare2 = 1;
				break;
			case STATE1_2:
				spare2 = 2;
				break;
			case STATE1_3:
				spare2 = 3;
				break;
			case STATE2_4:
				spare2 = 4;
				break;
			case STATE2_2:
				spare2 = 2;
				break;
			case STATE2_5:
				spare2 = 5;
				break;
			default:
				break;
			}
			for(ScoutStory ss: scoutStory) {
				if(spare2 == ss.spare2) {
					this.stories.add(ss);
				}
			}	
			ro.dataHolders.saveDataManager.requestSave();
		} else {
			// With no target character, no lines are queued, so the generic scout text is shown.
			color = -6250336;
		}
	}

	private void nextMessageText(RootObject ro) {
		if(isBookStory) {
			color = -1118482;
			key = randomBgKey();
			updateBg(ro);
			face1.key = "face1.png";
			Texture t = ro.textureManager.findTexture(face1.key);
			// Places the face by its sprite height measured up from h/2. An empty face slot uses a
			// fixed 150 instead.
			face1.y = h/2 - dialogI(t.sp_h);
			face2.key = null;
			face2.y = h/2 - dialogI(150);
			messageWindow.setText(ro.dataHolders.localizableStrings.getText("scout_text2"));			
		} else if(stories.isEmpty()) {
			key = randomBgKey();
			updateBg(ro);
			face1.key = "face1.png";
			Texture t = ro.textureManager.findTexture(face1.key);
			face1.y = h/2 - dialogI(t.sp_h);
			face2.key = null;
			face2.y = h/2 - dialogI(150);
			messageWindow.setText(ro.dataHolders.localizableStrings.getText("scout_text1"));			
		} else {
			//オリジナル台詞
			this.count++;
			ScoutStory ss = stories.remove(0);
			face1.key = null;
			face1.y = h/2 - dialogI(150);
			// Character slots hold numeric ids as strings. A null or empty slot, or an id with no
			// character, leaves that face blank.
			boolean find1 = ss.left_character != null && ss.left_character.length() > 0;
			if(find1) {
				Chara chara = ro.dataHolders.charaHolder.findById(Integer.parseInt(ss.left_character));
				if(chara != null) {
					face1.key = chara.face_image;
					Texture t = ro.textureManager.findTexture(chara.face_image);
					face1.y = h/2 - dialogI(t.sp_h);
				}
			}
			
			face2.key = null;
			face2.y = h/2 - dialogI(150);
			boolean find2 = ss.right_character != null && ss.right_character.length() > 0;
			if(find2) {
				Chara chara = ro.dataHolders.charaHolder.findById(Integer.parseInt(ss.right_character));
				if(chara != null) {
					face2.key = chara.face_image;
					Texture t = ro.textureManager.findTexture(chara.face_image);
					face2.y = h/2 - dialogI(t.sp_h);
				}
			}
			
			// A story with its own background filename still uses PK_009. Otherwise the image
			// follows area1_id, so area1 2 gives PK_010 and 3 gives PK_011.
			if(ss.background1_filename != null && ss.background1_filename.length() > 0) {
				key = "PK_009.png";
			} else {
				String[] bgName = new String[]{
						"PK_009.png",
						"PK_010.png",
						"PK_011.png",
						"PK_009.png",
						"PK_009.png",
						"PK_009.png"};
				key = bgName[area.area1_id-1];
			}
			updateBg(ro);

			messageWindow.setText(ss.getSentence(ro));
		}
	}

	private void addPictureBook(RootObject ro) {
		int book;
		int page;
		if(isNewPage) {
			// Collects every unowned page of the player's books, encoded as book*100 + page,
			// across the areas whose required level the player meets.
			ArrayList<Integer> newPages = new ArrayList<Integer>();
			for(Entry<Integer, BookInfo> e: ro.userData.books.entrySet()) {
				ArrayList<Area> areaList = ro.dataHolders.areaHolder.findByArea1Id(e.getKey());
				int area2 = 0;
				for(Area a: areaList) {
					if(a.required_lv > ro.userData.lv) {
						Platform.debugLog("skip...area2="+a.area2_id+"/required lv = "+a.required_lv);
						continue;
					}
					Platform.debugLog("area2="+a.area2_id+"/"+a.area2_name_ja);
					boolean[] pages = e.getValue().pages;
					int bookNo = e.getKey()*100;
					for(int i=0;i<6;i++) {
						int pageIndex = i+area2*6;
						Platform.debugLog("pageIndex="+pageIndex);
						boolean p = pages[pageIndex];
						if(!p) {
							newPages.add(i+1+(area2*6)+bookNo);
						}
					}
					// area2 advances only for areas not skipped by level, so each unlocked area
					// takes the next block of six pages. For example, book 3, the second unlocked
					// area and i of 4 give 4+1+6+300 = 311, which is read back as book 3, page 11.
					area2++;
				}
			}
			Platform.debugLog("last page="+newPages.size());
			// Every reachable page owned: the sale gives no page.
			if(newPages.isEmpty()) return;
			int randIndex = rand.nextInt(newPages.size());
			int bookPage = newPages.get(randIndex);
			book = bookPage/100;
			page = bookPage%100;
		} else {
			book = area.area1_id;
			// Picks a random page in this area's block of six: an index of 2 gives pages 13 to 18.
			page = rand.nextInt(6)+(index)*6+1;			
		}
		Platform.debugLog("got-page book no="+book+"/page="+page);
		ro.userData.addPictureBook(ro, book, page, true);
	}

	private String randomBgKey() {
		String[] bgName = new String[]{
				"PK_009.png",
				"PK_010.png",
				"PK_011.png",
		};
		return bgName[rand.nextInt(bgName.length)];
	}

	private void selectScoutTargetChara(RootObject ro) {
		Integer[] area_chara_id = {
				area.character1_id,
				area.character2_id,
				area.character3_id,
				area.character4_id};

		Integer[] area_chara_get = {
				area.character1_get_percentage,
				area.character2_get_percentage,
				area.character3_get_percentage,
				area.character4_get_percentage};

		Integer[] area_chara_progress_complete_number = {
				area.character1_progress_complete_number,
				area.character2_progress_complete_number,
				area.character3_progress_complete_number,
				area.character4_progress_complete_number};

		// Checks the slots in order and stops at the first empty id (null or 0). The first
		// character not in living_chara becomes the target, along with its get percentage and
		// completion count.
		for(int i=0;i<area_chara_id.length;i++) {
			if(area_chara_id[i] == null || area_chara_id[i] == 0) {
				break;
			}
			boolean isFindChara = false;
			for(Chara ch: ro.userData.living_chara) {
				if(ch.id.intValue() == area_chara_id[i].intValue()) {
					isFindChara = true;
					break;
				}
			}
			if(!isFindChara) {
				target_charaId = area_chara_id[i];
				target_get_percentage = area_chara_get[i];
				target_area_chara_count = area_chara_progress_complete_number[i];
				break;
			}
		}

	}

	private void updateBg(RootObject ro) {
		Platform.debugLog("update bg key="+key);
		int image_w = ro.textureManager.findTexture(key).sp_w;
		int image_h = ro.textureManager.findTexture(key).sp_h;
		// Scales the background so its sprite size maps onto the 1136 by 640 design size before
		// dialogF. A 568 by 320 sprite gets factors of 2.
		scaleX = dialogF(1136/(float)image_w);
		scaleY = dialogF(640/(float)image_h);
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}
}
