/*
 * Media browser service that plays a queue of items, added through its session's callback, with a
 * single MediaPlayer. Transport commands arrive in mCallback and go through play, resume and
 * reset. play loads an item asynchronously, and the prepared listener then starts it. setState
 * publishes the playback state with the actions that fit the queue position and starts or stops
 * the music notification to match. setMetadata copies the current item and all its extras into the
 * session metadata. The browse tree is always empty, so clients work only through the queue.
 */
package com.obvizo.v2.core.common.music;

import static android.support.v4.media.MediaMetadataCompat.*;
import static android.support.v4.media.session.PlaybackStateCompat.*;

import android.app.Notification;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/** Plays the items queued on its session and keeps the session and the media notification current. */
public class MusicService extends MediaBrowserServiceCompat {

    /**
     * Only onAddQueueItem changes it, and only by appending, so an index once played keeps
     * pointing at the same item.
     */
    private final List<MediaDescriptionCompat> mQueue = new ArrayList<>();
    private MediaSessionCompat mSession;
    private MusicNotificationManager mNotificationManager;
    private MediaPlayer mPlayer;
    // The item whose metadata the session holds, and its queue index
    private MediaDescriptionCompat mItem;
    private int mIndex;
    /**
     * True from the prepared callback until the next reset. Resuming, pausing and reporting a
     * position all depend on it.
     */
    private boolean mPrepared;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        mSession.setCallback(mCallback);
        mSession.setActive(true);
        setSessionToken(mSession.getSessionToken());
        mPlayer = new MediaPlayer();
        // prepareAsync in play finishes here, so playback starts as soon as the data is ready.
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            resume();
        });
        // The queue plays on; after its last item, playback stops
        mPlayer.setOnCompletionListener(mp -> {
            if (!play(mIndex + 1)) {
                reset(STATE_STOPPED);
            }
        });
        // Without a notification manager the service cannot work, so creation fails outright.
        try {
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onDestroy() {
        // The notification is removed first, and only then are the player and the session
        // released.
        mNotificationManager.stopNotification();
        mPlayer.release();
        mSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, and onLoadChildren answers it with an empty list.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    public void startForegroundForMusicService(int id, Notification notification) {
        startForeground(id, notification);
    }

    public void stopForegroundForMusicService(boolean removeNotification) {
        // Removing also drops the notification; the legacy flag leaves it on screen after the
        // service leaves the foreground.
        stopForeground(removeNotification ? STOP_FOREGROUND_REMOVE : STOP_FOREGROUND_LEGACY);
    }

    /**
     * Returns false and changes nothing when the index is outside the queue. For example, index 3
     * of a 3-item queue is rejected after the last item completes. Otherwise it returns true, even
     * if loading then fails and the state becomes error.
     */
    private boolean play(int index) {
        if (index < 0 || index >= mQueue.size()) {
            return false;
        }
        MediaDescriptionCompat item = mQueue.get(index);
        mIndex = index;
        // Replaying the same item object skips the notification and metadata work and only reloads
        // the media.
        if (item != mItem) {
            // When notifications are disabled for the section, the old notification is stopped and
            // no new one is started.
            boolean disabled = Settings.getGbsettingsSectionsDisablenotificationplayer(extra(item, "__SECTION_ID__"));
            // Another playlist gets a new notification, with the buttons of its section
            if (disabled || mItem != null && !TextUtils.equals(extra(item, "__PLAYLIST_ID__"), extra(mItem, "__PLAYLIST_ID__"))) {
                mNotificationManager.stopNotification();
            }
            if (!disabled) {
                // Nothing of this item is known yet: the placeholder holds the foreground slot meanwhile
                mNotificationManager.startMusicDefaultNotification();
            }
            mItem = item;
            setMetadata();
            String art = extra(item, "__LARGE_THUMBNAIL__");
            // Art is fetched only when the thumbnail URL is non-blank and not already cached.
            if (Utils.isStringValid(art) && AlbumArtCache.getInstance().getBigImage(art) == null) {
                // Same metadata again: the notification takes the art from the cache
                AlbumArtCache.getInstance().fetchBigImage(art, () -> {
                    // If another item has started in the meantime, the late art is ignored.
                    if (mItem == item) {
                        setMetadata();
                    }
                });
            }
        }
        // The player is reset before the new data source is set, because MediaPlayer accepts
        // setDataSource only in the idle state that reset returns it to.
        reset(STATE_BUFFERING);
        try {
            mPlayer.setDataSource(String.valueOf(item.getMediaUri()));
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("MusicService", "play", e);
            reset(STATE_ERROR);
        }
        return true;
    }

    private void resume() {
        // Only called once the item is prepared.
        mPlayer.start();
        setState(STATE_PLAYING);
    }

    /** Drops the player's media and buffer: the next play prepares the item again. */
    private void reset(int state) {
        // Always clears prepared, so the next onPlay reloads the item through play.
        mPlayer.reset();
        mPrepared = false;
        // Before any item has been played there is no state to publish.
        if (mItem != null) {
            setState(state);
        }
    }

    /**
     * Requires the item to carry extras.
     */
    private static String extra(MediaDescriptionCompat item, String key) {
        return item.getExtras().getString(key);
    }

    private void setMetadata() {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(METADATA_KEY_MEDIA_ID, mItem.getMediaId())
                .putString(METADATA_KEY_MEDIA_URI, String.valueOf(mItem.getMediaUri()))
                .putText(METADATA_KEY_TITLE, mItem.getTitle())
                .putText(METADATA_KEY_ARTIST, mItem.getSubtitle());
        // Every extra is copied as a string, so keys such as the section and playlist ids reach
        // controllers alongside the standard fields.
        for (String key : mItem.getExtras().keySet()) {
            builder.putString(key, extra(mItem, key));
        }
        mSession.setMetadata(builder.build());
    }

    private void setState(int state) {
        // At index 0 of a 3-item queue while playing, the actions include pause and next (since 1
        // < 3) but not previous. On the last item, index 2, previous is offered but next is not.
        long actions = ACTION_PLAY_PAUSE | ACTION_STOP | ACTION_PLAY_FROM_MEDIA_ID
                | (state == STATE_PLAYING ? ACTION_PAUSE : ACTION_PLAY)
                | (mIndex > 0 ? ACTION_SKIP_TO_PREVIOUS : 0)
                | (mIndex + 1 < mQueue.size() ? ACTION_SKIP_TO_NEXT : 0);
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
                .setState(state, mPrepared ? mPlayer.getCurrentPosition() : PLAYBACK_POSITION_UNKNOWN, 1f).build());
        // Playing and paused show the full notification. Buffering leaves whatever is shown.
        // Stopped, error and any other state remove it.
        if (state == STATE_PLAYING || state == STATE_PAUSED) {
            mNotificationManager.startMusicNotification(extra(mItem, "__SECTION_ID__"), extra(mItem, "__PLAYLIST_ID__"));
        } else if (state != STATE_BUFFERING) {
            mNotificationManager.stopNotification();
        }
    }

    private final MediaSessionCompat.Callback mCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            mQueue.add(description);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // If the same item is already loaded, it resumes where it is instead of reloading. A
            // media id that is not in the queue does nothing.
            if (mPrepared && mediaId.equals(mItem.getMediaId())) {
                resume();
                return;
            }
            for (int i = 0; i < mQueue.size(); i++) {
                if (mediaId.equals(mQueue.get(i).getMediaId())) {
                    play(i);
                    break;
                }
            }
        }

        @Override
        public void onPlay() {
            if (mPrepared) {
                resume();
            } else {
                // After a stop or an error, the item at the current index is loaded again.
                play(mIndex);
            }
        }

        @Override
        public void onPause() {
            // A pause before the item is prepared is ignored.
            if (mPrepared) {
                mPlayer.pause();
                setState(STATE_PAUSED);
            }
        }

        @Override
        public void onStop() {
            reset(STATE_STOPPED);
        }

        @Override
        public void onSkipToNext() {
            // A skip past the end does nothing, because play rejects the index.
            play(mIndex + 1);
        }

        @Override
        public void onSkipToPrevious() {
            play(mIndex - 1);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Live sections: drops the buffer, so the next play starts from the live edge
            if ("ACTION_RESET".equals(action)) {
                // Paused rather than stopped, so the notification stays up with its play button.
                reset(STATE_PAUSED);
            }
        }
    };
}
