/*
 * Checks the analytics events the app records as a user pauses and resumes it and opens the about,
 * hero, item and settings screens. The event count is taken only after the hero grid has loaded,
 * so startup events are left out. The assertion then compares just the events added afterwards, in
 * order, by their string form.
 */
package llc.imposterstudios.dota2reference;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import llc.imposterstudios.dota2reference.Objects.Item;

import static org.junit.Assert.assertEquals;

public class AnalyticsTest extends AppTestCase {

    /** Taps a drawer entry and returns the view its screen shows under viewId. */
    static View open(final MainActivityNav activity, int drawerItem, final int viewId) {
        drawer(activity, drawerItem);
        // The screen's fragment may not be laid out yet right after the tap, so the main looper
        // runs until the view exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(viewId) != null;
            }
        });
        return activity.findViewById(viewId);
    }

    @Test
    public void sessionPauseResumeAndViewEventsAreRecorded() {
        ActivityController<MainActivityNav> app = start();
        MainActivityNav activity = app.get();
        heroGrid(activity);
        int before = Dota2Heroes.analytics.getEventClient().getRecordedEvents().size();

        app.pause().resume();
        open(activity, R.id.drawer_item_about, R.id.about_version);
        // The hero screen is opened directly by id, and the expected Name=Invoker relies on the
        // sample data having Invoker at index 1.
        Robolectric.buildActivity(HeroViewActivity.class, new Intent().putExtra("id", Dota2Heroes.heroes.get(1).id)).setup();
        Item item = Dota2Heroes.items.get(0);
        Robolectric.buildActivity(ItemViewActivity.class, new Intent().putExtra("id", item.id)).setup();
        open(activity, R.id.drawer_item_settings, R.id.settings_delete_btn).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm button posted, so the delete event is recorded before the events
        // are read.
        idle();

        List<?> events = Dota2Heroes.analytics.getEventClient().getRecordedEvents();
        assertEquals("[_session.pause attributes={} metrics={}, _session.resume attributes={} metrics={}, "
                + "OpenAboutView attributes={} metrics={}, HeroView attributes={Name=Invoker} metrics={}, "
                + "ItemView attributes={Name=" + item.name + "} metrics={}, SettingsView attributes={Action=Delete Content} metrics={}]",
                events.subList(before, events.size()).toString());
    }
}
