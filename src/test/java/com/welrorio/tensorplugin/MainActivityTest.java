/*
 * Checks MainActivity under Robolectric. It writes a small linear model to a temporary file and
 * checks that classify returns null after a load from a missing path. It then loads the real
 * model, waits for the classifier, checks the ranked labels and checks that RequestMessage logs
 * through the UnityPlayer stub.
 */
package com.welrorio.tensorplugin;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.tensorflow.Graph;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.op.Ops;
import org.tensorflow.types.TFloat32;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadClassifyAndRequestMessageAsUnityDoes() throws Exception {
        int pixels = MainActivity.FEED_DIMENSION * MainActivity.FEED_DIMENSION;
        // Label j scores the ink in column j of the top row.
        float[] weights = new float[pixels * 6];
        for (int j = 0; j < 6; j++) {
            // The weights are row-major with shape pixels by 6, so index j*6+j sets row j, column
            // j, and score j equals pixel j.
            weights[j * 6 + j] = 1f;
        }
        File model = File.createTempFile("model", ".pb");
        Graph graph = new Graph();
        Ops tf = Ops.create(graph);
        // The graph multiplies input by keep_prob, so feeding 1 leaves the scores unchanged; it
        // provides the input, keep_prob and output node names.
        tf.withName("output").linalg.matMul(
                tf.math.mul(tf.withName("input").placeholder(TFloat32.class),
                        tf.withName("keep_prob").placeholder(TFloat32.class)),
                tf.constant(Shape.of(pixels, 6), DataBuffers.of(weights)));
        Files.write(model.toPath(), graph.toGraphDef().toByteArray());
        MainActivity activity = MainActivity.getInstance();
        float[] drawing = Arrays.copyOf(new float[] {3, 5, 0, 6, 2, 4}, pixels);
        Throwable[] crash = new Throwable[1];
        // Uncaught exceptions from any thread are recorded here, so the later assertNull fails the
        // test if loading crashed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        activity.load(RuntimeEnvironment.getApplication(), "missing.pb", "");
        assertNull(activity.classify(drawing));
        activity.load(RuntimeEnvironment.getApplication(), model.getPath(), "가\n나\n다\n라\n마\n바\n");
        // Polls up to 600 times at 100 ms, about a minute, until load has set classifier.
        for (int i = 0; i < 600 && activity.classifier == null; i++) {
            Thread.sleep(100);
        }
        assertNull(crash[0]);
        // Scores 3,5,0,6,2,4 rank to 라, 나, 바, 가, 마; 다 scores 0 and falls outside the five-result
        // limit.
        assertArrayEquals(new String[] {"라", "나", "바", "가", "마"}, activity.classify(drawing));

        activity.RequestMessage();
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream()
                .anyMatch(log -> log.msg.equals("PluginGameObject.OnMessageReceived: Hello, World!")));
    }
}
