/*
 * Renders a template animation to an MP4 file in one blocking call. configure sets up an H.264
 * encoder whose input surface becomes the current EGL surface, builds the native scene, encodes
 * the whole audio track ahead into memory, then draws and swaps one frame per thirtieth of a
 * second, draining the encoder between frames. The muxer cannot start until the encoder reports
 * its output format, so Track holds the pre-encoded audio and writes it at that moment. Every
 * codec, surface, EGL object and the muxer is released in finally, whether the run succeeds or
 * throws.
 */
package codec.test;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.dalsarix.invitationmaker2.texture.TemplateSystemNative;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a template's animation as an MP4: TemplateSystemNative draws each frame offscreen into
 * the input surface of an H.264 encoder, the chosen track (a file, else a raw resource) is decoded
 * and encoded as AAC for the animation's length, and MediaMuxer writes both. Where the host has
 * no encoder or no GL, configure throws and writes nothing.
 */
public class CodecTester {

    private static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int FRAME_RATE = 30;
    /**
     * Every dequeue waits at most 10 ms; the two-second idle limits count these waits, so more
     * than 200 empty polls in a row end a run.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * The recordable attribute asks EGL for a config whose surfaces the encoder's input surface
     * accepts.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Set by startEgl and cleared by stopEgl; a null display tells stopEgl there is nothing to
     * tear down.
     */
    private EGLDisplay display;
    private EGLContext eglContext;
    private EGLSurface eglSurface;

