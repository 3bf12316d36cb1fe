/*
 * Exercises the GHW framework under Robolectric: Configure's grouped settings, Commander's
 * handlers by name, and RequestHandler against the app's API and a local HttpServer. It also
 * covers DatabaseHandler on the ghw database, SQL and LDAP-style rendering of Criteria,
 * CriteriaCompo and CriteriaGroup, and a few views and the file handler. Request tests go through
 * run, which takes a fresh handler from Commander, collects every status the callback reports and
 * returns once End is among them; the tests then look for Finish. Database tests key their rows by
 * a nanoTime code and delete them at the end.
 */
package com.solritia.android.framework;

import static com.pridera.tw.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritia.android.framework.database.Criteria;
import com.solritia.android.framework.database.CriteriaCompo;
import com.solritia.android.framework.database.CriteriaGroup;
import com.solritia.android.framework.database.DatabaseChooser;
import com.solritia.android.framework.database.DatabaseHandler;
import com.solritia.android.framework.database.SqliteHelper;
import com.solritia.android.framework.dataobject.DataObject;
import com.solritia.android.framework.request.RequestCallback.RequestStatus;
import com.solritia.android.framework.request.RequestHandler;
import com.solritia.android.framework.request.RequestObject;
import com.solritia.android.framework.ui.GHWButton;
import com.solritia.android.framework.ui.GHWIndexPath;
import com.solritia.android.framework.ui.GHWListView;
import com.solritia.android.framework.ui.GHWRelativeLayout;
import com.solritia.android.framework.utility.GHWFileHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The framework's handlers, as Commander builds them from the shipped GHWConfig.ini and ghw.db, its criteria, views and files. */
@RunWith(RobolectricTestRunner.class)
public class GHWFrameworkTest {
    /**
     * Base URL of the app API; the GET and POST tests append the endpoint names.
     */
    private static final String API = "https://app.mall.example/appapi/";

    /** Groups are read from "key.<number>." settings only; a key that merely starts with the name is left out. */
    @Test(timeout = 10000)
    public void configureListsOnlyNumberedGroups() {
        // Group 0 of database has db set to ghw, while package has no numbered group and yields
        // null rather than an empty list.
        assertEquals("ghw", Configure.instance().getList("database").get(0).get("db"));
        assertNull(Configure.instance().getList("package"));
    }

    @Test
    public void commanderAnswersTheRequestAndTableHandlers() {
        // ghw.request yields a new RequestHandler on each lookup, while a ghw.db.<db>.<table> name
        // yields the same DatabaseHandler each time; the assertNotSame and assertSame pair pins
        // that difference.
        IGHWHandler request = Commander.instance().handlerWithName("ghw.request");
        assertTrue(request instanceof RequestHandler);
        assertNotSame(request, Commander.instance().handlerWithName("ghw.request"));
        IGHWHandler table = Commander.instance().handlerWithName("ghw.db.ghw.image_info");
        assertTrue(table instanceof DatabaseHandler);
        assertSame(table, Commander.instance().handlerWithName("ghw.db.ghw.image_info"));
    }

    /** Runs the request on a handler from Commander and returns it once End has come. */
    private static RequestHandler run(RequestObject object, List<RequestStatus> statuses) {
        // A fresh handler on each call, since Commander hands out a new one for this name, so runs
        // do not share response state.
        RequestHandler handler = (RequestHandler) Commander.instance().handlerWithName("ghw.request");
        // The callback only records the status and ignores the handler argument.
        handler.request(object, (h, status) -> statuses.add(status));
        // Waits for End rather than Finish so that failing requests also return; callers check for
        // Finish themselves.
        waitFor(() -> statuses.contains(RequestStatus.End));
        return handler;
    }

    @Test
    public void requestHandlerGetsAndPostsToTheServer() {
        List<RequestStatus> statuses = new ArrayList<>();
        RequestObject get = new RequestObject();
        get.setUrl(API + "GetBroadcast");
        get.addParameter("cardNumber", "8800000001");
        RequestHandler got = run(get, statuses);
        assertTrue(statuses.toString(), statuses.contains(RequestStatus.Finish));
        assertEquals(200, got.getResponseCode());
        assertTrue(got.getReceiveString().contains("點數到期提醒"));

        statuses.clear();
        RequestObject post = new RequestObject();
        post.setUrl(API + "restaurant");
        // POST with a category; the reply must hold a restaurant of that category and not
        // Trattoria, which shows the parameter filtered the list.
        post.setMethod(RequestObject.METHOD.POST);
        post.addParameter("category", "中式料理");
        RequestHandler posted = run(post, statuses);
        assertTrue(statuses.toString(), statuses.contains(RequestStatus.Finish));
        assertTrue(posted.getReceiveString().contains("鼎香小館"));
        assertFalse(posted.getReceiveString().contains("Trattoria"));
    }

