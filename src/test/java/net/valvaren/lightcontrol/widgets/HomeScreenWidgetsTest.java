package net.valvaren.lightcontrol.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import bridge.BridgeStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcPresetEntry;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;
import net.valvaren.lightcontrol.widgets.groups.WidgetGroupsProvider;
import net.valvaren.lightcontrol.widgets.plusminus.WidgetOnOffPlusMinusProvider;
import net.valvaren.lightcontrol.widgets.presets.list.PresetsListProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * The home-screen widgets in Robolectric's widget host: a click's PendingIntent reaches the
 * provider, whose startService intent is handed to the service as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetsTest {

    /**
     * Namespace URI of the android: attributes in the provider-info XML; looking up initialLayout
     * or configure without it finds nothing, giving 0 and null.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * A JUnit rule, so each test method runs inside its own TestHost; the bridge and service the
     * tests use are started through it.
     */
    @Rule
    public TestHost host = new TestHost();

    /**
     * Robolectric's application for the running test; the package manager, resources and the
     * record of started services all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachProviderIsDeclaredWithItsInfoAndShowsItsLayout() throws Exception {
        Map<String, Integer> layouts = new HashMap<String, Integer>();
        Map<String, String> configures = new HashMap<String, String>();
        // Only receivers of this package that answer the widget-update broadcast are listed;
        // GET_META_DATA is needed, since without it activityInfo.metaData is not filled and the
        // getInt below would fail.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
            // The android.appwidget.provider meta-data holds the resource id of the provider-info
            // XML.
            XmlResourceParser info = app.getResources().getXml(
                    receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Advances past the document start to the root element; the loop has no body because
            // each next() call does the stepping.
            while (info.next() != XmlPullParser.START_TAG) {
            }
            assertEquals("appwidget-provider", info.getName());
            // initialLayout is read as a resource id (0 if absent), configure as the raw class
            // name (null if absent).
            layouts.put(receiver.activityInfo.name, info.getAttributeResourceValue(ANDROID, "initialLayout", 0));
            configures.put(receiver.activityInfo.name, info.getAttributeValue(ANDROID, "configure"));
        }
        // A provider missing from the manifest leaves null in the map, so its comparison fails;
        // the on/off provider's configure is not checked.
        assertEquals(Integer.valueOf(R.layout.widget_groups), layouts.get(WidgetGroupsProvider.class.getName()));
        assertEquals(Integer.valueOf(R.layout.widget_presets_list), layouts.get(PresetsListProvider.class.getName()));
        assertEquals(Integer.valueOf(R.layout.widget_on_off_minus_plus), layouts.get(WidgetOnOffPlusMinusProvider.class.getName()));
        assertEquals(WidgetConfigurationActivityBase.class.getName(), configures.get(WidgetGroupsProvider.class.getName()));
        assertEquals(WidgetConfigurationActivityBase.class.getName(), configures.get(PresetsListProvider.class.getName()));

        // Each addWidget call creates a new widget id; a non-null adapter shows that the
        // provider's update attached a remote collection to the list.
        ListView groups = addWidget(WidgetGroupsProvider.class, R.layout.widget_groups).findViewById(R.id.widget_groups_list_view);
        assertNotNull(groups.getAdapter());
        ListView presets = addWidget(PresetsListProvider.class, R.layout.widget_presets_list).findViewById(R.id.wpl_list_view);
        assertNotNull(presets.getAdapter());
        View onOff = addWidget(WidgetOnOffPlusMinusProvider.class, R.layout.widget_on_off_minus_plus)
                .findViewById(R.id.woomp_ll_indication_on_off);
        // The on/off indicator starts white; a background that is not a ColorDrawable fails here
        // with a ClassCastException.
        assertEquals(Color.WHITE, ((ColorDrawable) onOff.getBackground()).getColor());
    }

    @Test
    public void groupsWidgetListsTheSavedGroupsAndSwitchesTheirLights() throws Exception {
        final BridgeStandIn bridge = host.startBridge(80);
        LightControlService service = host.startPairedService(bridge);
        TestHost.addFirstGroup(service, bridge, "Upstairs", 2, 3);
        // Waits until groups.json contains the group's name, so the data is on disk before the
        // widget and its list are built.
        waitUntilSaved(service, "groups.json", "Upstairs");

        View widget = addWidget(WidgetGroupsProvider.class, R.layout.widget_groups);
        ListView list = widget.findViewById(R.id.widget_groups_list_view);
        // The list holds exactly the one saved group.
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Upstairs", ((TextView) row.findViewById(R.id.ritii_text)).getText().toString());

        // The row's second right-hand icon switches the group's lights on and the first switches
        // them off, as the waits after each click check.
        row.findViewById(R.id.ritii_right_icon_two).performClick();
        // Without this hand-over the click's broadcast stays queued on the main looper and the
        // service never gets the command.
        handToService(service);
        TestHost.waitUntil("the group's lights are on", () -> isOn(bridge, "2") && isOn(bridge, "3"));
        row.findViewById(R.id.ritii_right_icon_one).performClick();
        handToService(service);
        // Light 1 must still be on, showing the off click reached only lights 2 and 3 of the
        // group.
        TestHost.waitUntil("the group's lights are off", () -> !isOn(bridge, "2") && !isOn(bridge, "3") && isOn(bridge, "1"));
        // The all-off and all-on buttons act on every light, 1 to 3.
        widget.findViewById(R.id.widget_groups_button_all_off).performClick();
        handToService(service);
        TestHost.waitUntil("all lights are off", () -> !isOn(bridge, "1"));
        widget.findViewById(R.id.widget_groups_button_all_on).performClick();
        handToService(service);
        TestHost.waitUntil("all lights are on", () -> isOn(bridge, "1") && isOn(bridge, "2") && isOn(bridge, "3"));
    }

    @Test
    public void allOffSwitchesTheLightsOffThroughAFreshlyCreatedService() throws Exception {
        final BridgeStandIn bridge = host.startBridge(80);
        host.startPairedService(bridge); // leaves the pairing saved
        // Here the click is not handed to the running service: idling the looper only lets the
        // provider record its start intent.
        addWidget(WidgetGroupsProvider.class, R.layout.widget_groups).findViewById(R.id.widget_groups_button_all_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The recorded intent goes to host.startService instead of the service started above, so
        // the all-off has to work for a service started by that intent.
        host.startService(shadowOf(app).getNextStartedService());
        // Both light 1 and light 3 must go off.
        TestHost.waitUntil("all lights are off", () -> !isOn(bridge, "1") && !isOn(bridge, "3"));
    }

    @Test
    public void presetsWidgetListsTheSavedPresetsWithTheirIconsAndARowRunsItsPreset() throws Exception {
        final BridgeStandIn bridge = host.startBridge(80);
        LightControlService service = host.startPairedService(bridge);
        // A preset named Night with icon index 1 and a single entry; running it is expected to
        // switch light 1 off.
        LcPreset preset = new LcPreset();
        preset.setName("Night");
        preset.setIconIndex(1); // icon_colors
        preset.addEntry(new LcPresetEntry("system-mood-off", 1));
        service.addPreset(preset);
        waitUntilSaved(service, "presets.json", "Night");

        ListView list = addWidget(PresetsListProvider.class, R.layout.widget_presets_list).findViewById(R.id.wpl_list_view);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Night", ((TextView) row.findViewById(R.id.ritii_text)).getText().toString());
        // Icon index 1 must come out as R.drawable.icon_colors: the left icon's drawable has to
        // have been created from that resource.
        assertEquals(R.drawable.icon_colors, shadowOf(((ImageView) row.findViewById(R.id.ritii_left_icon)).getDrawable()).getCreatedFromResId());

        // Clicks the row as item 0 of the list; because of row()'s flag, its fill-in intent is
        // merged into the list's template, and that sends the broadcast handed over next.
        list.performItemClick(row, 0, 0);
        handToService(service);
        TestHost.waitUntil("the preset has turned light 1 off", () -> !isOn(bridge, "1"));
    }

    /** Adds the widget to the home screen, whose host applies its views inside an AppWidgetHostView. */
    private View addWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // Each update rebuilds the widget's views instead of reapplying onto the old ones, so the
        // returned view shows the provider's latest RemoteViews in full.
        manager.setAlwaysRecreateViewsDuringUpdate(true);
        // createWidget allocates a widget id for the provider with this layout and runs its
        // update; getViewFor gives the host view for that id.
        View widget = manager.getViewFor(manager.createWidget(provider, layout));
        // Measures and lays the widget out at 480 by 800 pixels; without a layout the ListView
        // creates no child rows, and row() would get null from getChildAt.
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 480, 800);
        return widget;
    }

    /**
     * A row of the widget's list as a home screen shows it: the row's views from the provider's
     * RemoteViewsService, marked as a collection's row (Robolectric's adapter leaves that out), so
     * that its fill-in intents go through the list's PendingIntent template.
     */
    @SuppressWarnings("unchecked")
    private View row(ListView list, int position) throws Exception {
        // The adapter's intent names the provider's RemoteViewsService class and carries the
        // extras the list was set up with.
        Intent adapter = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(adapter.getComponent().getClassName());
        // Builds and creates that service under Robolectric, then asks it for the factory for this
        // intent.
        RemoteViewsService.RemoteViewsFactory factory = ((RemoteViewsService) Robolectric.buildService(serviceClass, adapter)
                .create().get()).onGetViewFactory(adapter);
        // Called first, as the host does, so the factory has its data before rows are requested.
        factory.onDataSetChanged();
        RemoteViews views = factory.getViewAt(position);
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        // The row the laid-out list already made for this position; the factory's views are
        // reapplied onto it, so its clicks go through the list.
        View row = list.getChildAt(position);
        views.reapply(app, row);
        return row;
    }

    /** Delivers the click's broadcast, then hands the service the intent the provider started it with. */
    private void handToService(LightControlService service) {
        // Runs the queued broadcast, so the provider handles the click and starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next recorded start intent off Robolectric's list, so each call sees a new
        // one; null if the click started nothing.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the widget started the service", start);
        assertEquals(LightControlService.class.getName(), start.getComponent().getClassName());
        // Delivers the intent straight to the running instance, with no flags and start id 1.
        service.onStartCommand(start, 0, 1);
    }

    private static void waitUntilSaved(final LightControlService service, String fileName, final String content) throws Exception {
        // Polls until the file exists and its UTF-8 text contains the given string; a match
        // anywhere in the file is enough.
        final File file = new File(service.getFilesDir(), fileName);
        TestHost.waitUntil(fileName + " holds " + content, () -> file.exists()
                && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(content));
    }

    /**
     * Reads the on flag from the bridge's copy of the light's state.
     */
    private static boolean isOn(BridgeStandIn bridge, String light) throws Exception {
        return bridge.getLightState(light).getBoolean("on");
    }
}
