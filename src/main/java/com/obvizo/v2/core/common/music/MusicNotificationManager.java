/*
 * Shows a media-style notification for the MusicService and keeps it current. It also turns taps
 * on the notification's buttons into transport-control calls on the service's media session. The
 * constructor binds a MediaControllerCompat to the service's session token and builds one
 * broadcast PendingIntent per button. startMusicNotification reads metadata and playback state
 * from that controller, builds the notification, registers the controller callback and this
 * receiver when needed, and puts the service in the foreground. The callback caches new state and
 * reposts on metadata changes; onReceive maps button actions to session commands; stopNotification
 * undoes the registrations.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.crashlog.manager.GBCrashlogManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Serves as its own receiver for the button broadcasts, so one instance owns both the notification
 * and the receiver registration made with the service context.
 */
public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * The same id is used for the foreground start, notify and cancel, so each post replaces the
     * single media notification.
     */
    private static final int NOTIFICATION_ID = 103;
    /**
     * Shared by the five button PendingIntents; they stay distinct because their intents carry
     * different actions.
     */
    private static final int PENDING_INTENT_REQUEST_CODE = 100;

    /**
     * These strings must match both the receiver filter built in startMusicNotification and the
     * onReceive switch.
     */
    private static final String ACTION_PAUSE = "com.obvizo.sampleapp.pause";
    private static final String ACTION_PLAY = "com.obvizo.sampleapp.play";
    private static final String ACTION_STOP = "com.obvizo.sampleapp.stop";
    private static final String ACTION_PREV = "com.obvizo.sampleapp.prev";
    private static final String ACTION_NEXT = "com.obvizo.sampleapp.next";

    /**
     * The channel is created with IMPORTANCE_NONE each time a notification is built.
     */
    private static final String CHANNEL_ID = "media_channel";
    private static final String CHANNEL_NAME = "gb_media_channel";

    private MusicService mMusicService;
    /**
     * Compared in updateSessionToken to detect that the service now holds a different session.
     */
    private MediaSessionCompat.Token mSessionToken;
    /**
     * Replaced together with mController whenever the session token changes.
     */
    private MediaControllerCompat.TransportControls mTransportControls;

    private MediaControllerCompat mController;
    /**
     * Cached copies set by startMusicNotification and the callback; createNotification returns
     * null while either is null.
     */
    private MediaMetadataCompat mMetadata;
    private PlaybackStateCompat mPlaybackState;

    private NotificationManagerCompat mNotificationManager;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    private final int mNotificationColor;

    /**
     * Both ids are overwritten from metadata in createNotification; mSectionId later selects the
     * live stop behaviour in onReceive.
     */
    private String mSectionId;
    private String mPlaylistId;
    /**
     * Gates callback registration in updateSessionToken and whether setNotificationPlaybackState
     * keeps the builder's timing or drops the foreground.
     */
    private boolean mNotificationDisplayed;
    /**
     * Recomputed on every build; chooses stop over pause and disables the chronometer for live
     * sections.
     */
    private boolean mIsLiveStream;

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // The state is only cached here; the notification is rebuilt on the next metadata
            // change or start call.
            mPlaybackState = state;
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE) {
                // Passes false, unlike stopNotification, which passes true.
                mMusicService.stopForegroundForMusicService(false);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            // Skips notify when metadata or state is still missing, since createNotification then
            // returns null.
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            try {
                // Rebinds to whatever token the service now returns; a RemoteException from
                // creating the controller is swallowed so the callback never throws.
                updateSessionToken();
            } catch (RemoteException ignored) {
            }
        }
    };

    /**
     * Throws RemoteException if building the controller for the service's session token fails.
     */
    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        // FLAG_CANCEL_CURRENT goes through the shared helper before use for all five broadcasts.
        int pendingReceiverFlags = IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT);
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, PENDING_INTENT_REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg), pendingReceiverFlags);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, PENDING_INTENT_REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg), pendingReceiverFlags);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, PENDING_INTENT_REQUEST_CODE,
                new Intent(ACTION_STOP).setPackage(pkg), pendingReceiverFlags);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, PENDING_INTENT_REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg), pendingReceiverFlags);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, PENDING_INTENT_REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg), pendingReceiverFlags);

        // Clears any notifications this app posted earlier, so no stale media notification
        // survives a new manager.
        mNotificationManager.cancelAll();
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    public void startMusicNotification(String pSectionId, String pPlaylistId) {
        GBCrashlogManager.INSTANCE.logTimestamp("MusicNotificationManager.startNotification");
        // With a null id nothing is posted and the service is not moved to the foreground.
        if (pSectionId == null || pPlaylistId == null) {
            return;
        }
        // A per-section setting can turn the notification player off entirely.
        if (Settings.getGbsettingsSectionsDisablenotificationplayer(pSectionId)) {
            return;
        }
        // Values are pulled directly because the callback may not be registered yet.
        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();
        Notification notification = createNotification();
        // createNotification has just set mPlaylistId from the metadata, so the comparison is
        // against the metadata's playlist id; if it is "A" and the argument is "A" while already
        // displayed, registration is skipped.
        if (!mNotificationDisplayed || !pPlaylistId.equals(mPlaylistId)) {
            if (notification != null) {
                mController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                // mIsLiveStream was just set by createNotification, so a live section's receiver
                // listens for stop and not pause, matching the button addPlayPauseAction chose.
                filter.addAction(mIsLiveStream ? ACTION_STOP : ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
                ContextCompat.registerReceiver(mMusicService, this, filter,
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
        // Runs even when registration was skipped, so repeated calls repost the notification and
        // stay in the foreground.
        if (notification != null) {
            mNotificationDisplayed = true;
            mMusicService.startForegroundForMusicService(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Posts a bare notification with only icon, colour and media style under the same id, so a
     * later full notification replaces it.
     */
    public void startMusicDefaultNotification() {
        GBCrashlogManager.INSTANCE.logTimestamp("MusicService.startForegroundDefaultNotification");
        String channelId = createNotificationChannel(CHANNEL_ID, CHANNEL_NAME);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, channelId);
        notificationBuilder
                .setColorized(true)
                .setStyle(new MediaStyle().setShowActionsInCompactView(0).setShowCancelButton(true))
                .setColor(Color.DKGRAY)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mMusicService.startForegroundForMusicService(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Returns the id it was given so callers can pass it straight to the builder.
     */
    private String createNotificationChannel(String channelID, String channelName){
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel chan = new NotificationChannel(channelID, channelName, importance);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager =
                (NotificationManager) GBApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(chan);

        return channelID;
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        // Acts only while displayed, so a second call is a no-op.
        if (mNotificationDisplayed) {
            mNotificationDisplayed = false;
            mController.unregisterCallback(mCb);
            mMusicService.stopForegroundForMusicService(true);
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, for example after setStarted(true) without a start call.
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // ignore if the receiver is not registered.
            }
        }
    }

    /**
     * Changes only the flag; no callback or receiver is registered or removed.
     */
    public void setStarted(boolean started) {
        mNotificationDisplayed = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case ACTION_PLAY:
                // Play restarts from the media id in the cached metadata; an id that fails the
                // validity check sends nothing.
                String mediaId = mMetadata.getDescription().getMediaId();
                if (Utils.isStringValid(mediaId)) {
                    mTransportControls.playFromMediaId(mediaId, null);
                }
                break;
            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;
            case ACTION_STOP:
                // For live sections with this setting on, stop is replaced by the custom
                // "ACTION_RESET" action.
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)) {
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                } else {
                    mTransportControls.stop();
                }
                break;
        }
    }

    /**
     * Update the state based on a change on the session token. Called either when
     * we are running for the first time or when the media session owner has destroyed the session.
     */
    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        // True when a token appears for the first time, or when an existing token differs from the
        // fresh one, including a fresh null.
        if ((mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            // When the fresh token is null, no new controller or transport controls are created.
            mSessionToken = freshToken;

            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // The callback is registered only while displayed, so rebinding during display
                // keeps updates flowing without registering early.
                if (mNotificationDisplayed) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Tapping the notification opens the splash activity with the deep link as data; SINGLE_TOP
     * reuses an instance already on top of the stack.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat pDescription) {
        Intent pIntent = new Intent(mMusicService, SplashscreenActivity.class);
        pIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pIntent.setData(Uri.parse(createInternalLink(pDescription)));
        // FLAG_UPDATE_CURRENT lets a later build replace the data of the existing PendingIntent
        // that shares this request code.
        return PendingIntent.getActivity(mMusicService, PENDING_INTENT_REQUEST_CODE, pIntent,
                IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * With media id "12" and unformatted id "345" the link is the custom scheme followed by
     * "#!section=12&item=345"; if either is empty, the empty string is returned.
     */
    private String createInternalLink(MediaDescriptionCompat pDescription) {
        String sectionId = pDescription.getMediaId();
        String itemId = mMetadata.getString("__UNFORMATTED_ID__");
        if (!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId)) {
            return String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, itemId);
        }
        return "";
    }

    /**
     * Builds the media notification from the current metadata and playback state.
     * @return the notification, or null if metadata or playback state is missing
     */
    private Notification createNotification() {
        // Both values are needed: the metadata for the text and art, the state for the actions.
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }

        // These field writes are side effects that startMusicNotification and onReceive rely on.
        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");

        // String.valueOf turns a null section id into the string "null" before the lookup.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;
        String channelId = createNotificationChannel(CHANNEL_ID, CHANNEL_NAME);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMusicService, channelId);

        MediaDescriptionCompat description = mMetadata.getDescription();

        String picUrl = mMetadata.getString("__LARGE_THUMBNAIL__");

        // With a thumbnail URL the cached image is used, falling back to the audio-track icon;
        // without a URL the app icon is used.
        Bitmap art = null;
        if (picUrl != null && !picUrl.isEmpty()) {
            art = AlbumArtCache.getInstance().getBigImage(picUrl);
            if (art == null) {
                art = BitmapFactory.decodeResource(mMusicService.getResources(),
                        R.drawable.ic_audiotrack_white_24dp);
            }
        } else {
            art = BitmapFactory.decodeResource(mMusicService.getResources(),
                    R.drawable.icon);
        }
        // Index of the play/pause action in the compact view: 1 when a previous button precedes
        // it, otherwise 0.
        int notificationActionsCount = 0;
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationActionsCount = 1;
            builder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
        }

        // Play/pause is always added, so the index above always points at it.
        addPlayPauseAction(builder);

        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        // Linking the session token lets the system media controls follow the session; the cancel
        // button fires createActionIntent.
        builder
                .setColorized(true)
                .setStyle(new MediaStyle()
                        .setShowActionsInCompactView(notificationActionsCount)
                        .setMediaSession(mSessionToken)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(createActionIntent()))
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(art);

        // May be overridden by setNotificationPlaybackState, which runs afterwards.
        if (!mIsLiveStream) {
            builder.setUsesChronometer(true);
        }
        setNotificationPlaybackState(builder);
        return builder.build();
    }

    /**
     * Uses request code 0 and flags 0 passed through the helper, separate from the button intents.
     */
    private PendingIntent createActionIntent() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        // The cancel button sends a media-button broadcast carrying a key-down event with an
        // unknown key code.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        return PendingIntent.getBroadcast(mMusicService, 0, intent, IntentUtils.getPendingIntentFlags(0));
    }

    /**
     * When playing, the label is the pause string even when a live stream shows the stop icon and
     * stop intent; otherwise play is offered.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            //Live stream mode, has only stop button
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    /**
     * With no state or while not displayed, the foreground is dropped and the builder's timing is
     * left as set.
     */
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        if (mPlaybackState == null || !mNotificationDisplayed) {
            mMusicService.stopForegroundForMusicService(false);
            return;
        }
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // With position 30000 ms, when is 30 seconds before now, so a chronometer starts at
            // 0:30.
            long when = System.currentTimeMillis() - mPlaybackState.getPosition();
            builder
                    .setWhen(when)
                    .setShowWhen(true);
            if (!mIsLiveStream) {
                builder.setUsesChronometer(true);
            }
        } else {
            // When paused or with a negative position, the timestamp and chronometer are hidden.
            builder
                    .setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }
        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
