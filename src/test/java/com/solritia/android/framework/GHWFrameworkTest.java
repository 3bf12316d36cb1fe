package com.solritia.android.framework;

import static com.pridera.tw.TestSupport.waitFor;
import static org.junit.Assert.*;

import com.solritia.android.framework.database.Criteria;
import com.solritia.android.framework.database.DatabaseHandler;
import com.solritia.android.framework.dataobject.DataObject;
import com.solritia.android.framework.request.RequestCallback.RequestStatus;
import com.solritia.android.framework.request.RequestHandler;
import com.solritia.android.framework.request.RequestObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The framework's handlers, as Commander builds them from the shipped GHWConfig.ini and ghw.db. */
@RunWith(RobolectricTestRunner.class)
public class GHWFrameworkTest {
    private static final String API = "https://app.mall.example/appapi/";

    @Test
    public void commanderAnswersTheRequestAndTableHandlers() {
        IGHWHandler request = Commander.instance().handlerWithName("ghw.request");
        assertTrue(request instanceof RequestHandler);
        assertNotSame(request, Commander.instance().handlerWithName("ghw.request"));
        IGHWHandler table = Commander.instance().handlerWithName("ghw.db.ghw.image_info");
        assertTrue(table instanceof DatabaseHandler);
        assertSame(table, Commander.instance().handlerWithName("ghw.db.ghw.image_info"));
    }

    /** Runs the request on a handler from Commander and returns it once End has come. */
    private static RequestHandler run(RequestObject object, List<RequestStatus> statuses) {
        RequestHandler handler = (RequestHandler) Commander.instance().handlerWithName("ghw.request");
        handler.request(object, (h, status) -> statuses.add(status));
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
        post.setMethod(RequestObject.METHOD.POST);
        post.addParameter("category", "中式料理");
        RequestHandler posted = run(post, statuses);
        assertTrue(statuses.toString(), statuses.contains(RequestStatus.Finish));
        assertTrue(posted.getReceiveString().contains("鼎香小館"));
        assertFalse(posted.getReceiveString().contains("Trattoria"));
    }

    @Test
    public void databaseHandlerInsertsSelectsUpdatesAndDeletesRows() {
        DatabaseHandler table = (DatabaseHandler) Commander.instance().handlerWithName("ghw.db.ghw.image_info");
        String code = "T" + System.nanoTime();
        DataObject row = new DataObject();
        row.setVariable("code", code);
        row.setVariable("img", "https://app.mall.example/img/a.png");
        assertTrue(table.insertByDataObject(row));

        Criteria byCode = new Criteria("code", code);
        ArrayList<DataObject> found = table.getDataByCriteria(byCode);
        assertEquals(1, found.size());
        assertEquals(row.getVariable("id"), found.get(0).getVariable("id"));

        found.get(0).setVariable("img", "https://app.mall.example/img/b.png");
        assertTrue(table.insertByDataObject(found.get(0)));
        assertEquals("https://app.mall.example/img/b.png", table.getDataByPrivateKey(row.getVariable("id")).getVariable("img"));

        assertTrue(table.deleteByDataObject(row));
        assertEquals(0, table.getCount(byCode));
    }

    /** A write the database refuses (a primary key already taken) is reported as failed, and the row stays. */
    @Test
    public void aRefusedInsertIsReportedAsFailed() {
        DatabaseHandler table = (DatabaseHandler) Commander.instance().handlerWithName("ghw.db.ghw.image_info");
        DataObject row = new DataObject();
        row.setVariable("code", "T" + System.nanoTime());
        assertTrue(table.insertByDataObject(row));
        DataObject twin = new DataObject();
        twin.setVariable("id", row.getVariable("id"));
        twin.setVariable("code", "twin");
        assertFalse(table.insertByDataObject(twin));
        assertEquals(row.getVariable("code"), table.getDataByPrivateKey(row.getVariable("id")).getVariable("code"));
        table.deleteByDataObject(row);
    }
}