    /** A response without a Content-Type header, and an error status without a body, finish with their code. */
    @Test
    public void bareResponsesFinish() throws Exception {
        // Bound to loopback on port 0, so the system picks a free port, which is read back below
        // for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/plain", exchange -> {
            // The length 2 matches the body "ok"; no Content-Type header is set.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            // Built from the bound address so that it matches whatever port was picked.
            String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            List<RequestStatus> statuses = new ArrayList<>();
            RequestObject plain = new RequestObject();
            plain.setUrl(base + "/plain");
            RequestHandler got = run(plain, statuses);
            assertTrue(statuses.toString(), statuses.contains(RequestStatus.Finish));
            assertEquals("ok", got.getReceiveString());

            statuses.clear();
            RequestObject missing = new RequestObject();
            missing.setUrl(base + "/missing");
            RequestHandler notFound = run(missing, statuses);
            assertTrue(statuses.toString(), statuses.contains(RequestStatus.Finish));
            assertEquals(404, notFound.getResponseCode());
        } finally {
            // Stopped in finally with no delay, so a failed assertion does not leave the server
            // running.
            server.stop(0);
        }
    }

    @Test
    public void databaseHandlerInsertsSelectsUpdatesAndDeletesRows() {
        DatabaseHandler table = (DatabaseHandler) Commander.instance().handlerWithName("ghw.db.ghw.image_info");
        // Unique for each run through nanoTime, so rows left by other runs never match byCode.
        String code = "T" + System.nanoTime();
        DataObject row = new DataObject();
        row.setVariable("code", code);
        row.setVariable("img", "https://app.mall.example/img/a.png");
        // The insert writes the new id back into row, since row's id is compared below without
        // being read from the table.
        assertTrue(table.insertByDataObject(row));

        Criteria byCode = new Criteria("code", code);
        ArrayList<DataObject> found = table.getDataByCriteria(byCode);
        assertEquals(1, found.size());
        assertEquals(row.getVariable("id"), found.get(0).getVariable("id"));

        found.get(0).setVariable("img", "https://app.mall.example/img/b.png");
        // Inserting the row read back from the table succeeds and changes img in place, unlike the
        // fresh object with a taken id in aRefusedInsertIsReportedAsFailed.
        assertTrue(table.insertByDataObject(found.get(0)));
        assertEquals("https://app.mall.example/img/b.png", table.getDataByPrimaryKey(row.getVariable("id")).getVariable("img"));
        HashMap<String, Object> fraction = new HashMap<>();
        fraction.put("img", 1.5);
        // A double is written to img and read back as the string 1.5.
        assertTrue(table.updateByHashMap(fraction, byCode));
        assertEquals("1.5", table.getDataByPrimaryKey(row.getVariable("id")).getVariable("img"));
        // IN takes its value as a ready-made list; "none" matches no row, so the count of 1 is the
        // test row alone.
        assertEquals(1, table.getCount(new Criteria("code", "(none, " + code + ")", "IN")));

        // Deletes by the row object's key; the count by code then drops to 0.
        assertTrue(table.deleteByDataObject(row));
        assertEquals(0, table.getCount(byCode));
    }

    /** A write the database refuses (a primary key already taken) is reported as failed, and the row stays. */
    @Test
    public void aRefusedInsertIsReportedAsFailed() {
        DatabaseHandler table = (DatabaseHandler) Commander.instance().handlerWithName("ghw.db.ghw.image_info");
        DataObject row = new DataObject();
        row.setVariable("code", "T" + System.nanoTime());
        // A fresh code, so only this row is involved; the insert gives it an id.
        assertTrue(table.insertByDataObject(row));
        DataObject twin = new DataObject();
        twin.setVariable("id", row.getVariable("id"));
        twin.setVariable("code", "twin");
        // It carries the same id as row, so the database refuses and the call returns false.
        assertFalse(table.insertByDataObject(twin));
        assertEquals(row.getVariable("code"), table.getDataByPrimaryKey(row.getVariable("id")).getVariable("code"));
        // Cleanup only; its result is not checked.
        table.deleteByDataObject(row);
    }

    /** A handler named to another table reads that table's column types, and a blob column comes back as bytes. */
    @Test
    public void aTableNamedAfterAnotherReadsItsOwnColumns() {
        Commander.instance(); // opens the ghw database, which the chooser then hands out by its name
        DataObject ghw = new DataObject();
        ghw.initVariable("db", "ghw");
        // The helper's handler field is the open SQLiteDatabase, so the test table is made in it
        // directly.
        SQLiteDatabase db = ((SqliteHelper) DatabaseChooser.instance().helperWithName(ghw)).handler;
        db.execSQL("DROP TABLE IF EXISTS blob_test");
        db.execSQL("CREATE TABLE blob_test (id INTEGER PRIMARY KEY, data BLOB)");
        // The byte array is bound as a BLOB argument.
        db.execSQL("INSERT INTO blob_test (data) VALUES (?)", new Object[]{new byte[]{1, 2, 3}});
        DatabaseHandler table = new DatabaseHandler(ghw);
        // The handler is pointed at image_info first and blob_test second; the blob coming back as
        // bytes shows that the second name's column types are the ones read.
        table.setTableName("image_info");
        table.setTableName("blob_test");
        // A null criteria selects every row, and blob_test holds one.
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) table.getDataByCriteria(null).get(0).getVariable("data"));
        db.execSQL("DROP TABLE blob_test");
    }

    /** A criterion with a blank value drops out of its compo and group together with its joiner. */
    @Test
    public void blankCriteriaTakeNoJoiner() {
        // With a null value this first criterion drops out, so the rendered compo starts at b with
        // no leading joiner.
        CriteriaCompo compo = new CriteriaCompo(new Criteria("a", null));
        compo.add(new Criteria("b", "2"));
        // A blank value drops out too and takes its OR with it, which leaves only b in the
        // brackets.
        compo.add(new Criteria("c", " "), "OR");
        assertEquals("( `b` = '2')", compo.render());
        CriteriaGroup group = new CriteriaGroup(compo);
        group.add(new CriteriaCompo(new Criteria("d", "")));
        // The group adds one more pair of brackets; the compo with an empty value adds nothing,
        // not even a joiner.
        assertEquals("( ( `b` = '2'))", group.render());
    }

    /** Compos and groups render as one closed filter each, the joiner first. */
    @Test
    public void criteriaRenderAsFilters() {
        CriteriaCompo compo = new CriteriaCompo(new Criteria("a", "1"));
        // The OR renders as a leading | over both children; in the group below, the compo added
        // without a joiner renders as &.
        compo.add(new Criteria("b", "2"), "OR");
        assertEquals("( | (a = 1) (b = 2) )", compo.renderLdap());
        CriteriaGroup group = new CriteriaGroup(compo);
        group.add(new CriteriaCompo(new Criteria("c", "3")));
        assertEquals("( & ( | (a = 1) (b = 2) ) (c = 3) )", group.renderLdap());
    }

    @Test
    public void aButtonBackgroundCanBeCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GHWButton button = new GHWButton(activity);
        // A null background must be accepted and read back as null.
        button.setBackground(null);
        assertNull(button.getBackground());
    }

    /** With a header view on top, a tap on the first row hands the delegate row 0. */
    @Test
    public void aListWithAHeaderReportsTheTappedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GHWListView list = new GHWListView(activity);
        list.dataSource = new GHWListView.DataSource() {
            // Zero sections with three rows; the test relies only on the row numbering.
            public int numberOfSectionsInListView(GHWListView.GHWBaseAdapter adapter) {
                return 0;
            }

            public int numberOfRowsInSection(GHWListView.GHWBaseAdapter adapter, int section) {
                return 3;
            }

            public View getItemView(GHWListView listView, View convertView, GHWIndexPath indexPath) {
                return new TextView(activity);
            }

            public View getSectionView(GHWListView listView, View convertView, int section) {
                return null;
            }
        };
        // The header takes list position 0, so position 1 is the first data row.
        list.addHeaderView(new TextView(activity));
        List<GHWIndexPath> taps = new ArrayList<>();
        list.delegate = (view, indexPath) -> taps.add(indexPath);
        // Position 1 must reach the delegate as row 0, once the header's place is taken off.
        list.performItemClick(null, 1, 0);
        assertEquals(0, taps.get(0).row);
    }

    @Test
    public void anImageStreamIsSavedBeforeItsFolderExists() {
        // Mounted external storage lets the handler write; its folder is not created beforehand.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = GHWFileHandler.saveImageByStream(new ByteArrayInputStream(new byte[]{1, 2, 3}));
        assertNotNull(name);
        // The returned name must resolve to a real file.
        assertTrue(new File(GHWFileHandler.getFilePathByName(name)).isFile());
    }

    /** A layout made in code, on a screen of three pixels to the dp, measures within the screen. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void aLayoutMadeInCodeFitsTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GHWRelativeLayout layout = new GHWRelativeLayout(activity);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.getMeasuredWidth() > 0);
        // The width must be positive and no greater than the display width in pixels.
        assertTrue(layout.getMeasuredWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void aWrappingLayoutTakesItsChildsWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GHWRelativeLayout layout = new GHWRelativeLayout(activity, null);
        TextView text = new TextView(activity);
        text.setText("GHW");
        layout.addView(text);
        FrameLayout frame = new FrameLayout(activity);
        // WRAP_CONTENT inside a FrameLayout, so the layout's width should equal its only child's
        // width.
        frame.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.getMeasuredWidth() > 0);
        assertEquals(text.getMeasuredWidth(), layout.getMeasuredWidth());
    }

    @Test
    public void aChildCentredVerticallyWithoutMarginsSitsInTheMiddle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GHWRelativeLayout layout = new GHWRelativeLayout(activity, null);
        View child = new View(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        // With CENTER_VERTICAL and no margins the child's top must be half the spare height; for
        // example, a layout 1000 high with the 100-high child gives a top of (1000 - 100) / 2 =
        // 450.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(child, params);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        // A top above 0 shows the layout came out taller than the 100-pixel child.
        assertTrue(child.getTop() > 0);
        assertEquals((layout.getHeight() - child.getHeight()) / 2, child.getTop());
    }
}
