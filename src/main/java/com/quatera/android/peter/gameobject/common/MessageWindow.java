/*
 * Shows a background sprite with a message that appears a few characters at a time. setText resets
 * the shown-character count to 0, and each run call adds up to two more characters. Once the whole
 * text is shown, completeText sets showChar to -1 and isComplete to true. A caller can also call
 * completeText early to skip to the end.
 */
package com.quatera.android.peter.gameobject.common;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;

public class MessageWindow extends SpriteObject {
    private TextObject message = new TextObject();
    public boolean isComplete;
    private final boolean isTextureScale40Enabled;
    private final float scale;
    private int textWidth;
    private final int messageY;

    /**
     * isTextureScale40Enabled chooses between dialogF40 and dialogF for the background scale in
     * onAttach.
     */
    public MessageWindow(String bgkey, float scale, int textWidth, int messageY, boolean isTextureScale40Enabled) {
        this.key = bgkey;
        this.textWidth = textWidth;
        this.scale = scale;
        this.messageY = messageY;
        this.isTextureScale40Enabled = isTextureScale40Enabled;
    }

    public MessageWindow() {
        this("common_029.png", 2.0f, 500, -110, true);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        if (isTextureScale40Enabled) {
            scaleX = scaleY = dialogF40(scale);
        } else {
            scaleX = scaleY = dialogF(scale);
        }
        message.width = dialogI(textWidth);
        message.align = 0;

        message.size = dialogI(22);
        message.color = 0xff000000;
        // Setting x to minus half the width centres the text box. For example, 500 gives -250
        // before conversion.
        message.x = dialogI(-textWidth / 2);
        message.y = dialogI(messageY);
        addChild(message);
    }


    @Override
    public void run() {
        super.run();
        // A negative showChar means the message is finished, so run stops advancing it.
        // Non-negative values require text to be set.
        if (message.showChar >= 0) {
            if (message.showChar < message.text.length()) {
                // For example, a 5-character text goes 0 → 2 → 4 → 5. The next run sees 5 ==
                // length and completes the message.
                for (int i = 0; i < 2; i++) {
                    if (message.showChar < message.text.length()) {
                        message.showChar++;
                    }
                }
            } else {
                completeText();
                Platform.debugLog("message done");
            }
        }
    }

    public void setText(String text) {
        message.text = text;
        message.showChar = 0;
        isComplete = false;
    }

    public void completeText() {
        message.showChar = -1;
        isComplete = true;
    }

}
