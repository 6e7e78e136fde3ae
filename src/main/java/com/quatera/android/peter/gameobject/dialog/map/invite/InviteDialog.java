/*
 * Shows an invite-campaign dialog: when attached it lays out the campaign's item, deadline, invite
 * code, copy and send buttons, then requests the player's invite count over HTTP. The response is
 * passed to refresh, which updates the count text and may grant candy or start placing the reward
 * item on the map. The wait layer is shown before the request and hidden in both callbacks, which
 * run their work on the game thread. Closing removes the dialog's parent from its grandparent, so
 * the dialog must sit inside a wrapper object.
 */
package com.quatera.android.peter.gameobject.dialog.map.invite;

import android.graphics.Color;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.gameobject.dialog.map.WorldMapDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.data.InviteCampaign;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.util.LocalizableStrings;
import com.quatera.android.peter.util.TextFormatter;

import java.util.Date;

public class InviteDialog extends SpriteObject implements DialogBack {
	/**
	 * Created with the dialog and added in onAttach; it shows "----" until the HTTP result arrives
	 * and refresh replaces its text.
	 */
	TextObject inviteCountText = new TextObject();
	/**
	 * May be null; refresh closes it only when set, before starting item placement.
	 */
	private final WorldMapDialog worldMapDialog;
	private final InviteCampaign inviteCampaign;

