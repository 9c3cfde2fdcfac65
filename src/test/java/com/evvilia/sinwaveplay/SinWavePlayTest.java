/*
 * Checks SinWavePlay's audio output under Robolectric. A ShadowAudioTrack listener collects every
 * byte written to any AudioTrack, and assertSine compares one second of those samples with an
 * unsigned 8-bit sine computed here. The listener is added before each test and removed after it,
 * and the buffer is cleared before each Play call, so no test sees another's samples.
 */
package com.evvilia.sinwaveplay;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SinWavePlayTest {
    /**
     * Holds the raw bytes of every AudioTrack write made while the listener is registered.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * Appends each written buffer whole, in write order, whatever the track or format.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            (track, audio, format) -> written.write(audio, 0, audio.length);

    @Before
    public void addListener() {
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void removeListener() {
        // Registration goes through a static method, so it is global; without removal, listeners
        // from earlier test instances would stay attached.
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /** Plays f and checks one second of unsigned 8-bit sine with the given period. */
    private void assertSine(SinWavePlay play, int frequency, int period) {
        // Clears the bytes of an earlier Play in the same test, as playClampsFrequency calls this
        // twice.
        written.reset();
        play.Play(frequency);
        byte[] audio = written.toByteArray();
        assertEquals(44100, audio.length);
        for (int i = 0; i < audio.length; i++) {
            // 6.28318 stands for 2π and the cast truncates. With period 100, i=0 gives (1-0)*127 =
            // 127, and i=25 gives sin≈1, so the sample is 0.
            int expected = (int) ((1 - Math.sin((i % period) / (double) period * 6.28318)) * 127);
            // & 0xff turns the signed Java byte into 0..255, so that samples above 127 compare
            // correctly.
            assertEquals("sample " + i, expected, audio[i] & 0xff);
        }
    }

    @Test
    public void playWritesOneSecondOfSine() {
        SinWavePlay play = new SinWavePlay();
        // At 441 Hz the period is 44100 / 441 = 100 samples, so the second holds exactly 441
        // cycles.
        assertSine(play, 441, 100);
        play.Stop();
    }

    @Test
    public void playClampsFrequency() {
        SinWavePlay play = new SinWavePlay();
        // The expected periods come from the clamping limits with integer division, so the test
        // shows clamping only if 5 and 50000 lie outside that range.
        assertSine(play, 5, 44100 / play.GetMinFrequency());
        assertSine(play, 50000, 44100 / play.GetMaxFrequency());
    }
}
