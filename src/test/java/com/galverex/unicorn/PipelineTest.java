package com.galverex.unicorn;

import android.content.Intent;

import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PipelineTest extends AppTest {

    @Test
    public void splashOpensMain() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1100);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
