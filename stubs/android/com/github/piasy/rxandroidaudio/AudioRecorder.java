// Stand-in for RxAndroidAudio's AudioRecorder: records into a file with android.media.MediaRecorder.
package com.github.piasy.rxandroidaudio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class AudioRecorder {
    private static final AudioRecorder INSTANCE = new AudioRecorder();
    private MediaRecorder recorder;
    private RandomAccessFile out;
    private boolean recording;

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized boolean prepareRecord(int audioSource, int outputFormat, int audioEncoder, File file) {
        stopRecord();
        try {
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            recorder = new MediaRecorder();
            recorder.setAudioSource(audioSource);
            recorder.setOutputFormat(outputFormat);
            recorder.setAudioEncoder(audioEncoder);
            recorder.setOutputFile(out.getFD());
            recorder.prepare();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w("AudioRecorder", "prepare failed", e);
            release();
            return false;
        }
    }

    public synchronized boolean startRecord() {
        if (recorder == null || recording) return false;
        try {
            recorder.start();
            recording = true;
        } catch (RuntimeException e) {
            Log.w("AudioRecorder", "start failed", e);
            release();
        }
        return recording;
    }

    public synchronized void stopRecord() {
        if (recording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.w("AudioRecorder", "stop failed", e);
            }
        }
        release();
    }

    private void release() {
        recording = false;
        if (recorder != null) recorder.release();
        recorder = null;
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        out = null;
    }
}