    /**
     * width x height is the template's size, cropX x cropY the video's (texture) size.
     */
    public void configure(String audioPath, int rawAudioResId, Context context, int width, int height,
                          int cropX, int cropY, int templateId, String outputPath, int animationType,
                          boolean noWatermark) throws IOException {
        MediaCodec encoder = null;
        Surface input = null;
        MediaMuxer muxer = null;
        TemplateSystemNative scene = null;
        try {
            // The encoder works at the crop size, not the template size, so every frame is cropX
            // by cropY.
            MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, cropX, cropY);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Four bits per pixel per second: a 1080 by 1080 crop asks for 4,665,600 bits per
            // second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, cropX * cropY * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // One key frame every second of video.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(VIDEO_MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be created after configure and before start; EGL draws into
            // it in place of queued input buffers.
            input = encoder.createInputSurface();
            // EGL is made current on this thread before the scene is built, so the scene's GL
            // setup and every drawFrame land on the encoder's surface.
            startEgl(input);
            encoder.start();

            scene = new TemplateSystemNative(context, templateId, width, height, cropX, cropY,
                    animationType, noWatermark, null, !noWatermark);
            // A scene that failed to build carries its cause into the IOException, and finally
            // still releases everything made so far.
            if (!scene.isInitialized()) {
                throw new IOException("The template could not be built", scene.getError());
            }
            scene.surfaceCreated();
            scene.surfaceChanged(cropX, cropY);
            // nextOffset is read as seconds: 2.5 gives a length of 2,500,000 microseconds, which
            // also caps the audio.
            long lengthUs = (long) (scene.nextOffset() * 1000000L);

            List<Sample> audio = new ArrayList<>();
            MediaFormat audioFormat = null;
            // Without a path and with resource id 0 the video gets no audio track and the audio
            // list stays empty.
            if (audioPath != null || rawAudioResId != 0) {
                audioFormat = encodeAudio(context, audioPath, rawAudioResId, lengthUs, audio);
            }

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Track video = new Track(muxer, audioFormat, audio);
            // Rounds up so a partial last frame is still drawn: 2.5 seconds give ceil(75.0) = 75
            // frames, 2.51 seconds give 76.
            int frames = (int) Math.ceil(lengthUs * FRAME_RATE / 1000000.0);
            for (int i = 0; i < frames; i++) {
                // Draining before each frame frees the encoder's output so it can take the next
                // swap, and starts the muxer once the encoder reports its format.
                drain(encoder, video, false);
                scene.drawFrame(i / (float) FRAME_RATE);
                // Frame i is stamped at i thirtieths of a second in nanoseconds, so frame 45 sits
                // at 1,500,000,000; the encoder carries this time into its output.
                EGLExt.eglPresentationTimeANDROID(display, eglSurface, i * 1000000000L / FRAME_RATE);
                EGL14.eglSwapBuffers(display, eglSurface);
            }
            // With a surface input, end of stream is signalled on the encoder rather than queued
            // in a buffer; the final drain then waits for the flagged last buffer.
            encoder.signalEndOfInputStream();
            drain(encoder, video, true);
            // No format change means the muxer never started and nothing was written, so stop is
            // not reached and the run fails with its own message.
            if (!video.started) {
                throw new IOException("The encoder gave no video");
            }
            muxer.stop();
        } finally {
            // A scene that failed to build holds nothing native to release.
            if (scene != null && scene.isInitialized()) {
                scene.releaseNative();
            }
            // Releases the EGL surface bound to the encoder's input surface before that surface
            // and its encoder go.
            stopEgl();
            if (encoder != null) {
                encoder.release();
            }
            if (input != null) {
                input.release();
            }
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /**
     * The muxer starts once the encoder names its video format; the audio, encoded ahead, is
     * written then.
     */
    private static class Track {
        final MediaMuxer muxer;
        final MediaFormat audioFormat;
        final List<Sample> audio;
        /**
         * Muxer index of the video track; meaningful only once started is true.
         */
        int index = -1;
        boolean started = false;

        Track(MediaMuxer muxer, MediaFormat audioFormat, List<Sample> audio) {
            this.muxer = muxer;
            this.audioFormat = audioFormat;
            this.audio = audio;
        }

        /**
         * Adds the video track first and the audio track second, since MediaMuxer accepts tracks
         * only before start, then writes all held audio at once.
         */
        void start(MediaFormat videoFormat) {
            index = muxer.addTrack(videoFormat);
            // -1 when the video has no audio track.
            int audioIndex = audioFormat == null ? -1 : muxer.addTrack(audioFormat);
            muxer.start();
            started = true;
            for (Sample sample : audio) {
                muxer.writeSampleData(audioIndex, sample.data, sample.info);
            }
        }
    }

    /**
     * A private copy of one encoded buffer: the codec reuses its output buffer once it is
     * released, so the bytes from offset to offset plus size are copied to a heap buffer and the
     * info is rebased to offset 0.
     */
    private static class Sample {
        final ByteBuffer data;
        final MediaCodec.BufferInfo info;

        Sample(ByteBuffer source, MediaCodec.BufferInfo from) {
            data = ByteBuffer.allocate(from.size);
            // Narrowing the source to the sample's bytes makes put copy exactly from.size of them.
            source.position(from.offset);
            source.limit(from.offset + from.size);
            data.put(source);
            // flip leaves the copy readable from 0 to size for the muxer.
            data.flip();
            info = new MediaCodec.BufferInfo();
            info.set(0, from.size, from.presentationTimeUs, from.flags);
        }
    }

    /**
     * Writes the encoder's ready video; at the end, waits for its last buffer, up to two seconds
     * without output.
     */
    private static void drain(MediaCodec encoder, Track video, boolean end) throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idle = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Between frames an empty poll means nothing more is ready now, so control returns
                // to drawing.
                if (!end) {
                    return;
                }
                // At the end, idle counts consecutive empty polls; more than 200 of them, two
                // seconds without output, abort the run.
                if (++idle * TIMEOUT_US > 2000000L) {
                    throw new IOException("The encoder stopped giving video");
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change comes before the first encoded frame, so the muxer starts
                // before any video sample needs writing.
                video.start(encoder.getOutputFormat());
            } else if (index >= 0) {
                idle = 0;
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec-config buffers are skipped because the muxer takes that data from the
                // track's format; buffers seen before the muxer started are dropped.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && video.started) {
                    // Position and limit bound the sample so writeSampleData reads only this
                    // buffer's bytes.
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    video.muxer.writeSampleData(video.index, data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                // The flagged buffer is the last one after signalEndOfInputStream; draining ends
                // there.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Decodes the track's first audio stream and encodes it as AAC up to lengthUs into samples;
     * returns the AAC format.
     */
    private static MediaFormat encodeAudio(Context context, String audioPath, int rawAudioResId,
                                           long lengthUs, List<Sample> samples) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        try {
            // A path wins over the raw resource when both are given.
            if (audioPath != null) {
                extractor.setDataSource(context, Uri.parse(audioPath), null);
            } else {
                try (AssetFileDescriptor fd = context.getResources().openRawResourceFd(rawAudioResId)) {
                    extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            }
            MediaFormat in = null;
            // Only the first track whose MIME begins with audio/ is selected; the loop stops once
            // in is set.
            for (int i = 0; i < extractor.getTrackCount() && in == null; i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    in = extractor.getTrackFormat(i);
                }
            }
            if (in == null) {
                throw new IOException("The track has no audio");
            }
            // The AAC output keeps the source's sample rate and channel count, so the decoded PCM
            // is fed through without conversion.
            int rate = in.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = in.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            decoder = MediaCodec.createDecoderByType(in.getString(MediaFormat.KEY_MIME));
            decoder.configure(in, null, null, 0);
            decoder.start();
            MediaFormat out = MediaFormat.createAudioFormat(AUDIO_MIME, rate, channels);
            out.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // 128 kbit/s AAC-LC whatever the source's bitrate.
            out.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            encoder = MediaCodec.createEncoderByType(AUDIO_MIME);
            encoder.configure(out, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            MediaFormat format = null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo encoded = new MediaCodec.BufferInfo();
            // inputDone means the decoder has been sent end of stream; decoded means its last
            // output has been handed to the encoder.
            boolean inputDone = false;
            boolean decoded = false;
            // Counts loop passes with no decoder output and no new AAC sample, bounded like
            // drain's wait.
            int idle = 0;
            while (true) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        // Input ends at the end of the file or at the first sample past the
                        // animation's length, so a long track is cut to the video.
                        if (size < 0 || extractor.getSampleTime() > lengthUs) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            // advance moves to the next sample only after this one has been
                            // queued.
                            extractor.advance();
                        }
                    }
                }
                if (!decoded) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        idle = 0;
                        ByteBuffer pcm = decoder.getOutputBuffer(index);
                        pcm.position(info.offset);
                        pcm.limit(info.offset + info.size);
                        long time = info.presentationTimeUs;
                        boolean last = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        // A decoder buffer can be larger than one encoder input buffer, so it is
                        // split over several; an end-of-stream buffer enters even when empty, so
                        // the encoder still gets its end flag.
                        while (pcm.hasRemaining() || last) {
                            int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                            // No free encoder input means its outputs are full; draining them
                            // frees input buffers, and the loop tries again.
                            if (inputIndex < 0) {
                                format = drainAudio(encoder, encoded, samples, format);
                                continue;
                            }
                            ByteBuffer target = encoder.getInputBuffer(inputIndex);
                            // Copies as much as fits: 8192 bytes of PCM into 4096-byte inputs make
                            // two chunks.
                            int n = Math.min(target.remaining(), pcm.remaining());
                            // A duplicate with a narrowed limit lets put copy n bytes without
                            // disturbing pcm's own limit.
                            ByteBuffer chunk = pcm.duplicate();
                            chunk.limit(pcm.position() + n);
                            target.put(chunk);
                            pcm.position(pcm.position() + n);
                            // The end flag goes only on the chunk that empties the last decoded
                            // buffer.
                            boolean end = last && !pcm.hasRemaining();
                            encoder.queueInputBuffer(inputIndex, 0, n, time,
                                    end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            // The timestamp advances by the chunk's play time, counting two bytes
                            // per sample per channel: 4096 bytes of 44,100 Hz stereo add 4096 *
                            // 1,000,000 / 176,400 = 23,219 microseconds.
                            time += n * 1000000L / (2L * channels * rate);
                            if (end) {
                                break;
                            }
                        }
                        decoder.releaseOutputBuffer(index, false);
                        // After the last buffer is handed over, the decoder is not polled again.
                        decoded = last;
                    }
                }
                int before = samples.size();
                format = drainAudio(encoder, encoded, samples, format);
                // drainAudio sets encoded.flags to exactly END_OF_STREAM when it saw the last AAC
                // buffer, which ends encoding with the format found.
                if (encoded.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    return format;
                }
                // Progress resets the idle count; more than 200 passes without a new sample and
                // without decoder output end the run.
                if (samples.size() > before) {
                    idle = 0;
                } else if (++idle * TIMEOUT_US > 2000000L) {
                    throw new IOException("The audio codecs stopped giving output");
                }
            }
        } finally {
            // The extractor is always released, the codecs only when they were created.
            extractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
        }
    }

    /**
     * Keeps the encoder's ready AAC samples; info.flags is END_OF_STREAM once the last is out.
     */
    private static MediaFormat drainAudio(MediaCodec encoder, MediaCodec.BufferInfo info,
                                          List<Sample> samples, MediaFormat format) {
        // Loops until no output is ready or the last buffer is out; other status codes just poll
        // again.
        while (true) {
            // A zero timeout makes this poll return at once, so the caller's loop is not held
            // here.
            int index = encoder.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format comes before the first AAC sample and is handed back so the caller
                // keeps it across calls.
                format = encoder.getOutputFormat();
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Codec-config buffers are left out; the muxer takes that data from the format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    samples.add(new Sample(data, info));
                }
                encoder.releaseOutputBuffer(index, false);
                // flags is overwritten with only the end flag or 0, so the caller can test it by
                // equality.
                info.flags = end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
                if (end) {
                    return format;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Cleared so a flag left from an earlier buffer is not taken as the end.
                info.flags = 0;
                return format;
            }
        }
    }

    /**
     * A GLES 2 context current on the encoder's input surface; throws where the host has no GL.
     */
    private void startEgl(Surface surface) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == null || display == EGL14.EGL_NO_DISPLAY
                || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            // Clearing display lets stopEgl skip teardown when initialization failed.
            display = null;
            throw new IllegalStateException("No EGL display: the video cannot be drawn");
        }
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for one RGBA8888 config that renders GLES 2 and is recordable; configs[0] serves
        // both the context and the surface.
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The window surface wraps the encoder's input surface, so each swap hands a frame to the
        // encoder.
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface,
                new int[]{EGL14.EGL_NONE}, 0);
        // A failed make-current throws with display still set, so stopEgl in configure's finally
        // destroys what was created.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("EGL error " + EGL14.eglGetError());
        }
    }

    /**
     * Unbinds before destroying surface and context; clearing display makes a second call do
     * nothing.
     */
    private void stopEgl() {
        if (display == null) {
            return;
        }
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, eglContext);
        display = null;
    }
}
