/*
 * Clock, spawning and scoring for the mini game, driven each frame by the dialog's run. On each
 * playing tick it may pop a Tommy, a dummy and a feint into free holes on separate randomized
 * schedules. It also counts GAME_TIME down from the first playing tick and pushes time, score and
 * combo to the dialog. Targets write combo, maxCombo and score into this object and read
 * isGamePlaying and startSuspendingTime. onSuspend must come before onResume, because resume
 * shifts every deadline and each hole's targets by the paused duration.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;

import java.util.Date;
import java.util.Random;

public class MiniGame3Logic {
    private final Random random = new Random();
    private static final int TOMMY_BASE_INTERVAL = 920;
    private static final int DUMMY_BASE_INTERVAL = 760;
    private static final long FEINT_BASE_INTERVAL = 1200;
    static final int GAME_TIME = 30 * 1000;
    private static final int COIN_TIMES = 4;
    private final MiniGame3Dialog dialog;
    boolean isGamePlaying;
    private long nextTommyTime;
    private long nextDummyTime;
    private long nextFeintTime;
    int score = 0;
    int xp = 0;
    int coin = 0;
    int combo = 0;
    int maxCombo = combo;
    int popCount = 0;
    /**
     * Pop numbers at which Tommy appears in coin state 3. Each is 1 to 20, and values may repeat.
     */
    private final int[] coinCounts = new int[COIN_TIMES];
    long startSuspendingTime = 0;
    private long startTime = -1;

    public MiniGame3Logic(MiniGame3Dialog dialog) {
        this.dialog = dialog;
        for (int i = 0; i < COIN_TIMES; i++) {
            coinCounts[i] = random.nextInt(20) + 1;
        }
    }

    /**
     * xp is score / 150 rounded half up, e.g. 1000 gives 6.67 + 0.5 -> 7, and the same amount is
     * added to coin.
     */
    private void calcScore() {
        xp = (int) (score / 150f + 0.5f);
        coin += xp;
    }

    public void start() {
        RootObject ro = (RootObject) dialog.getRootObject();
        if (!dialog.isPractice) {
            dialog.td.time = new Date();
            ro.dataHolders.saveDataManager.requestSave();
        }
        ro.soundManager.playBGM("MinigameBGM.m4a");
        dialog.refreshTime(GAME_TIME);
        dialog.addChild(new MG3BeginText());

        final long now = System.currentTimeMillis();
        // First pops: Tommy at 1120, 2040 or 2960 ms, a dummy at 760, 1520 or 2280 ms, and a feint
        // at 1200 to 4800 ms in steps of 1200.
        nextTommyTime = (1 + random.nextInt(3)) * TOMMY_BASE_INTERVAL + now + 200;
        nextDummyTime = (1 + random.nextInt(3)) * DUMMY_BASE_INTERVAL + now;
        nextFeintTime = (1 + random.nextInt(4)) * FEINT_BASE_INTERVAL + now;
    }

    public void run() {
        long now = System.currentTimeMillis();
        if (isGamePlaying) {
            // The clock starts on the first playing tick, not in start(), so time before play
            // begins is not counted.
            if (startTime < 0) {
                startTime = now;
            }
            showTommy(now);
            showDummy(now);
            feint(now);

            long elapsed = now - startTime;
            int timeLeft = (int) (GAME_TIME - elapsed);
            if (timeLeft < 0) {
                isGamePlaying = false;
                timeUp();
            }
            dialog.refreshTime(timeLeft);
            dialog.refreshScore(score);
            dialog.refreshCombo(combo);
        }
    }

    // hole states: 0 = empty, 1 = Tommy, 2 = dummy, 3 = Tommy with coin, 4 = feinting Tommy
    private void showTommy(long now) {
        // Only state 1 is checked, and the deadline is tested after a free hole is found, so a
        // full board delays the pop.
        if(!exists(1)) {
            MG3Hole h = chooseAvailableHole();
            if (h != null) {
                if (now >= nextTommyTime) {
                    // The next gap is 920 to 1748 ms, e.g. a random value of 1 gives 11 * 920 / 10
                    // = 1012 ms.
                    nextTommyTime = now + (10 + random.nextInt(10)) * TOMMY_BASE_INTERVAL / 10;
                    popCount++;
                    for (int i = 0; i < COIN_TIMES; i++) {
                        // popCount counts every Tommy pop, and a match with any coinCounts entry
                        // makes this pop state 3 instead of 1.
                        if (popCount == coinCounts[i]) {
                            h.show(now, 3);
                            return;
                        }
                    }
                    h.show(now, 1);
                }
            }
        }
    }

    private void showDummy(long now) {
        if(!exists(2)) {
            MG3Hole h = chooseAvailableHole();
            if (h != null) {
                if (now >= nextDummyTime) {
                    // 760 to 1064 ms until the next dummy.
                    nextDummyTime = now + (10 + random.nextInt(5)) * DUMMY_BASE_INTERVAL / 10;
                    h.show(now, 2);
                }
            }
        }
    }

    private void feint(long now) {
        if(!exists(4)) {
            MG3Hole h = chooseAvailableHole();
            if (h != null) {
                if (now >= nextFeintTime) {
                    // The deadline advances whether or not a feint shows, so only about half of
                    // the slots produce one.
                    nextFeintTime = now + FEINT_BASE_INTERVAL * (10 + random.nextInt(5)) / 10;
                    if(!random.nextBoolean()) {
                        h.show(now, 4);
                    }
                }
            }
        }
    }

    private boolean exists(int type) {
        final int len = dialog.holes.length;
        for(int i=0; i<len; i++) {
            MG3Hole h = dialog.holes[i];
            if(h.state == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans circularly from a random hole for state 0, e.g. start 8 checks 8, 9, 0, ..., 7. It
     * returns null when every hole is busy.
     */
    private MG3Hole chooseAvailableHole() {
        final int len = dialog.holes.length;
        final int start = random.nextInt(len);
        MG3Hole h;
        for (int i = start; (h = dialog.holes[i]).state != 0; ) {
            i = (i + 1 == len) ? 0 : i + 1;
            if (i == start) {
                h = null;
                break;
            }
        }
        return h;
    }

    public void timeUp() {
        Platform.debugLog("time up minigame3");
        if (!dialog.isPractice) {
            calcScore();
        }
        RootObject ro = (RootObject) dialog.getRootObject();
        final MG3ResultDialog result = new MG3ResultDialog(dialog);
        ModalLayer modal = new ModalLayer(150, result);
        ro.game.dialogLayer.addChild(modal);
    }

    public void end() {
        RootObject ro = (RootObject) dialog.getRootObject();
        ro.soundManager.playBGM("FarmBGM.m4a");
    }

    public void onSuspend() {
        Platform.debugLog("on suspend minigame3");
        isGamePlaying = false;
        startSuspendingTime = System.currentTimeMillis();
    }

    public void onResume() {
        Platform.debugLog("on resume minigame3");
        isGamePlaying = true;
        final long now = System.currentTimeMillis();
        final long elapsed = now - startSuspendingTime;
        // A negative startTime means the clock never started and there is nothing to shift.
        if (startTime >= 0) {
            startTime += elapsed;
        }
        nextTommyTime += elapsed;
        nextDummyTime += elapsed;
        nextFeintTime += elapsed;
        final int len = dialog.holes.length;
        for (int i = 0; i < len; i++) {
            MG3Hole h = dialog.holes[i];
            h.tommy.onResume();
            h.coin.onResume();
            h.dummy.onResume();
        }
    }
}
