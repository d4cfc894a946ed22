/*
 * Plays raw audio resources as AudioTask objects, each wrapping one MediaPlayer, and tracks them
 * in two static lists that every task shares: tasks currently playing and tasks waiting to play. A
 * play overload builds a task and calls execute(). In exclusive mode that call cancels the other
 * tasks first, then creates, configures and starts the player. When playback ends, the completion
 * callback waits delayAfterCompletion through a handler and calls the caller's listener. It then
 * releases the player, drops the task from the running list, trims the waiting list and starts the
 * next waiting task. The static helpers mute, pause, resume or cancel whole lists at once.
 */
package com.jalsalia.mUtils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jalsalia.mUtils.classes.HandlerUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MWTimer;

import java.util.LinkedList;
import java.util.List;

public class AudioUtils {


    /**
     * Selects what execute() does with other tasks: exclusively cancels the running and waiting
     * tasks before the new one starts, and overlay lets them sound together.
     */
    public enum PlayMode {
        overlay,
        exclusively
    }

    /**
     * Holds the timer of the delayed play overload; a new delayed play stops the previous timer
     * before replacing it.
     */
    private static MWTimer timer;

    private static PlayMode playMode = PlayMode.exclusively;

    /**
     * Read by execute() only when a player is created, so changing it does not alter players
     * already sounding; mute() does that per task.
     */
    private static boolean muteSounds = false;
    /**
     * Size limit passed to CollectionUtils.trimm for the waiting list after each completion.
     */
    private static int maxQueueSize = 1;

    private static List<AudioTask> queuedRunningAudioTasks = new LinkedList<AudioTask>();
    private static List<AudioTask> runningAudioTasks = new LinkedList<AudioTask>();

    public static void setMuteSounds(boolean muteSounds) {
        AudioUtils.muteSounds = muteSounds;
    }

    /**
     * The head is removed before it executes, so execute() no longer finds it in the waiting list
     * when it cancels tasks in exclusive mode.
     */
    private static void playNextQueuedAudioTask() {
        if (queuedRunningAudioTasks.isEmpty() == false) {
            AudioTask nextAudioTask = queuedRunningAudioTasks.remove(0);
            nextAudioTask.execute();
        }
    }

    /**
     * Maps a fraction onto the stream's integer steps by rounding: with a maximum of 15 and volume
     * 0.5, 7.5 rounds to 8. Flag 0 sets the level without showing volume UI or playing a feedback
     * sound.
     */
    private static void setRelativeVolume(Context context, int streamType, double volume) {
        AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int streamVolumeMax = amanager.getStreamMaxVolume(streamType);
        int streamVolume = (int) Math.round(streamVolumeMax * volume);
        amanager.setStreamVolume(streamType, streamVolume, 0);
    }


    /**
     * Changes the device music stream, not a single player, so every sound on that stream follows;
     * volume is a fraction of the stream maximum, such as 0.5 for half.
     */
    public static void changeMusicVolume(Context context, double volume) {
        AudioUtils.setRelativeVolume(context, AudioManager.STREAM_MUSIC, volume);
    }

    /**
     * One playback of a raw resource. The task owns its MediaPlayer from execute() until
     * triggerOnCompletionListener or cancel releases it.
     */
    public static class AudioTask {
        Context context;
        int resId;
        MediaPlayer.OnCompletionListener completionListener;
        long delayAfterCompletion;

        HandlerUtils.MWHandler delayForOnCompletionListenerInMuteStateHandler = null;
        HandlerUtils.MWHandler delayAfterCompletionHandler = null;

        MediaPlayer mediaPlayer;

        public AudioTask(
                Context context,
                int resID, long delayAfterCompletion, MediaPlayer.OnCompletionListener listener) {

            this.resId = resID;
            this.completionListener = listener;
            this.delayAfterCompletion = delayAfterCompletion;
            this.context = context;
        }

        /**
         * The caller's listener runs before stop and release, so it still receives a live player.
         * Afterwards the task leaves the running list and the next waiting task, if any, executes,
         * which chains queued playback.
         */
        private void triggerOnCompletionListener() {
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }



