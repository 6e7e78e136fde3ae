/*
 * Lets the caller's settings be edited and sent back: three on/off toggles, each shown as a pair
 * of radio buttons, and three numbers (level, coins, jewels), each shown as a seek bar, a text
 * label and step buttons. onCreate only looks up the views. Every time the activity resumes,
 * applyIntentState reloads all values from the launching intent, so any edits not yet returned are
 * replaced at that point. Bars, step buttons and refreshDisplay all write the same three int
 * fields, and the syncing flag keeps bar updates made from code from feeding back into those
 * fields. The OK button and the back key both end the activity through returnResult, which packs
 * the current state into the result intent.
 */
package com.quatera.android.peter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatera.android.peter.util.Logger;

public class DebugControlPanelActivity extends Activity
{
    /**
     * Current values edited by the panel; returnResult reads these fields rather than the bars or
     * labels, so they are the only source of the numbers sent back.
     */
    int level;
    int coins;
    int jewels;

    /**
     * Each toggle is a pair of radio buttons; returnResult reads only whether the "on" button of
     * each pair is checked.
     */
    RadioButton debugOnButton;
    RadioButton debugOffButton;
    RadioButton tutorialOnButton;
    RadioButton tutorialOffButton;
    RadioButton cropFillOnButton;
    RadioButton cropFillOffButton;

    /**
     * The level bar is offset by one from level, while the coin and jewel bars hold the value
     * directly.
     */
    SeekBar levelBar;
    SeekBar coinsBar;
    SeekBar jewelsBar;

    TextView levelNumber;
    TextView coinsNumber;
    TextView jewelsNumber;

    /**
     * Step buttons, each bound in applyIntentState to a fixed signed step.
     */
    Button levelSub1Button;
    Button levelSub10Button;
    Button levelAdd1Button;
    Button levelAdd10Button;

    Button coinSub1Button;
    Button coinSub100Button;
    Button coinSub1000Button;
    Button coinSub10000Button;
    Button coinAdd1Button;
    Button coinAdd100Button;
    Button coinAdd1000Button;
    Button coinAdd10000Button;

    Button jewelSub1Button;
    Button jewelSub10Button;
    Button jewelSub100Button;
    Button jewelAdd1Button;
    Button jewelAdd10Button;
    Button jewelAdd100Button;

