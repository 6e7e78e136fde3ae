/*
 * Builds a modal dialog for adding a friend by code: a close button, a title, a label, a tappable
 * code field and a help text. Tapping the field puts an input blocker on screen and opens the text
 * input, passing 6 and the current text. The result is upper-cased, cut to six characters and
 * shown in the field. An empty result ends there, and the user's own invite code brings up an
 * error dialog with no request sent. Any other code is sent with an HTTP GET to the friend-add URL
 * while the wait layer shows, and the reply is handled on the game thread, where each known reply
 * string picks a localized message dialog.
 */
package com.quatera.android.peter.gameobject.dialog.map;

import com.quatera.android.peter.framework.InputTextDialog;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.InputBackBlockObject;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.Network;

/**
 * Friend Append
 */
public class FriendAppendDialog extends SpriteObject implements DialogBack
{
    @Override
    public void onAttach()
    {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();
        // Width and height scale the 960x640 design size by DIALOG_SCALE; x is fixed at 480 and y
        // is the vertical centre of the game area.
        w = (int) (960 * ro.DIALOG_SCALE);
        h = (int) (640 * ro.DIALOG_SCALE);
        x = 480;
        y = ro.game_height / 2;
        key = "PK_014.png";
        scaleX = scaleY = dialogF(2.0f);
        //close button
        {

            CloseButton close = new CloseButton(true);
            // Uses the same priority, 151, that the code field returns from getTouchPriority.
            close.touchPriority = 151;
            close.x = dialogI(425);
            close.y = dialogI(-270);
            close.click = new Runnable() {

                @Override
                public void run() {
                    closeDialog();
                }
            };
            addChild(close);
        }
        //title
        {
            TextObject to = new TextObject();
            to.align = 1;
            to.color = 0xFF000000;
            to.text = ro.dataHolders.localizableStrings.getText("fi_text1");
            to.size = dialogF(26.0f);
            to.x = dialogI(0);
            to.y = dialogI(-270);
            addChild(to);
        }
        //friend code title
        {
            TextObject to = new TextObject();
            to.align = 2;
            to.color = 0xFF000000;
            to.text = ro.dataHolders.localizableStrings.getText("friend_text18");
            to.size = dialogF(24.0f);
            to.x = dialogI(100);
            to.y = dialogI(-155);
            addChild(to);
        }
        //friend code input area
        SpriteButtonObject code = new SpriteButtonObject() {
            // Stays null until onAttach, because the field's w and h are known only after the
            // texture is looked up there.
            int [] touchArea;
            @Override
            public void onAttach() {
                super.onAttach();
                RootObject ro = (RootObject) getRootObject();
                key = "map_017.png";
                scaleX = scaleY = dialogF(1.0f);
                this.w = dialogI(ro.textureManager.findTexture(key).w);
                this.h = dialogI(ro.textureManager.findTexture(key).h);
                this.x = dialogI(200);
                this.y = dialogI(-150);

                // The touch rectangle is centred on the sprite's origin: for w=200 and h=60 it is
                // {-100, -30, 200, 60}.
                this.touchArea = new int[] { (-w/2), (-h/2), w, h };
                //code
                codeObject.align = 1;
                codeObject.text = "";
                codeObject.color = 0xFF000000;
                codeObject.size = dialogF(24.0f);
                codeObject.x = dialogI(0);
                codeObject.y = dialogI(-10);
                addChild(codeObject);
            }

            @Override
            public int getTouchPriority() {
                return 151;
            }

            @Override
            public void onSelectedChanged(boolean v) {
            }

            @Override
            public int[] getTouchArea() {
                return touchArea;
            }

            @Override
            public void onClick() {
                Platform.debugLog("code click");
                // The blocker is attached before the text input opens, and the result callback
                // closes it first, whatever the input turns out to be.
                InputBackBlockObject bbo = new InputBackBlockObject();
                ro.game.inputBlockerLayer.addChild(bbo);
                ro.inputTextDialog.show(ro, 6, codeObject.text, new InputTextDialog.InputTextResult()
                {

					@Override
					public void run(String inputText) {
	                    bbo.closeDialog();
	                    // Example: the input "ab12cd3" becomes "AB12CD3", and since its length of
	                    // 7 is over 6 it is cut to "AB12CD".
	                    String s = inputText.toUpperCase();
	                    if (s.length() > 6) {
	                        s = s.substring(0, 6);
	                    }
	                    codeObject.text = s;
	                    // An empty input still clears the shown text, because text is assigned
	                    // before this check, but nothing is sent.
	                    if (s.length() == 0) return;

	                    // The own-code check runs after upper-casing, so a lower-case version of
	                    // the user's own invite code is caught here as well.
	                    if (s.equals(ro.userData.getInviteCode())) {
	                        String title = ro.dataHolders.localizableStrings.getText("n63title");//error
	                        String content = ro.dataHolders.localizableStrings.getText("n63content");//self code error
	                        MessageDialog msg = new MessageDialog(title, content) {
	                            @Override
	                            public void onOk() {
	                            }
	                        };
	                        msg.show(ro);
	                        return;
	                    }

	                    HttpGetBase http = new HttpGetBase() {
	                        @Override
	                        public void onSuccess(final String data) {
	                            Platform.debugLog("success:" + data);
	                            // The reply is handled inside Platform.runGameThread, so the UI
	                            // objects are changed only from the game thread.
	                            Platform.runGameThread(ro, new Runnable() {

	                                @Override
	                                public void run() {
	                                    // isEnd is true once the dialog has been detached, for
	                                    // example after it was closed while the request was still
	                                    // running. In that case only the wait layer is hidden and
	                                    // no message appears.
	                                    if (isEnd) {
	                                        ro.game.waitLayer.isVisible = false;
	                                        Platform.debugLog("friend append - cancel");
	                                        return;
	                                    }
	                                    ro.game.waitLayer.isVisible = false;
	                                    // "SUCCESS" and "ok" both count as success, and case is
	                                    // ignored, so "Ok" or "success" match too.
	                                    if ("SUCCESS".equalsIgnoreCase(data) || "ok".equalsIgnoreCase(data)) {
	                                        Platform.debugLog("成功");
	                                        String title = ro.dataHolders.localizableStrings.getText("n61title");
	                                        String content = ro.dataHolders.localizableStrings.getText("n61content");
	                                        MessageDialog msg = new MessageDialog(title, content) {
	                                            @Override
	                                            public void onOk() {
	                                            }
	                                        };
	                                        msg.show(ro);
	                                    } else {
	                                        Platform.debugLog("error");
	                                        // These texts show for any reply that none of the
	                                        // checks below recognise. The reply strings checked
	                                        // are all different, so at most one check can replace
	                                        // them.
	                                        String title = "Error";
	                                        String content = "UnKnown Error";
	                                        // Both "no code error" and "no friend code error" lead
	                                        // to the same n62 message.
	                                        if ("no code error".equalsIgnoreCase(data)|| "no friend code error".equalsIgnoreCase(data)) {
	                                            title = ro.dataHolders.localizableStrings.getText("n62title");//error
	                                            content = ro.dataHolders.localizableStrings.getText("n62content");//no code error
	                                        }
	                                        if ("exist code error".equalsIgnoreCase(data)) {
	                                            title = ro.dataHolders.localizableStrings.getText("n64title");//error
	                                            content = ro.dataHolders.localizableStrings.getText("n64content");//exist code error
	                                        }
	                                        if ("self code error".equalsIgnoreCase(data)) {
	                                            title = ro.dataHolders.localizableStrings.getText("n63title");//error
	                                            content = ro.dataHolders.localizableStrings.getText("n63content");//self code error
	                                        }
	                                        //friend_number_over_50/receive_number_over_50
	                                        if ("friend_number_over_50".equalsIgnoreCase(data)) {
	                                            title = ro.dataHolders.localizableStrings.getText("n128title");
	                                            content = ro.dataHolders.localizableStrings.getText("n128content");
	                                        }
	                                        if ("receive_number_over_50".equalsIgnoreCase(data)) {
	                                            title = ro.dataHolders.localizableStrings.getText("n135title");
	                                            content = ro.dataHolders.localizableStrings.getText("n135content");
	                                        }

	                                        MessageDialog msg = new MessageDialog(title, content) {
	                                            @Override
	                                            public void onOk() {
	                                            }
	                                        };
	                                        msg.show(ro);
	                                    }
	                                }
	                            });
	                        }

	                        @Override
	                        public void onFailure(int errorCode) {
	                            Platform.debugLog("failure " + errorCode);
	                            Platform.runGameThread(ro, new Runnable() {

	                                @Override
	                                public void run() {
	                                    // The same cancel rule as in onSuccess: once the dialog
	                                    // has been detached, a failure only hides the wait layer.
	                                    if (isEnd) {
	                                        ro.game.waitLayer.isVisible = false;
	                                        Platform.debugLog("friend append - cancel");
	                                        return;
	                                    }
	                                    NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
	                                    dialog.show(ro);
	                                    ro.game.waitLayer.isVisible = false;
	                                }
	                            });
	                        }
	                    };
	                    // The URL is built from the user data and the trimmed, upper-cased code s,
	                    // not from the raw input.
	                    String url = Network.getFriendAddURL(ro.userData, s);
	                    http.connect(ro.contextHolder, url, false);
	                    // The wait layer is shown after connect is called, and it is hidden in
	                    // each success and failure path of the callbacks.
	                    ro.game.waitLayer.isVisible = true;
					}

                });
            }
        };
        addChild(code);
        {
            TextObject to = new TextObject();
            to.align = 0;
            to.color = 0xFF000000;
            to.text = ro.dataHolders.localizableStrings.getText("friend_text20");
            to.size = dialogF(20.0f);
            to.x = dialogI(-350);
            to.y = dialogI(0);
            to.width = dialogI(650);
            addChild(to);
        }
    }

    /**
     * Shared between the dialog and the code field's subclass; the field adds it as its child on
     * attach.
     */
    TextObject codeObject = new TextObject();
    /**
     * Set in onDetach and read by the HTTP callbacks to drop replies that arrive after the dialog
     * is gone.
     */
    private boolean isEnd = false;

    @Override
    public void onDetach()
    {
        super.onDetach();
        isEnd = true;
    }

    private void closeDialog()
    {
        // The dialog must sit directly inside a ModalLayer, or this cast fails. It is closed by
        // removing that layer from the layer's own parent.
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);
    }

    @Override
    public int onBack()
    {
        closeDialog();
        // The back key closes the dialog the same way the close button does, and 1 is returned to
        // the caller.
        return 1;
    }
}
