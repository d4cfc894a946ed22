/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on a background thread and prints a
 * decibel level for each buffer read. run calls init, loops while mThread is non-null, then calls
 * stop, stops the recorder and releases it through close.
 */
package com.jalsalia.mUtils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

public class ThreadVolume extends BaseThread{

    private int miBufferSize;
    private static final int miFrequency = 44100;
    private static final int miChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int miEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord mRecorder;

    public ThreadVolume(Handler h) {
        super(h);
    }

    public void init() {
        try {

            //restart audio recording
            miBufferSize = AudioRecord.getMinBufferSize(miFrequency, miChannel, miEncoding);
            // The recorder's capacity is twice the platform's minimum buffer size.
            mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, miFrequency, miChannel, miEncoding, miBufferSize * 2);

            //realbuffersize
            miBufferSize = AudioRecord.getMinBufferSize(miFrequency, miChannel, miEncoding)*2;

            //set thread priority
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if(mRecorder != null){
            mRecorder.release();
            // Clearing the field makes a second close call do nothing.
            mRecorder = null;
        }
    }

    @Override
    public void run(){
        init();

        // an uninitialized recorder (e.g. without the microphone permission) cannot start
        if(mRecorder != null && mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
            mRecorder.startRecording();

            while (mThread != null)
            {
                short[] aBuffer = new short[miBufferSize];
                mRecorder.read(aBuffer, 0, aBuffer.length);

                double mFilter = 0;
                for(int i=0; i<aBuffer.length; i++)
                    mFilter += aBuffer[i] * aBuffer[i];
                // This is the root mean square of the samples, e.g. 3 and -4 give sqrt((9+16)/2),
                // about 3.54.
                mFilter = Math.sqrt(mFilter / aBuffer.length);

                // A silent buffer has an RMS of 0, so log10 yields negative infinity.
                final double ddb = 20 * Math.log10(mFilter / 0.000002);
                System.out.println("db: " + ddb);
            }

            stop();
            mRecorder.stop();
        }

        // also reached when init failed or left the recorder uninitialized; close checks for a
        // null recorder
        close();

    }

}
