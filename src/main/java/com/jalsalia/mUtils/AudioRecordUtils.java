/*
 * Offers two ways to record from the microphone. `findAudioRecord` tries sample rates, encodings
 * and channel layouts until an `AudioRecord` initialises, then hands that recorder to the caller.
 * `AudioRecorder` wraps one `MediaRecorder` that writes AMR-NB audio in a 3GP file at a given
 * path; call `start`, then `stop`.
 */
package com.jalsalia.mUtils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AudioRecordUtils
{
    private static final String tag = AudioRecordUtils.class.getSimpleName();

    public static interface RecordAudioDelegate
    {
        public void recordAudioDidFinish();
    }

    /**
     * Tried in ascending order, so the lowest working rate is returned.
     */
    private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };

    public static AudioRecord findAudioRecord()
    {
        for (int rate : mSampleRates)
        {
            // Loop nesting sets the order of preference: rate first, then 8-bit before 16-bit,
            // then mono before stereo.
            for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT })
            {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO })
                {
                    try
                    {
                        // Only `ERROR_BAD_VALUE` is filtered here. Other failures, such as the
                        // constructor throwing, land in the empty catch, and the next combination
                        // is tried.
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE)
                        {
                            // check if we can instantiate and have a success
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig,
                                    audioFormat, bufferSize);

                            // The recorder is returned initialised but not started; the caller
                            // then owns it and must release it.
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;

                            // Releases a recorder that failed to initialise before the next
                            // combination is tried.
                            recorder.release();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

        // Null means no combination worked on this device.
        return null;
    }

    public static class AudioRecorder
    {
        /**
         * One recorder per instance, created at construction. After `stop` releases it, it cannot
         * be started again, so recording again needs a new `AudioRecorder`.
         */
        final MediaRecorder recorder = new MediaRecorder();
        private String path;

        public AudioRecorder(String path)
        {
            this.path = path;
        }

        public void start()
        {
            String state = Environment.getExternalStorageState();

            // Returns without recording when external storage is not mounted. The recorder is left
            // unconfigured, which is the case `stop` handles.
            if (!state.equals(Environment.MEDIA_MOUNTED))
            {
                Log.e(AudioRecordUtils.tag, "SD Card is not mounted.  It is " + state + ".");
                return;
            }

            // make sure the directory we plan to store the recording in exists
            File directory = new File(path).getParentFile();

            if (!directory.exists() && !directory.mkdirs())
            {
                Log.e(tag, "Path to file could not be created.");
                return;
            }

            // `MediaRecorder` requires this order: source, output format, encoder, output file,
            // then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);

            try
            {
                // If prepare fails, `start` is never called, and the method returns after printing
                // the error.
                recorder.prepare();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }

            recorder.start();
        }

        /**
         * stop throws IllegalStateException when recording never started. That exception is
         * ignored, and the recorder is released all the same.
         */
        public void stop()
        {
            try
            {
                recorder.stop();
                recorder.release();
            }
            catch (IllegalStateException e)
            {
                recorder.release();
            }
        }
    }
}