	public InviteDialog(WorldMapDialog worldMapDialog, InviteCampaign inviteCampaign) {
		this.worldMapDialog = worldMapDialog;
		this.inviteCampaign = inviteCampaign;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		// Layout happens here rather than in the constructor because the root object, and through
		// it the strings and user data, is reached only once attached.
		final RootObject ro = (RootObject) this.getRootObject();
		final LocalizableStrings ls = ro.dataHolders.localizableStrings;

		//インゲームの倍率
		this.w = (int) (960 * ro.DIALOG_SCALE);
		this.h = (int) (640 * ro.DIALOG_SCALE);
		this.x = 480;
		this.y = ro.game_height / 2;
		this.key = "PK_014.png";

		this.scaleX = this.scaleY = dialogF(2f);

		final MarketSd msd = ro.dataHolders.marketSdHolder.findById(inviteCampaign.sd_id);
		long fromDate = inviteCampaign.updated_at.getTime();
		// The campaign ends hour hours after updated_at; hour is cast to long before multiplying,
		// so large values don't overflow int. For hour = 48 the limit is 172,800,000 ms after
		// fromDate.
		long limitDate = fromDate + (long) inviteCampaign.hour * 60 * 60 * 1000;
		Platform.debugLog("invite campaign from:" + new Date(fromDate));
		Platform.debugLog("invite campaign to  :" + new Date(limitDate));

		{
			// item をつくる
			SpriteObject so = new SpriteObject();
			so.key = msd.getDefaultImageKey();
			so.x = dialogI(-280);
			so.y = dialogI(-100);
			so.scaleX = dialogF(1f);
			so.scaleY = dialogF(1f);
			addChild(so);
		}
		{
			TextObject to = new TextObject();
			to.align = 1;
			to.size = dialogI(28);
			to.text = ls.getText("invite_text1", msd.getName(ro));
			to.width = 800;
			to.x = dialogI(0);
			to.y = dialogI(-280);
			to.color = Color.BLACK;
			addChild(to);
		}
		{
			TextObject to = new TextObject();
			to.align = 1;
			to.size = dialogI(36);
			// Shows the deadline computed above, formatted through TextFormatter.
			to.text = ls.getText("invite_text2", TextFormatter.getDateString(ro, limitDate));
			to.x = dialogI(0);
			to.y = dialogI(-210);
			to.color = Color.BLACK;
			addChild(to);
		}
		{
			inviteCountText.align = 1;
			inviteCountText.size = dialogI(36);
			inviteCountText.text = "----";
			inviteCountText.x = dialogI(0);
			inviteCountText.y = dialogI(-160);
			inviteCountText.color = Color.BLACK;
			addChild(inviteCountText);
		}
		// 招待コード
		{
			TextObject to = new TextObject();
			to.align = 2;
			to.size = dialogI(28);
			to.text = ls.getText("invite_text6", "");
			to.x = dialogI(20);
			to.y = dialogI(-100);
			to.color = Color.BLACK;
			addChild(to);
		}
		{
			SpriteObject so = new SpriteObject();
			so.key = "map_017.png";
			so.x = dialogI(120);
			so.y = dialogI(-80);
			so.scaleX = dialogF(1f);
			so.scaleY = dialogF(1f);
			so.w = 160 + 10;
			so.h = 60;
			addChild(so);

			TextObject to = new TextObject();
			to.align = 1;
			to.size = dialogI(28);
			to.text = ro.userData.getInviteCode();
			to.x = dialogI(0);
			to.y = dialogI(-20);
			to.color = Color.BLACK;
			// Added to the frame sprite rather than the dialog, so its position is relative to the
			// frame.
			so.addChild(to);

			SpriteButtonObject copy = new SpriteButtonObject() {
				int[] area;

				@Override
				public void onAttach() {
					super.onAttach();
					this.key = "common_084.png";
					this.x = dialogI(300);
					this.y = dialogI(-80);
					this.scaleX = dialogF40(2.6f);
					this.scaleY = dialogF40(2.4f);
					this.w = dialogI(156);
					this.h = dialogI(72);
					// The touch area is centred on the button and computed only after w and h are
					// set; for w = 156 and h = 72 it is {-78, -36, 156, 72}.
					this.area = new int[]{-w / 2, -h / 2, w, h};
					TextObject to = new TextObject();
					to.align = 1;
					to.size = dialogI(28);
					to.text = ls.getText("fi_text11", "");
					to.x = dialogI(0);
					to.y = dialogI(-20);
					to.color = Color.BLACK;
					addChild(to);
				}

				@Override
				public int getTouchPriority() {
					// Uses the same priority, 151, as the dialog's other buttons.
					return 151;
				}

				@Override
				public void onSelectedChanged(boolean isSelected) {

				}

				@Override
				public int[] getTouchArea() {
					return area;
				}

				@Override
				public void onClick() {
					// Copies the code to the clipboard, then shows a confirmation whose OK does
					// nothing extra.
					Platform.setClipboard(ro, ro.userData.getInviteCode());
					String title = ls.getText("n39title", "");
					String text = ls.getText("n39content", "");
					MessageDialog dialog = new MessageDialog(title, text) {
						@Override
						public void onOk() {

						}
					};
					dialog.show(ro);
				}
			};
			addChild(copy);
		}
		{
			TextObject to = new TextObject();
			to.align = 2;
			to.size = dialogI(24);
			to.text = ls.getText("invite_text3", "");
			to.x = dialogI(-10);
			to.y = dialogI(-50);
			to.color = Color.BLACK;
			to.width = 600;
			addChild(to);
		}
		{
			TextObject to = new TextObject();
			to.align = 0;
			to.size = dialogI(24);
			// The item name has the two-character sequence backslash-n removed, not real newlines,
			// so a name written for two lines fits into this one text.
			to.text = ls.getText("invite_text4", inviteCampaign.reward1, inviteCampaign.reward2, inviteCampaign.reward3, msd.getName(ro).replace("\\n", ""),
					inviteCampaign.reward4);
			to.x = dialogI(10);
			to.y = dialogI(-50);
			to.color = Color.BLACK;
			to.width = 600;
			addChild(to);
		}
		{ //【招待コードを送る】
			CommonButton warning = new CommonButton(151, ls.getText("friend_text29", ""), new Runnable() {
				@Override
				public void run() {
					String title;
					String text;
					title = ls.getText("friend_text31", "");
					// English is the default; any language other than JA, KO or ZH falls through
					// to it.
					text = inviteCampaign.description_en;
					switch (ro.game.lang) {
					case JA:
						text = inviteCampaign.description_ja;
						break;
					case KO:
						text = inviteCampaign.description_ko;
						break;
					case ZH:
						text = inviteCampaign.description_zh;
						break;
					}

					// The campaign text carries a "%@" placeholder that receives the player's
					// invite code.
					text = text.replace("%@", ro.userData.getInviteCode());

					Platform.sendText(ro.contextHolder, title, text);
				}
			}, true, 4f, 1.6f) {
				float baseScaleX;
				float baseScaleY;
				long startTime;

				@Override
				public void run() {
					super.run();
					// The elapsed milliseconds are halved by long division and used as degrees, so
					// one cosine cycle takes 720 ms. The scale then swings between 15/16 and 17/16
					// of the base, that is 0.9375 to 1.0625 times.
					float v = (float) Math.cos(Math.toRadians((System.currentTimeMillis() - startTime) / 2));
					this.scaleX = baseScaleX * (v / 16 + 1f);
					this.scaleY = baseScaleY * (v / 16 + 1f);
				}

				@Override
				public void onAttach() {
					super.onAttach();
					x = dialogI(-50);
					y = dialogI(180);

					// Captured after super.onAttach so the pulse multiplies the scale the base
					// class set, not a default.
					baseScaleX = this.scaleX;
					baseScaleY = this.scaleY;

					setTextSize(dialogF(24));
				}

			};
			addChild(warning);
			{
				TextObject to = new TextObject();
				to.align = 1;
				to.size = dialogF(19);
				to.text = ls.getText("friend_text30", "");
				to.x = dialogI(0);
				to.y = dialogI(40);
				to.color = Color.BLACK;
				warning.addChild(to);
			}
		}
		//×ボタン
		{
			CloseButton close = new CloseButton(true);
			close.touchPriority = 151;
			close.x = dialogI(425);
			close.y = dialogI(-270);
			close.click = new Runnable() {
				@Override
				public void run() {
					// Same teardown as the back key.
					closeDialog();
				}
			};
			addChild(close);
		}
		{
			CommonButton warning = new CommonButton(151, ls.getText("friend_text27", ""), new Runnable() {
				@Override
				public void run() {

					String title = ls.getText("friend_text27", "");
					// Opens an information message; its OK does nothing extra.
					String text = ls.getText("invite_text10", "");
					MessageDialog dialog = new MessageDialog(title, text) {
						@Override
						public void onOk() {

						}
					};
					dialog.show(ro);

				}
			}, true, 1.7f, 1.6f) {
				@Override
				public void onAttach() {
					super.onAttach();
					x = dialogI(340);
					y = dialogI(280);
				}

			};
			addChild(warning);
		}

		// Blocks input while the count loads; both callbacks below hide it again.
		ro.game.waitLayer.isVisible = true;
		HttpGetBase http = new HttpGetBase() {
			@Override
			public void onSuccess(final String data) {
				// HTTP callbacks hand off to the game thread before touching draw objects or user
				// data.
				Platform.runGameThread(ro, new Runnable() {
					@Override
					public void run() {
						Platform.debugLog("get_apply - http:Success =" + data);
						ro.game.waitLayer.isVisible = false;
						try {
							// The body must be a plain integer; any other text, even with
							// surrounding whitespace, ends in the same network error message as an
							// HTTP failure.
							int count = Integer.valueOf(data);
							refresh(count);
						} catch (NumberFormatException e) {
							Platform.debugLog("get_apply - data:Failure =" + data);
							NetworkErrorMessage msg = new NetworkErrorMessage(ro);
							msg.show(ro);
						}
					}
				});
			}

			@Override
			public void onFailure(final int status) {
				Platform.runGameThread(ro, new Runnable() {
					@Override
					public void run() {
						Platform.debugLog("get_apply - Failure =" + status);
						ro.game.waitLayer.isVisible = false;
						NetworkErrorMessage msg = new NetworkErrorMessage(ro);
						msg.show(ro);
					}
				});
			}
		};

		final String url = Network.getInviteCapmaignUrl(ro.userData);
		http.connect(ro.contextHolder, url, false);
	}

