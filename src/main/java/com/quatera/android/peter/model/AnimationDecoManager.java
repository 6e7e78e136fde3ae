/*
 * Builds a map from each animated decoration's thumbnail name to its frame texture keys and a
 * playback speed. init walks every MarketSd of sd_type 4 or 5 and picks a frame list: a fixed
 * ladybug cycle, padded lists for 740 and 745, or a plain probe for everything else. It then
 * overrides the default speed for names it lists. Every list except ladybug is found by asking the
 * TextureManager for each key, so the textures must already be registered there before init runs.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.TextureManager;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.MarketSdHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * フレームアニメーションするデコレーション管理
 */
public class AnimationDecoManager {
    /**
     * Frame sequence and speed for one decoration; speed stays at 0.1 unless init overrides it by
     * name.
     */
    public static class AnimationDecoInfo {
        public String[] keys;
        public float speed = 0.1f;
    }

    /**
     * Filled in place by init and never cleared by it, so calling init again adds or replaces
     * entries instead of starting fresh.
     */
    public Map<String, AnimationDecoInfo> animationDecos = new HashMap<String, AnimationDecoInfo>();

    public void init(MarketSdHolder marketSdHolder, TextureManager textureManager) {
        Platform.debugLog("animation deco init");

        for (MarketSd msd : marketSdHolder.findAll().values()) {
            // Only sd_type 4 and 5 entries get animation info; every other entry is skipped.
            if(!(msd.sd_type == 4 || msd.sd_type == 5)) {
                continue;
            }

            AnimationDecoInfo info = new AnimationDecoInfo();
            // The ladybug list is fixed and is not checked against loaded textures; frames 6 and 7
            // alternate three times before the cycle runs back down to 1.
            if(msd.thmb_file.equals("ladybug")) {
                info.keys = new String[]{
                        "ladybug_1.png",
                        "ladybug_2.png",
                        "ladybug_3.png",
                        "ladybug_4.png",
                        "ladybug_5.png",
                        "ladybug_6.png",
                        "ladybug_7.png",
                        "ladybug_6.png",
                        "ladybug_7.png",
                        "ladybug_6.png",
                        "ladybug_7.png",
                        "ladybug_5.png",
                        "ladybug_4.png",
                        "ladybug_3.png",
                        "ladybug_2.png",
                        "ladybug_1.png",
                };
            }else if(msd.thmb_file.equals("740")) {
                // Starts with frame 1 repeated 29 times, then appends the full probed run twice;
                // with textures 740_1 to 740_4 the list has 29 + 4 + 4 = 37 entries.
                List<String> keys = new ArrayList<String>();
                for (int i = 1; i < 30; i++) {
                    String key = msd.thmb_file + "_" + 1 + ".png";
                    keys.add(key);
                }
                for(int i = 0; i < 2; i++) {
                    // Probes 1, 2, 3 and so on until findTexture returns null, so a gap in the
                    // numbering ends the run early.
                    for (int k = 1; ; k++) {
                        String key = msd.thmb_file + "_" + k + ".png";
                        Texture texture = textureManager.findTexture(key);
                        if (texture == null) {
                            break;
                        }
                        keys.add(key);
                    }
                }
                info.keys = keys.toArray(new String[0]);
            }else if(msd.thmb_file.equals("745")) {
                List<String> keys = new ArrayList<String>();
                // Remembers the last frame found so it can be held at the end of the sequence.
                String last_tex = null;
                for(int i = 0; i < 2; i++) {
                    for (int k = 1; ; k++) {
                        String key = msd.thmb_file + "_" + k + ".png";
                        Texture texture = textureManager.findTexture(key);
                        if (texture == null) {
                            break;
                        }
                        last_tex = key;
                        keys.add(key);
                    }
                }

                // If no 745_1 texture exists, the list stays empty and no hold is added; with
                // 745_1 to 745_3 the result is 1,2,3,1,2,3 followed by twelve more 3s, 18 entries
                // in all.
                if(last_tex != null) {
                    for(int i = 0; i < 12; i++) {
                        keys.add(last_tex);
                    }
                }

                info.keys = keys.toArray(new String[0]);
            }else {
                List<String> keys = new ArrayList<String>();
                // Default case: frames from thmb_file_1.png upward, stopping at the first missing
                // one; if _1 is missing, keys becomes an empty array, not null.
                for(int i = 1; ; i++) {
                    String key = msd.thmb_file + "_" + i + ".png";
                    Texture texture = textureManager.findTexture(key);
                    if(texture == null) {
                        break;
                    }
                    keys.add(key);
                }
                info.keys = keys.toArray(new String[0]);
            }
            // Overrides match the exact thmb_file string; any name not listed here keeps the 0.1
            // default.
            if(msd.thmb_file.equals("windmill")) {
                // windmill keeps the default speed
            } else if(msd.thmb_file.equals("jack")) {
                info.speed = 0.2f;
            }else if(msd.thmb_file.equals("pond2")) {
                info.speed = 0.25f;
            }else if(msd.thmb_file.equals("scarecrow")) {
                info.speed = 0.2f;
            }else if(msd.thmb_file.equals("ben")) {
                info.speed = 0.15f;
            }else if(msd.thmb_file.equals("bats")) {
                info.speed = 0.15f;
            }else if(msd.thmb_file.equals("722")) {
                info.speed = 0.5f;
            }else if(msd.thmb_file.equals("733")) {
                info.speed = 0.5f;
            }else if(msd.thmb_file.equals("738")) {
                info.speed = 0.125f;
            }else if(msd.thmb_file.equals("740")) {
                info.speed = 0.15f;
            }else if(msd.thmb_file.equals("744")) {
                info.speed = 0.4f;
            }else if(msd.thmb_file.equals("745")) {
                info.speed = 0.18f;
            }else if(msd.thmb_file.equals("779")) {
                info.speed = 0.25f;
            }else if(msd.thmb_file.equals("798")) {
                info.speed = 0.15f;
            }else if(msd.thmb_file.equals("917")) {
                info.speed = 0.25f;
            }else if(msd.thmb_file.equals("920")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("921")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("932")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("1133")) {
                info.speed = 0.2f;
            }else if(msd.thmb_file.equals("1138")) {
                info.speed = 0.25f;
            }else if(msd.thmb_file.equals("948")) {
                info.speed = 0.25f;
            }else if(msd.thmb_file.equals("949")) {
                info.speed = 0.2f;
            }else if(msd.thmb_file.equals("950")) {
                info.speed = 0.15f;
            }else if(msd.thmb_file.equals("951")) {
                info.speed = 0.2f;
            }else if(msd.thmb_file.equals("952")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("953")) {
                info.speed = 0.15f;
            }else if(msd.thmb_file.equals("980")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("981")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("982")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("983")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("984")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("1147")) {
                info.speed = 0.15f;
            }else if(msd.thmb_file.equals("1157")) {
                info.speed = 0.45f;
            }else if(msd.thmb_file.equals("3001")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("3002")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("3003")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("3004")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("3005")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("2058")) {
                info.speed = 0.3f;
            }else if(msd.thmb_file.equals("2081")) {
                info.speed = 0.2f;
            }
            // put replaces any earlier info under the same thmb_file, so when two MarketSd entries
            // share a name, only whichever is iterated last survives.
            animationDecos.put(msd.thmb_file, info);
        }

        // The count is the number of distinct thmb_file names, which can be lower than the number
        // of matching MarketSd entries.
        Platform.debugLog("animation deco - count=" + animationDecos.size());
    }
}
