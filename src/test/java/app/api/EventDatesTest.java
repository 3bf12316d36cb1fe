/*
 * Robolectric tests that check the date text the two list requests produce. The notice list is
 * fetched through MetroApiRequest.getEventList, while the event list request is fed a hand-built
 * OkHttp response. Each request reports to a Listener that stores either the parsed data or the
 * error code in an AtomicReference, which the test then reads.
 */
package app.api;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.callback2.Listener;
import app.event.EventItem;
import app.event.MessageItem;
import app.network.MetroApiRequest;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Event and notice dates (ISO-8601 from the server) read through joda-time's DateTime. */
@RunWith(RobolectricTestRunner.class)
public class EventDatesTest {

    /**
     * Both outcomes set the result, so waitFor also ends on an error; in that case the result is a
     * code, and the cast to List then fails the test.
     */
    private static Listener into(AtomicReference<Object> result) {
        return new Listener() {
            public void onSuccess(Object data) {
                result.set(data);
            }

            public void onError(Payload payload, Object data) {
                result.set(payload.code);
            }
        };
    }

    @Test
    public void noticesFromTheServerAreDatedByYearMonthDay() {
        AtomicReference<Object> result = new AtomicReference<>();
        MetroApiRequest.getEventList(context(), new NoticeListRequest(context(), into(result)), "msg").start();
        // The request is started and then awaited until the listener has stored something.
        waitFor(() -> result.get() != null);
        List<MessageItem> notices = (List<MessageItem>) result.get();
        // The first two notices are expected to carry their dates as year-month-day text in their
        // titles.
        assertEquals("2026-12-10", notices.get(0).title);
        assertEquals("2026-12-05", notices.get(1).title);
    }

    /** No screen selects EventListRequest and no server path sends its list; it reads a list of its own shape. */
    @Test
    public void eventsAreDatedByMonthAndDay() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        String body = "[{\"id\":\"E01\",\"list_image\":\"https://app.mall.example/img/event-concert.png\","
                + "\"activeTime\":\"2026-12-01T09:00:00+08:00\",\"inactiveTime\":\"2026-12-25T09:00:00+08:00\"}]";
        Response response = new Response.Builder().request(new Request.Builder().url("https://app.mall.example/appapi/activity").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        // onResponse is called directly with a null first argument, so only the built response is
        // parsed and no network is used.
        new EventListRequest(context(), into(result)).onResponse(null, response);
        EventItem event = ((List<EventItem>) result.get()).get(0);
        // "2026-12-01T09:00:00+08:00" is expected to become "12/1": month and day with no leading
        // zero.
        assertEquals("12/1", event.activeTime);
        assertEquals("12/25", event.inactiveTime);
    }
}
