package com.quatera.android.peter;

import static org.junit.Assert.assertEquals;
import android.os.Build;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class SmokeTmpTest {
    @Test
    public void sdk() throws Exception {
        assertEquals(35, Build.VERSION.SDK_INT);
        DebugControlPanelActivity a = Robolectric.buildActivity(DebugControlPanelActivity.class).setup().get();
        System.out.println("ok " + a.findViewById(R.id.okButton));
    }
}
