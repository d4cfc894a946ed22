/*
 * Starts playback of a file or URL path on a new MediaPlayer and reports whether preparing it
 * succeeded.
 */
package com.jalsalia.mUtils;

import android.media.MediaPlayer;

@SuppressWarnings("unused")
public class MediaPlayerUtils
{

    /**
     * The player is not returned, so the completion listener, which receives the player, is the
     * only place that can reach it after start.
     */
    public static boolean play(String fileName, MediaPlayer.OnCompletionListener completionListener)
    {
        MediaPlayer player = new MediaPlayer();
        if (completionListener != null)
        {
            player.setOnCompletionListener(completionListener);
        }
        try
        {
            player.setDataSource(fileName);
            player.prepare();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Releases the player when setting the source or preparing it fails, before returning
            // false.
            player.release();
            return false;
        }

        player.start();

        return true;
    }

}
