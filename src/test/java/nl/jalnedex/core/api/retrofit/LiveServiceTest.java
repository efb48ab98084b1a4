/*
 * Exercises the Retrofit LiveService built by RetrofitApiClient against the local event server,
 * using the event id from the app's config resource. await adapts Retrofit's Callback the same way
 * ApiClientTest does, pumping the main looper until success or failure. A second test calls
 * CacheHttpClient directly with a request that asks for caching on a path the server does not
 * serve.
 */
package nl.jalnedex.core.api.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.jalnedex.core.api.models.Event.EventParticipantModel;
import nl.jalnedex.core.api.models.live.ParticipantPositionModel;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import stubs.eventserver.EventServer;

/**
 * The live-tracking calls reach the event server (its stand-in, started here), the POST without a
 * body included.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveServiceTest {
	private final MmtApplication app = (MmtApplication) RuntimeEnvironment.getApplication();
	private final LiveService live = RetrofitApiClient.getLiveService(app);
	private final int eventId = app.getResources().getInteger(R.integer.config_event_id);

	@BeforeClass
	public static void startServer() {
		EventServer.ensureStarted();
	}

	interface Call<T> {
		void send(Callback<T> callback);
	}

	/**
	 * Up to 1000 rounds of 10 ms; a failure callback or a timeout fails the status check.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T await(Call<T> call) throws InterruptedException {
		final Object[] outcome = new Object[2];
		call.send(new Callback<T>() {
			@Override
			public void success(T result, Response response) {
				outcome[0] = result;
				outcome[1] = "ok";
			}

			@Override
			public void failure(RetrofitError error) {
				outcome[1] = "error " + error;
			}
		});
		for (int i = 0; i < 1000 && outcome[1] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("ok", outcome[1]);
		return (T) outcome[0];
	}

	@Test
	public void aParticipantFoundBySearchHasAnEstimatedPosition() throws InterruptedException {
		// The search on a full name must match exactly one participant.
		EventParticipantModel found = await(callback -> live.FindParticipants(eventId, "alice sample", callback));
		assertEquals(1, found.Participants.size());
		EventParticipantModel.EventParticipantSummary alice = found.Participants.get(0);
		assertEquals("Alice", alice.GivenName);

		// The chip code from the search is the key for the position call.
		ParticipantPositionModel position = await(callback -> live.GetParticipantPosition(eventId, alice.ChipCode, callback));
		assertTrue(position.ParticipantFound);
		assertEquals(alice.ChipCode, position.ChipCode);
		assertTrue(position.Splits.size() > 0);
	}

	/** A call that asks to be cached, answered with an error: the next call is not a cached success. */
	@Test
	public void anErrorAnswerIsNotServedFromTheCacheAsSuccess() throws IOException {
		// The Cache-Control max-age header asks the client to keep the answer for 900 s.
		Request request = new Request("GET", "https://" + app.getString(R.string.api_host) + "/event/nosuchcall/" + eventId,
				Collections.singletonList(new Header("Cache-Control", "max-age=900")), null);
		CacheHttpClient client = new CacheHttpClient(app);
		assertEquals(404, client.execute(request).getStatus());
		// The second call must get the 404 again, not a cached success.
		assertEquals(404, client.execute(request).getStatus());
	}
}