            runningAudioTasks.remove(this);

            queuedRunningAudioTasks = CollectionUtils.trimm(queuedRunningAudioTasks, maxQueueSize);

            playNextQueuedAudioTask();
        }

        /**
         * Called from the player's completion callback. Posting with delayAfterCompletion inserts
         * a pause before the listener and the next queued sound, and keeping the handler lets
         * cancel() stop it.
         */
        public void handleAudioTaskCompletion() {

            delayAfterCompletionHandler = HandlerUtils.postDelayed(delayAfterCompletion, new Runnable() {
                @Override
                public void run() {
                    triggerOnCompletionListener();
                }
            });

        }


        private void execute() {

            if (AudioUtils.playMode == PlayMode.exclusively) {
                cancelAllAudioTasks();
            }

            // create() returns null when the resource can't be prepared; the task is then dropped
            // from the waiting list, and nothing plays or reports completion.
            mediaPlayer = MediaPlayer.create(this.context, resId);

            if (mediaPlayer == null) {
                queuedRunningAudioTasks.remove(this);

                LOG.w(AudioUtils.class, "media player could not be created. Skip playing audio.");

            } else {

                // Mute state is fixed here, when the player is created.
                if (AudioUtils.muteSounds == true) {
                    mediaPlayer.setVolume(0, 0);
                } else {
                    mediaPlayer.setVolume(1, 1);
                }

                // Completion goes through handleAudioTaskCompletion rather than straight to the
                // caller's listener, so the delay and the queue step run for every finished
                // playback.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {

                        handleAudioTaskCompletion();


                    }
                });


                // start() runs on a separate thread, and the task joins the running list right
                // away, possibly before that thread has begun playback.
                Thread audioTaskThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.start();
                    }
                });
                audioTaskThread.start();

                // The contains check keeps a task listed once when it executes again, as
                // startNextQueuedAudioTasks does with the first running task.
                if (runningAudioTasks.contains(this) == false) {
                    runningAudioTasks.add(this);
                }
            }
        }

        /**
         * Clearing the listener and stopping both handlers means a cancelled task never reports
         * completion to its caller. The player is stopped and released; a new execute() of the
         * task creates another.
         */
        public void cancel() {

            // Captured in a final local so the background thread works on the player that was
            // current at the moment of cancelling.
            final MediaPlayer cancelledPlayer = mediaPlayer;
            Thread audioTaskThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (cancelledPlayer != null) {
                        cancelledPlayer.stop();
                        cancelledPlayer.release();
                    }
                }
            });
            audioTaskThread.start();

            if (delayForOnCompletionListenerInMuteStateHandler != null) {
                delayForOnCompletionListenerInMuteStateHandler.stop();
            }

            if (delayAfterCompletionHandler != null) {
                delayAfterCompletionHandler.stop();
            }

            completionListener = null;
            delayAfterCompletionHandler = null;
            delayForOnCompletionListenerInMuteStateHandler = null;

            runningAudioTasks.remove(this);

        }

        public void mute() {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0, 0);
            }
        }

        public void pause() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }

        public boolean start() {
            return start(false);
        }

        /**
         * Resumes the existing player, from position 0 when playFromBegin is true. Returns false
         * when there is no player, for example before execute() or after completion released it.
         */
        public boolean start(boolean playFromBegin) {

            if (mediaPlayer != null) {

                if (playFromBegin == true) {
                    mediaPlayer.seekTo(0);
                }

                mediaPlayer.start();
            }

            return mediaPlayer != null;
        }
    }

    public static void play(Context context, String fileName) {

        AudioUtils.play(context, fileName, null);
    }

    public static void play(Context context, String fileName, MediaPlayer.OnCompletionListener completionListener) {
        play(context, fileName, 0, completionListener);
    }

    public static void play(Context context, String fileName, long delayAfterCompletion, MediaPlayer.OnCompletionListener completionListener) {

        // Looks fileName up among the package's raw resources; getIdentifier gives 0 when no such
        // name exists.
        int resId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());

        AudioUtils.play(context, resId, delayAfterCompletion, completionListener);
    }

    public static void play(Context context, int resId, MediaPlayer.OnCompletionListener completionListener) {
        play(context, resId, 0, completionListener);
    }

    public static void play(Context context, int resId) {
        play(context, resId, 0, null);
    }

    /**
     * Passes queueSounds as true, so this overload and every overload routed through it queue by
     * default.
     */
    public static void play(Context context, int resId, long delayAfterCompletion, MediaPlayer.OnCompletionListener completionListener) {
        AudioUtils.play(context, resId, true, delayAfterCompletion, completionListener);
    }

    /**
     * The task executes only when queueSounds is false or the waiting list is empty; otherwise
     * this call starts nothing.
     */
    public static void play(Context context, int resId, boolean queueSounds, long delayAfterCompletion, MediaPlayer.OnCompletionListener completionListener) {

        AudioTask audioTask = new AudioTask(context, resId, delayAfterCompletion, completionListener);

        boolean noSoundIsPlaying = queuedRunningAudioTasks.isEmpty();

        if (queueSounds == false || noSoundIsPlaying == true) {
            audioTask.execute();
        }
    }

    /**
     * Cancels each waiting task and empties the list; running tasks keep playing.
     */
    public static void stopAllQueuedAudioTasks() {


        for (AudioTask audioTask : queuedRunningAudioTasks) {
            audioTask.cancel();
        }

        queuedRunningAudioTasks.clear();
    }

    public static void muteAllCurrentRunningAudioTasks() {

        for (AudioTask audioTask : runningAudioTasks) {
            audioTask.mute();
        }

    }

    public static void pauseAllCurrentRunningAudioTasks() {

        for (AudioTask audioTask : runningAudioTasks) {
            audioTask.pause();
        }

    }

    public static boolean resumeAllCurrentPausedAudioTasks() {
        return resumeAllCurrentPausedAudioTasks(false);
    }

    /**
     * Returns true when at least one task is in the running list, whether or not its player
     * actually restarted.
     */
    public static boolean resumeAllCurrentPausedAudioTasks(boolean playFromBegin) {

        boolean audioTaskStarted = false;

        for (AudioTask audioTask : runningAudioTasks) {
            audioTaskStarted = true;
            audioTask.start(playFromBegin);
        }

        return audioTaskStarted;

    }

    public static void cancelAllAudioTasks() {
        for (AudioTask audioTask : runningAudioTasks) {
            audioTask.cancel();
        }
        for (AudioTask audioTask : queuedRunningAudioTasks) {
            audioTask.cancel();
        }
    }

    /**
     * Prefers the running list: its first task executes again with a fresh player, and only when
     * nothing is running does the head of the waiting list start. The result tells whether either
     * list held a task beforehand.
     */
    public static boolean startNextQueuedAudioTasks() {

        boolean audioTaskStarted = runningAudioTasks.isEmpty() == false || queuedRunningAudioTasks.isEmpty() == false;

        if (runningAudioTasks.isEmpty() == false) {
            AudioTask audioTask = runningAudioTasks.get(0);
            audioTask.execute();
        } else {
            playNextQueuedAudioTask();
        }

        return audioTaskStarted;
    }

    /**
     * Waits delayBeforePlay through an MWTimer, then calls the queuing play overload with
     * delayAfterCompletion and the listener unchanged.
     */
    public static void play(final Context context, final int resId,long delayBeforePlay, final long delayAfterCompletion, final MediaPlayer.OnCompletionListener completionListener) {
        if(timer != null) {
            timer.stop();
        }

        timer = new MWTimer(delayBeforePlay, false, new MWTimer.MWTimerDelegate() {
            @Override
            public void onTimerTick(MWTimer timer) {

                    AudioUtils.play(context, resId,delayAfterCompletion,completionListener);
            }
        });
    }
}
