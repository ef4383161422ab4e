/*
 * The first test logs a visit and sends a coupon code through MyApplication, then checks the JSON
 * bodies the stub server received on the "app_log" and "coupon" endpoints. The second test builds
 * the visit-log API call against an address where nothing listens. It counts each request through
 * an OkHttp interceptor and checks that CallbackWithRetry calls onFailedAfterRetry after four
 * attempts.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;

import activities.CallbackWithRetry;
import activities.MyApplication;
import activities.RetroClient;

import com.google.gson.JsonObject;

import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import stubserver.StubServer;

public class VisitLogAndMessagesTest extends AppTestBase {

    @Test
    public void visitLogAndMessages_reachTheBackend() throws Exception {
        signIn();
        // GregorianCalendar months start at 0, so 0 is January. The expected string shows hour,
        // minute and second without zero padding ("9:7:3"), and the page text gets the "cafinal: "
        // prefix.
        MyApplication.log_visit(app(), "Visited feedback page", new GregorianCalendar(2024, 0, 5, 9, 7, 3).getTime());
        MyApplication.send_communications(app(), "APP7");
        // Both sends run on their own, so the test waits for both endpoints in a single condition.
        waitFor(() -> StubServer.received("app_log").size() == 1 && StubServer.received("coupon").size() == 1);
        assertEquals("{\"email\":\"" + EMAIL + "\",\"visited_page\":\"cafinal: Visited feedback page\",\"visited_at\":\"2024-01-05 9:7:3\"}",
                StubServer.received("app_log").get(0));
        assertEquals("{\"email\":\"" + EMAIL + "\",\"cc\":\"APP7\"}", StubServer.received("coupon").get(0));
    }

    @Test
    public void visitLog_failedCallIsRetriedThreeTimesThenGivesUp() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        AtomicReference<Throwable> gaveUp = new AtomicReference<>();
        // The interceptor runs each time a request goes through this client, so retries are
        // counted as well as the first try.
        OkHttpClient counting = new OkHttpClient.Builder()
                .addInterceptor(chain -> { attempts.incrementAndGet(); return chain.proceed(chain.request()); }).build();
        // the visit log's own API, on a port where nothing listens
        Call<JsonObject> call = new Retrofit.Builder().baseUrl("https://127.0.0.1:1/").client(counting)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(RetroClient.ApiService.class).logVisit(EMAIL, "cafinal: x", "2024-01-05 9:7:3");
        call.enqueue(new CallbackWithRetry<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> c, Response<JsonObject> r) {
            }

            @Override
            public void onFailedAfterRetry(Throwable t) {
                gaveUp.set(t);
            }
        });
        waitFor(() -> gaveUp.get() != null);
        // Four attempts: the first call plus three retries.
        assertEquals(4, attempts.get());
    }
}
