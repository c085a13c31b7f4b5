package com.ixrazo.fancywidget.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    private final Host host = new Host();

    @Test
    public void clockWidgetIsDrawnWithTheDate() throws Exception {
        int id = host.addWidget(FancyClock.class);
        host.sendUpdate(FancyClock.class, id);
        String today = new SimpleDateFormat("EEE, MMM d").format(new Date());
        assertTrue(host.run(() -> host.text(id, R.id.date).equals(today), 5000));
        assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.dots).getVisibility());
    }
}
