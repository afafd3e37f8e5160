/*
 * Wraps a serialized TensorFlow graph as a classifier that returns the five highest-scoring labels
 * for a square drawing. create parses the graph, opens one Session and keeps the labels and node
 * names. classify then runs that session once per call and ranks the output.
 */
package com.welrorio.tensorplugin;

import org.tensorflow.Graph;
import org.tensorflow.Result;
import org.tensorflow.Session;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.proto.GraphDef;
import org.tensorflow.types.TFloat32;

import java.io.IOException;
import java.io.InputStream;
import java.util.stream.IntStream;

public class HangulClassifier {

    private static final int MAX_RESULTS = 5;

    private Session session;
    private String[] labels;
    private int feedDimension;
    private String inputName;
    private String keepProbName;
    private String outputName;

    public static HangulClassifier create(InputStream model, String labelText, int feedDimension,
            String inputName, String keepProbName, String outputName) throws IOException {
        Graph graph = new Graph();
        graph.importGraphDef(GraphDef.parseFrom(model));
        HangulClassifier c = new HangulClassifier();
        c.session = new Session(graph);
        // Splitting on LF or CRLF drops trailing empty strings, so a final newline adds no label;
        // line i names output score i.
        c.labels = labelText.split("\r?\n");
        c.feedDimension = feedDimension;
        c.inputName = inputName;
        c.keepProbName = keepProbName;
        c.outputName = outputName;
        return c;
    }

    public String[] classify(float[] pixels) {
        float[] scores = new float[labels.length];
        // pixels must hold feedDimension squared values, fed as one row of shape [1, d*d]; the
        // keep-probability input always gets 1, and all three resources are closed once the scores
        // are copied out.
        try (TFloat32 input = TFloat32.tensorOf(Shape.of(1, feedDimension * feedDimension), DataBuffers.of(pixels));
             TFloat32 keepProb = TFloat32.scalarOf(1f);
             Result result = session.runner().feed(inputName, input).feed(keepProbName, keepProb)
                     .fetch(outputName).run()) {
            ((TFloat32) result.get(0)).copyTo(DataBuffers.of(scores));
        }
        // Indices are sorted by descending score and the first five are mapped to labels; the sort
        // is stable, so tied scores keep label order. Scores 3,5,0,6,2,4 give indices 3,1,5,0,4.
        return IntStream.range(0, scores.length).boxed()
                .sorted((a, b) -> Float.compare(scores[b], scores[a]))
                .limit(MAX_RESULTS).map(i -> labels[i]).toArray(String[]::new);
    }
}
