/*
 * Remuxes a TS recording into an MP4 file without re-encoding, on Android's MediaExtractor and
 * MediaMuxer. Every audio and video track of the source is added to the muxer, and each sample is
 * copied with its presentation time and its sync flag (as a key frame). The work runs on the
 * caller's thread, which must not be the main one, and the callback is called there once: onSuccess
 * after both objects are released, or onFailed after any error, with the partial MP4 removed.
 */
package com.id221.camera.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

public class VideoConverter {
    private static final String TAG = "VideoConverter";

    public interface VideoConverterCallback {
        void onSuccess();

        void onFailed();
    }

    public static void convertTStoMP4(String tsPath, String mp4Path, VideoConverterCallback callback) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(tsPath);
            muxer = new MediaMuxer(mp4Path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Muxer track index for each extractor track, -1 for tracks that are not copied.
            int[] muxerTracks = new int[extractor.getTrackCount()];
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < muxerTracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                muxerTracks[i] = -1;
                if (mime != null && (mime.startsWith("audio/") || mime.startsWith("video/"))) {
                    muxerTracks[i] = muxer.addTrack(format);
                    extractor.selectTrack(i);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            muxer.start();

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }

            muxer.stop();
            muxer.release();
            extractor.release();
        } catch (Exception e) {
            LogUtils.e(TAG, "convertTStoMP4 " + tsPath + " failed", e);
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception releaseError) {
                    LogUtils.e(TAG, "muxer release failed", releaseError);
                }
            }
            extractor.release();
            new File(mp4Path).delete();
            callback.onFailed();
            return;
        }
        // Outside the try, so an exception thrown by the caller's onSuccess never also reaches
        // onFailed (LocalFileFragment advances to its next file from both).
        callback.onSuccess();
    }
}
