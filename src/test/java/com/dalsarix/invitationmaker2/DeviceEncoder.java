/*
 * Shadows MediaCodec so that signalEndOfInputStream ends the stream by queueing an empty
 * end-of-stream input buffer.
 */
package com.dalsarix.invitationmaker2;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The device's encoder (a Robolectric shadow, for the tests and the start): told that its input
 * surface has ended, it gives its last buffer.
 */
@Implements(MediaCodec.class)
public class DeviceEncoder extends ShadowMediaCodec {
    @RealObject
    private MediaCodec codec;

    @Implementation
    protected void signalEndOfInputStream() {
        // dequeueInputBuffer(-1) waits with no timeout for a free input buffer; queueing it empty
        // with BUFFER_FLAG_END_OF_STREAM makes the codec give its last output.
        codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
