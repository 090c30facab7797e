package uk.co.calvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    @Test
    public void launcherWithoutScheduleOpensSetup() {
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class).setup().get();
        Intent next = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next).setup().get();
        setup.finish();
    }
}
