package net.valvaren.lightcontrol.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import billing.StoreStandIn;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.billing.LightControlBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationActivityBaseTest {

    @Test
    public void staysLockedWhileTheStoreAnswersUnpaidAndAddsTheWidgetOncePaid() {
        // Opened with nothing marked owned, so the store answers unpaid.
        WidgetConfigurationActivityBase locked = open(42);
        assertFalse(locked.findViewById(R.id.wmca_button_add_widget).isEnabled());
        TextView result = locked.findViewById(R.id.wmca_result_text);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertTrue(result.getText().toString().contains("locked"));

        // Marks the widgets item owned for every store instance; the finally block clears it
        // again, since the set is static and would carry over into later tests.
        StoreStandIn.setOwnedForTest(LightControlBilling.SKU_WIDGETS, true);
        try {
            WidgetConfigurationActivityBase paid = open(42);
            paid.findViewById(R.id.wmca_button_add_widget).performClick();
            assertTrue(paid.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
            // The result must carry back the same widget id, 42; 0 would mean the extra is
            // missing.
            assertEquals(42, shadowOf(paid).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        } finally {
            StoreStandIn.setOwnedForTest(LightControlBilling.SKU_WIDGETS, false);
        }
    }

    /** The screen as the home screen opens it for a widget being added, once the store has answered. */
    private static WidgetConfigurationActivityBase open(int widgetId) {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetConfigurationActivityBase screen = Robolectric.buildActivity(WidgetConfigurationActivityBase.class, configure).setup().get();
        // The store posts its setup answer to the main looper, so idling is needed before the
        // screen shows paid or unpaid.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
