/*
 * Supplies Java Sound with a mixer that sinks its audio. getMixer hands out a dynamic proxy, and
 * one invocation handler answers every call on it, and on the lines it gives, by method name.
 * getLine returns another proxy typed SourceDataLine, whose write sleeps for the time its bytes
 * would take to play, so the synthesizer is paced as by a real device. Methods not named get empty
 * arrays, zeros, false or null.
 */
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test stand-in for a sound card, which the test machines lack: one mixer whose output line takes
 * the synthesizer's audio at its own pace and drops it, so the host's MIDI player can start.
 */
public class SilentMixer extends MixerProvider {
    /**
     * Uses an anonymous subclass because Mixer.Info's constructor is protected.
     */
    private static final Mixer.Info MIXER = new Mixer.Info("Silent", "tests", "drops all audio", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { MIXER };
    }

    public Mixer getMixer(Mixer.Info info) {
        // Each call returns a fresh proxy, whatever info is asked for.
        return (Mixer) part(Mixer.class);
    }

    private static Object part(final Class type) {
        return Proxy.newProxyInstance(SilentMixer.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
            public Object invoke(Object self, Method method, Object[] args) throws Exception {
                String name = method.getName();
                Class result = method.getReturnType();
                if (name.equals("getMixerInfo")) {
                    return MIXER;
                } else if (name.equals("getLine")) {
                    return part(SourceDataLine.class);
                } else if (name.equals("isLineSupported")) {
                    // Only requests for a SourceDataLine are supported.
                    return Boolean.valueOf(((Line.Info) args[0]).getLineClass() == SourceDataLine.class);
                } else if (name.equals("getSourceLineInfo")) {
                    return new Line.Info[] { new DataLine.Info(SourceDataLine.class, null) };
                } else if (name.equals("write")) {
                    // 44100 frames of 4 bytes a second
                    Thread.sleep(((Integer) args[2]).intValue() / 176);
                    return args[2];
                } else if (name.equals("getBufferSize") || name.equals("available")) {
                    // 17640 bytes is a tenth of a second of audio.
                    return Integer.valueOf(17640);
                } else if (name.startsWith("is")) {
                    return Boolean.TRUE;
                } else if (name.equals("equals")) {
                    return Boolean.valueOf(self == args[0]);
                } else if (name.equals("hashCode")) {
                    return Integer.valueOf(System.identityHashCode(self));
                } else if (result.isArray()) {
                    return Array.newInstance(result.getComponentType(), 0);
                } else if (result == long.class) {
                    return Long.valueOf(0);
                } else if (result == int.class) {
                    return Integer.valueOf(0);
                } else if (result == float.class) {
                    return Float.valueOf(0);
                }
                // Void methods also land here and get null.
                return result == boolean.class ? Boolean.FALSE : null;
            }
        });
    }
}