    // false while the seek bars are updated from code, so their listeners ignore the change
    boolean syncing = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_debug_control_panel);

        // Only the views are found here; values and listeners are set in applyIntentState on each
        // resume, which relies on these fields already being filled.
        final Button okButton = (Button)this.findViewById(R.id.okButton);
        this.debugOnButton = (RadioButton)this.findViewById(R.id.debug_on);
        this.debugOffButton = (RadioButton)this.findViewById(R.id.debug_off);
        this.tutorialOnButton = (RadioButton)this.findViewById(R.id.tutorial_on);
        this.tutorialOffButton = (RadioButton)this.findViewById(R.id.tutorial_off);
        this.cropFillOnButton = (RadioButton)this.findViewById(R.id.cropfill_on);
        this.cropFillOffButton = (RadioButton)this.findViewById(R.id.cropfill_off);

        this.levelBar = (SeekBar)this.findViewById(R.id.level_bar);
        this.levelNumber = (TextView)this.findViewById(R.id.level_number);
        this.levelSub1Button = (Button)this.findViewById(R.id.lv_sub1);
        this.levelSub10Button = (Button)this.findViewById(R.id.lv_sub10);
        this.levelAdd1Button = (Button)this.findViewById(R.id.lv_add1);
        this.levelAdd10Button = (Button)this.findViewById(R.id.lv_add10);

        this.coinsBar = (SeekBar)this.findViewById(R.id.coins_bar);
        this.coinsNumber = (TextView)this.findViewById(R.id.coins_number);
        this.coinSub1Button = (Button)this.findViewById(R.id.coin_sub1);
        this.coinSub100Button = (Button)this.findViewById(R.id.coin_sub100);
        this.coinSub1000Button = (Button)this.findViewById(R.id.coin_sub1000);
        this.coinSub10000Button = (Button)this.findViewById(R.id.coin_sub10000);
        this.coinAdd1Button = (Button)this.findViewById(R.id.coin_add1);
        this.coinAdd100Button = (Button)this.findViewById(R.id.coin_add100);
        this.coinAdd1000Button = (Button)this.findViewById(R.id.coin_add1000);
        this.coinAdd10000Button = (Button)this.findViewById(R.id.coin_add10000);

        this.jewelsBar = (SeekBar)this.findViewById(R.id.jewels_bar);
        this.jewelsNumber = (TextView)this.findViewById(R.id.jewels_number);
        this.jewelSub1Button = (Button)this.findViewById(R.id.jewel_sub1);
        this.jewelSub10Button = (Button)this.findViewById(R.id.jewel_sub10);
        this.jewelSub100Button = (Button)this.findViewById(R.id.jewel_sub100);
        this.jewelAdd1Button = (Button)this.findViewById(R.id.jewel_add1);
        this.jewelAdd10Button = (Button)this.findViewById(R.id.jewel_add10);
        this.jewelAdd100Button = (Button)this.findViewById(R.id.jewel_add100);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                returnResult();
            }
        });
    }

    /**
     * Resets the whole panel from the launching intent's extras and installs the bar and
     * step-button listeners. Because it runs on every onResume, each call replaces the listeners
     * set by the previous call rather than adding more.
     */
    private void applyIntentState()
    {
        final Intent intent = this.getIntent();
        // A missing extra counts as false, so the "off" button of the pair is checked in that
        // case.
        final boolean isDebug = intent.getBooleanExtra("DEBUG_MODE", false);
        if (isDebug) {
            this.debugOnButton.setChecked(true);
        } else {
            this.debugOffButton.setChecked(true);
        }
        final boolean isTutorial = intent.getBooleanExtra("TUTORIAL", false);
        if (isTutorial) {
            this.tutorialOnButton.setChecked(true);
        } else {
            this.tutorialOffButton.setChecked(true);
        }
        final boolean isCropFill = intent.getBooleanExtra("CROPFILL", false);
        if (isCropFill) {
            this.cropFillOnButton.setChecked(true);
        } else {
            this.cropFillOffButton.setChecked(true);
        }
        Logger.log("init:" + isDebug + "," + isTutorial + "," + this.cropFillOnButton.isChecked());

        // Missing extras default to level 1 and zero coins and jewels. Values are not clamped
        // here, so a level above 50 from the intent is kept until a level step button is pressed.
        this.level = intent.getIntExtra("LEVEL", 1);
        this.coins = intent.getIntExtra("COINS", 0);
        this.jewels = intent.getIntExtra("JEWELS", 0);
        this.levelNumber.setText(Integer.toString(this.level));
        this.coinsNumber.setText(Integer.toString(this.coins));
        this.jewelsNumber.setText(Integer.toString(this.jewels));

        // The bar is zero-based while level starts at 1, so level 7 is progress 6. On later calls
        // the listeners from the previous call still receive the bars' changes; syncing stays off
        // until the jewels bar is set, so the fields keep the intent values rather than the
        // clamped ones.
        this.syncing = false;
        this.levelBar.setProgress(this.level - 1);
        this.levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
            {
                // Runs only while syncing is true, so only changes not made by this class's own
                // setProgress calls reach the fields; progress 0 becomes level 1, and progress 9
                // gives level 10.
                if (syncing) {
                    level = progress + 1;
                    levelNumber.setText(Integer.toString(level));
                }
            }
        });
        // Level steps of -10, -1, +1 and +10; bindLevelAdjust keeps the result within 1 to 50.
        this.bindLevelAdjust(levelSub1Button, -1);
        this.bindLevelAdjust(levelSub10Button, -10);
        this.bindLevelAdjust(levelAdd1Button, 1);
        this.bindLevelAdjust(levelAdd10Button, 10);

        this.coinsBar.setProgress(this.coins);
        this.coinsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
            {
                // Coins equal the bar position directly, with no offset.
                if (syncing) {
                    coins = progress;
                    coinsNumber.setText(Integer.toString(coins));
                }
            }
        });
        // Coin steps of up to 10000 in either direction; bindCoinAdjust only floors the result at
        // 0.
        this.bindCoinAdjust(coinSub1Button,-1);
        this.bindCoinAdjust(coinSub100Button,-100);
        this.bindCoinAdjust(coinSub1000Button,-1000);
        this.bindCoinAdjust(coinSub10000Button,-10000);
        this.bindCoinAdjust(coinAdd1Button, 1);
        this.bindCoinAdjust(coinAdd100Button, 100);
        this.bindCoinAdjust(coinAdd1000Button, 1000);
        this.bindCoinAdjust(coinAdd10000Button, 10000);

        this.jewelsBar.setProgress(this.jewels);
        this.syncing = true;
        this.jewelsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
            {
                if (syncing) {
                    jewels = progress;
                    jewelsNumber.setText(Integer.toString(jewels));
                }
            }
        });
        this.bindJewelAdjust(jewelSub1Button, -1);
        this.bindJewelAdjust(jewelSub10Button, -10);
        this.bindJewelAdjust(jewelSub100Button, -100);
        this.bindJewelAdjust(jewelAdd1Button, 1);
        this.bindJewelAdjust(jewelAdd10Button, 10);
        this.bindJewelAdjust(jewelAdd100Button, 100);
    }

    /**
     * The back key ends the panel the same way as OK, so the edited values are returned rather
     * than dropped; other keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnResult();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.log("DebugControlPanelActivity#onResume");
        this.applyIntentState();
    }

    /**
     * Builds the result intent from the checked "on" buttons and the three fields, using the same
     * extra keys that applyIntentState reads. It sets the intent with result code 3 and then
     * closes the activity.
     */
    final void returnResult()
    {
        Logger.log("go to main");
        final Intent intent = new Intent();
        intent.putExtra("DEBUG_MODE", this.debugOnButton.isChecked());
        intent.putExtra("TUTORIAL", this.tutorialOnButton.isChecked());
        intent.putExtra("CROPFILL", this.cropFillOnButton.isChecked());
        intent.putExtra("LEVEL", this.level);
        intent.putExtra("COINS", this.coins);
        intent.putExtra("JEWELS", this.jewels);
        intent.putExtra("a", "abc");
        Logger.log("response:" + this.debugOnButton.isChecked() + "," + this.tutorialOnButton.isChecked() + "," + this.cropFillOnButton.isChecked());
        this.setResult(3, intent);
        this.finish();
    }

    /**
     * Moves level by diff and clamps it to 1..50. For example, 45 + 10 gives 55, which is stored
     * as 50, and 5 - 10 gives -5, which is stored as 1.
     */
    private void bindLevelAdjust(final Button btn, final int diff)
    {
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                level += diff;
                if (level < 1) {
                    level = 1;
                }
                if (level > 50) {
                    level = 50;
                }
                // Pushes the new level to its label and bar; refreshDisplay also rewrites the coin
                // and jewel views from their fields.
                refreshDisplay();
            }
        });
    }

    /**
     * Adds diff to coins and floors the result at 0, with no upper limit. For example, 50 - 100
     * gives -50, which is stored as 0.
     */
    private void bindCoinAdjust(final Button btn, final int diff)
    {
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                coins += diff;
                if (coins < 0) {
                    coins = 0;
                }
                refreshDisplay();
            }
        });
    }

    /**
     * Same rule as the coin steps, applied to jewels; for example, 30 - 100 is stored as 0.
     */
    private void bindJewelAdjust(final Button btn, final int diff)
    {
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                jewels += diff;
                if (jewels < 0) {
                    jewels = 0;
                }
                refreshDisplay();
            }
        });
    }

    /**
     * Copies the three fields to the labels, then to the bars with syncing off so the bar
     * listeners don't rewrite the fields. SeekBar clamps progress to its range, so if a bar cannot
     * hold a value, the bar shows its clamped position while the field keeps the full value.
     */
    final void refreshDisplay()
    {
        this.levelNumber.setText(Integer.toString(this.level));
        this.coinsNumber.setText(Integer.toString(this.coins));
        this.jewelsNumber.setText(Integer.toString(this.jewels));
        this.syncing = false;
        this.levelBar.setProgress(this.level - 1);
        this.coinsBar.setProgress(this.coins);
        this.jewelsBar.setProgress(this.jewels);
        this.syncing = true;
    }
}
