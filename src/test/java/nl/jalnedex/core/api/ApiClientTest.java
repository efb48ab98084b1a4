/*
 * Calls the app's ApiClient against a local event server, started once for the class, and checks
 * the decoded answers. await turns a callback pair into a return value by pumping the main looper,
 * so each test reads as a plain sequence of calls. A random email per test instance makes every
 * signup a new account, so the tests do not share accounts.
 */
package nl.jalnedex.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.core.api.models.LoginModel;
import nl.jalnedex.core.api.models.StatistiekenVoorGebruikerModel;
import nl.jalnedex.mmt.MmtApplication;
import stubs.eventserver.EventServer;

/**
 * The app's own calls to the event server (its stand-in, started here) get real answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private final MmtApplication app = (MmtApplication) RuntimeEnvironment.getApplication();
	private final ApiClient client = new ApiClient(app);
	/**
	 * JUnit creates one instance per test method, so each test gets its own unused email.
	 */
	private final String email = "loper-" + UUID.randomUUID() + "@mail.example";

	@BeforeClass
	public static void startServer() {
		EventServer.ensureStarted();
	}

	/**
	 * Lets a lambda hand await's two callbacks to any ApiClient method.
	 */
	interface Call<T> {
		void send(TypedRunnable<T> onCompletion, TypedRunnable<Exception> onError);
	}

	/** Runs the main looper until the call's result arrives; fails on its error callback. */
	@SuppressWarnings("unchecked")
	static <T> T await(Call<T> call) throws InterruptedException {
		// outcome[0] holds the result and outcome[1] the status, which stays null while the call
		// is pending.
		final Object[] outcome = new Object[2];
		call.send(new TypedRunnable<T>() {
			@Override
			protected void runWithResult(T result) {
				outcome[0] = result;
				outcome[1] = "ok";
			}
		}, new TypedRunnable<Exception>() {
			@Override
			protected void runWithResult(Exception result) {
				outcome[1] = "error " + result;
			}
		});
		// Up to 1000 rounds of 10 ms, about 10 s, idling the looper each time so callbacks posted
		// to the main thread can run.
		for (int i = 0; i < 1000 && outcome[1] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// An error callback or a timeout leaves a status other than ok and fails here.
		assertEquals("ok", outcome[1]);
		return (T) outcome[0];
	}

	private LoginModel signUp() throws InterruptedException {
		return await((ok, error) -> client.Aanmelden(email, "geheim", "Lotte Loper", app.getDeviceGuid(), false, false, ok, error));
	}

	@Test
	public void anAccountSignedUpForLogsInAndAWrongPasswordGetsItsStatus() throws InterruptedException {
		LoginModel signedUp = signUp();
		assertTrue(signedUp.IsOk);

		LoginModel loggedIn = await((ok, error) -> client.Login(email, "geheim", ok, error));
		assertTrue(loggedIn.IsOk);
		// Signup and login must return the same account data.
		assertEquals(signedUp.UserGuid, loggedIn.UserGuid);
		assertEquals(signedUp.UserName, loggedIn.UserName);

		LoginModel refused = await((ok, error) -> client.Login(email, "verkeerd", ok, error));
		assertFalse(refused.IsOk);
		// A wrong password still reaches the success callback, because await asserts ok; the
		// refusal shows only in IsOk and Status.
		assertEquals(LoginModel.STATUS_INVALID_PASSWORD, refused.Status);
	}

	@Test
	public void aSavedRunShowsInTheStatistics() throws InterruptedException {
		// The saved run belongs to the new, empty account, which is why exactly one run is
		// expected below.
		app.setUserGuid(signUp().UserGuid);
		RunData run = app.getRunData();
		run.start();
		// The two points, the distance and the overwritten seconds give the uploaded run 2500 m
		// and 750 s.
		run.addDataPoint(new DataPoint(52.37, 4.89, 2, 5, 1, 0, 0));
		run.addDataPoint(new DataPoint(52.3925, 4.89, 3, 5, 750, 2500, 12));
		run.increaseDistance(2500);
		run.runningSecondsOverwrite = 750;
		TijdBackupManager backups = app.getBackupManager();

		// saveActivityOnline reports its outcome as a boolean instead of through callbacks.
		assertTrue(backups.saveActivityOnline(backups.toData()));

		StatistiekenVoorGebruikerModel statistics = await((ok, error) -> client.GetProfiel(ok, error));
		assertEquals(1, statistics.Tijden.size());
		StatistiekenVoorGebruikerModel.TijdSamenvatting saved = statistics.Tijden.get(0);
		assertEquals(2500, saved.AfstandInMeters);
		assertEquals(750, saved.TijdInSecondes);
		// 750 s is 12 min 30 s, formatted as 0:12:30.
		assertEquals("0:12:30", saved.Tijd);
	}
}