	/**
	 * Shows the invite count and, if the campaign grants a reward at this count, handles one of
	 * two cases. Candy-only rewards are added at once: candy grows, the campaign id and count are
	 * recorded, a save is requested and the status window redrawn. Otherwise the message names the
	 * item and this method adds no candy; on OK the world map and this dialog close and item
	 * placement starts.
	 */
	private void refresh(final int inviteCount) {
		final RootObject ro = (RootObject) getRootObject();
		final LocalizableStrings ls = ro.dataHolders.localizableStrings;
		inviteCountText.text = ls.getText("invite_text8", inviteCount);
		if (ro.userData.isCampaignItem(inviteCampaign, inviteCount)) {
			int addCandy = ro.userData.getCampaignCandy(inviteCampaign, inviteCount);
			String title = ls.getText("n112title", "");
			String text = ls.getText("n112content", addCandy);
			if (ro.userData.isCandyOnly(inviteCampaign, inviteCount) == false) {
				MarketSd msd = ro.dataHolders.marketSdHolder.findById(inviteCampaign.sd_id);
				title = ls.getText("n111title", "");
				text = ls.getText("n111content", msd.getName(ro), addCandy);
			} else {
				ro.userData.candy += addCandy;

				ro.userData.invite_campaign_id = inviteCampaign.id;
				ro.userData.invite_campaign_count = inviteCount;

				ro.dataHolders.saveDataManager.requestSave();
				ro.game.statusWindow.statusWindowText.refresh(ro.userData);
			}
			MessageDialog dialog = new MessageDialog(title, text) {
				@Override
				public void onOk() {
					// Asks isCandyOnly again with the same arguments to choose what OK does; only
					// the item case leaves the dialogs.
					if (ro.userData.isCandyOnly(inviteCampaign, inviteCount) == false) {
						if (worldMapDialog != null) {
							worldMapDialog.closeDialog();
						}
						// Qualified so the enclosing invite dialog is closed, not the anonymous
						// message dialog.
						InviteDialog.this.closeDialog();
						ro.game.inviteCampaignCount = inviteCount;
						// These game fields are set before startMoveTool runs.
						ro.game.isInstallation = true;
						MarketSd msd = ro.dataHolders.marketSdHolder.findById(inviteCampaign.sd_id);
						ro.game.startMoveTool(ro, msd, false, 0, 0);
					}
				}
			};
			dialog.show(ro);
		}
	}

	void closeDialog() {
		// The dialog is expected to be wrapped in a modal; removing that wrapper from its own
		// parent takes the dialog with it.
		DrawObject modal = this.getParentObject();
		modal.getParentObject().removeChild(modal);
	}

	@Override
	public int onBack() {
		// The back key closes the dialog just like the close button.
		this.closeDialog();
		return 1;
	}
}
