/*
 * Runs MusicService with the platform media session service replaced by SessionShim, a proxy that
 * keeps session state and forwards controller calls to the session's callback. setUp queues four
 * items from sections 20, 21 and 22, each backed by a 60-second media whose preparation takes 500
 * ms. Tests play through the controller or by sending the notification's action intents. They then
 * read notification 103 after advancing main looper time.
 */
package com.obvizo.v2.core.common.music;

import static android.app.Notification.*;
import static android.os.Looper.getMainLooper;
import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.media.MediaMetadata;
import android.media.session.*;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;

/** The service as the host starts it, driven like the system's media controls and notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicServiceTest.RealController.class)
public class MusicServiceTest {
    private MusicService mService;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mControls;

    @Before
    public void setUp() {
        // The shim must be in place before create(), because the session token exists once the
        // service is created.
        var service = Robolectric.buildService(MusicService.class);
        // Replaces the manager's binder field so that session calls reach the shim.
        ReflectionHelpers.setField(service.get().getSystemService(MediaSessionManager.class), "mService",
                new SessionShim().proxy(ISessionManager.class));
        mService = service.create().get();
        // The controller connects through the session token, so its calls go through the shim's
        // ISessionController proxy.
        mController = new MediaControllerCompat(mService, mService.getSessionToken());
        mControls = mController.getTransportControls();
        // Sections 20: podcast, 21: live without buffer when stopped, 22: podcast without player
        for (String item : new String[]{"a20", "b20", "c21", "d22"}) {
            // For "c21" the id is "c" and the section id is "21".
            String id = item.substring(0, 1), uri = "https://media.test/" + id;
            // Each uri is registered as 60000 ms long with a 500 ms preparation delay, which is
            // why the tests idle 500 ms before expecting playback.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 500));
            Bundle extras = new Bundle();
            extras.putString("__SECTION_ID__", item.substring(1));
            extras.putString("__PLAYLIST_ID__", "list" + item.substring(1));
            extras.putString("__UNFORMATTED_ID__", "item-" + id);
            // Queued through the controller, so the item reaches the service only through the
            // shim's forwarding to the session callback.
            mController.addQueueItem(new MediaDescriptionCompat.Builder().setMediaId(id).setMediaUri(Uri.parse(uri))
                    .setTitle("Title " + id).setSubtitle("Sub " + id).setExtras(extras).build());
        }
    }

    /**
     * Advances main looper time by ms, then returns the notification posted with id 103, or null
     * when none is showing.
     */
    private Notification after(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        return shadowOf(mService.getSystemService(NotificationManager.class)).getNotification(103);
    }

    private Notification press(String label) throws Exception {
        // after(0) runs pending work first so the actions are current, and an unknown label sends
        // nothing.
        for (Action action : after(0).actions) {
            if (action.title.equals(label)) {
                action.actionIntent.send();
            }
        }
        // Half a second lets the service handle the intent and any new item finish preparing.
        return after(500);
    }

    /**
     * compact is the single index shown in compact view, and actions must match the action titles
     * in order.
     */
    private static void assertShows(Notification n, String id, int compact, String... actions) {
        assertEquals("Title " + id, n.extras.getCharSequence(EXTRA_TITLE).toString());
        assertEquals("Sub " + id, n.extras.getCharSequence(EXTRA_TEXT).toString());
        assertArrayEquals(new int[]{compact}, n.extras.getIntArray(EXTRA_COMPACT_ACTIONS));
        assertEquals(List.of(actions), Arrays.stream(n.actions).map(a -> a.title.toString()).toList());
    }

    /**
     * Fails unless the session is playing, then returns the media id of the current metadata.
     */
    private String playing() {
        assertEquals(STATE_PLAYING, mController.getPlaybackState().getState());
        return mController.getMetadata().getDescription().getMediaId();
    }

    @Test
    public void notificationShowsTheItemAsItsSectionWants() {
        mControls.playFromMediaId("a", null);
        // Right after play, notification 103 exists but carries no title yet; the item's details
        // show 500 ms later.
        assertNull("placeholder", after(0).extras.getCharSequence(EXTRA_TITLE));
        Notification n = after(500);
        // Item a is first in the queue, so there is no Previous and Pause sits at index 0.
        assertShows(n, "a", 0, "Pause", "Next");
        assertTrue(n.extras.getBoolean(EXTRA_SHOW_CHRONOMETER));
        var tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashscreenActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification reopens SplashscreenActivity with a deep link that names the
        // item by its unformatted id.
        assertEquals("obvizo://#!section=a&item=item-a", tap.getDataString());
        mControls.skipToNext();
        assertShows(after(500), "b", 1, "Previous", "Pause", "Next");
        mControls.skipToNext();
        n = after(500);
        assertShows(n, "c", 1, "Previous", "Pause", "Next");
        // Item c belongs to live section 21, so the middle action shows the stop icon and no
        // chronometer runs.
        assertEquals(R.drawable.ic_stop_white_24dp, n.actions[1].getIcon().getResId());
        assertFalse(n.extras.getBoolean(EXTRA_SHOW_CHRONOMETER));
        mControls.skipToNext();
        // Section 22 disables the notification player, so no notification is posted for d.
        assertNull(after(500));
        assertEquals("d", playing());
    }

    @Test
    public void notificationButtonsDrivePlayback() throws Exception {
        mControls.playFromMediaId("a", null);
        after(500);
        // Pausing swaps Pause for Play in the same compact slot.
        assertShows(press("Pause"), "a", 0, "Play", "Next");
        assertEquals(STATE_PAUSED, mController.getPlaybackState().getState());
        press("Play");
        assertEquals("a", playing());
        press("Next");
        assertEquals("b", playing());
        press("Previous");
        assertEquals("a", playing());
        mControls.playFromMediaId("c", null);
        after(500);
        // Live stop: ACTION_RESET drops the player's buffer
        assertShows(press("Pause"), "c", 1, "Previous", "Play", "Next");
        assertEquals(PLAYBACK_POSITION_UNKNOWN, mController.getPlaybackState().getPosition());
    }

    @Test
    public void notificationFollowsTheSession() {
        mControls.playFromMediaId("a", null);
        after(500);
        // New metadata reposts it before b plays
        mControls.skipToNext();
        assertEquals("Title b", after(0).extras.getCharSequence(EXTRA_TITLE).toString());
        after(500);
        mControls.stop();
        assertNull(after(0));
        assertTrue(shadowOf(mService).isForegroundStopped());
    }

    /** MediaController runs its own code, against the SessionShim. */
    @Implements(MediaController.class)
    public static class RealController {
    }

    /** The media session service, a dummy under Robolectric: serves sessions' metadata and commands. */
    private static class SessionShim implements InvocationHandler {
        /**
         * The callbacks of every registered controller, each told of every new metadata.
         */
        private final List<ISessionControllerCallback> mControllers = new ArrayList<>();
        /**
         * The session's callback taken from createSession, and the target of every forwarded
         * controller call.
         */
        private ISessionCallback mSession;
        private MediaMetadata mMetadata;
        /**
         * Stored by setFlags and echoed by getFlags, so the session reads back what it set.
         */
        private long mFlags;

        /**
         * Every proxy shares this handler, so the manager, session and controller interfaces all
         * see one state.
         */
        Object proxy(Class<?> type) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            switch (method.getName()) {
                case "createSession": mSession = (ISessionCallback) args[1]; return proxy(ISession.class);
                case "getController": return proxy(ISessionController.class);
                case "setFlags": mFlags = (int) args[0]; break;
                case "getFlags": return mFlags;
                case "getMetadata": return mMetadata;
                case "registerCallback": mControllers.add((ISessionControllerCallback) args[1]); break;
                // Stores the metadata and notifies the controllers synchronously, which is how
                // mController.getMetadata() sees each new item.
                case "setMetadata":
                    mMetadata = (MediaMetadata) args[0];
                    for (ISessionControllerCallback c : mControllers) {
                        c.onMetadataChanged(mMetadata);
                    }
            }
            // command(packageName, args...) -> onCommand(packageName, pid, uid, args...)
            for (Method on : ISessionCallback.class.getMethods()) {
                // Only ISessionController calls are forwarded, matched by name with a leading
                // "send" dropped and case ignored, plus two extra parameters. For example,
                // sendCommand(pkg, cmd, extras, cb) becomes onCommand(pkg, 0, 0, cmd, extras, cb),
                // with pid and uid both 0.
                if (method.getDeclaringClass() == ISessionController.class
                        && on.getName().equalsIgnoreCase("on" + method.getName().replaceFirst("^send", ""))
                        && on.getParameterCount() == args.length + 2) {
                    Object[] onArgs = new Object[args.length + 2];
                    onArgs[0] = args[0];
                    onArgs[1] = onArgs[2] = 0;
                    System.arraycopy(args, 1, onArgs, 3, args.length - 1);
                    on.invoke(mSession, onArgs);
                }
            }
            // Unhandled and void calls get the return type's default: null for objects, and zero
            // or false for primitives.
            return ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
        }
    }
}
