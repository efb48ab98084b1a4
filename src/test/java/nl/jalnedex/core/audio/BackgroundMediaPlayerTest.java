/*
 * Drives BackgroundMediaPlayer's priority handling with Robolectric's shadow media players. Each
 * play call queues the same two-clip message at a given priority and then drains the main looper
 * so a message that may start does start. The create listener collects every player the shadow
 * makes, in order, so a test can read each player's state by index. Background tasks run inline
 * and every source reports one second, so a clip ends only when the test advances the looper
 * clock.
 */
package nl.jalnedex.core.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMediaPlayerTest {
	private BaseApplication app;
	/**
	 * Players in creation order: index 0 belongs to the first message that got a player, 1 to the
	 * next, and so on. A dropped message adds no entry.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// AsyncTasks run on the calling thread, so the background part of playInBackground is done
		// before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every combined clip plays for a second
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Runs for every MediaPlayer the shadow creates, so the size of players counts the
		// messages that got a player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		BackgroundMediaPlayer.resetState();
	}

	private void play(int priority) {
		BackgroundMediaPlayer.playInBackground(app, app, new String[]{"audiocoaching/paul/getal_1.mp3", "audiocoaching/paul/en.mp3"}, priority);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowMediaPlayer.State state(int player) {
		return shadowOf(players.get(player)).getState();
	}

	@Test
	public void higherPriorityInterruptsLowIsDroppedOthersWait() {
		play(AudioCoach.PRIORITY_NORMAL);
		assertEquals(ShadowMediaPlayer.State.STARTED, state(0));

		// A low-priority message that arrives while a normal one plays is dropped: no second
		// player is created.
		play(AudioCoach.PRIORITY_LOW);
		assertEquals(1, players.size());

		// A high-priority message ends the playing one at once (state END) and starts its own
		// player, index 1.
		play(AudioCoach.PRIORITY_HIGH);
		assertEquals(ShadowMediaPlayer.State.END, state(0));
		assertEquals(ShadowMediaPlayer.State.STARTED, state(1));

		// A normal message that arrives during the high one waits. There are still two players
		// until the clock moves 1100 ms, past the one-second clip. Then player 1 has ended and the
		// waiting message plays as player 2.
		play(AudioCoach.PRIORITY_NORMAL);
		assertEquals(2, players.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(ShadowMediaPlayer.State.END, state(1));
		assertEquals(ShadowMediaPlayer.State.STARTED, state(2));
	}
}
