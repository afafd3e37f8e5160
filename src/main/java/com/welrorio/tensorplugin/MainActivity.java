/*
 * Exposes a single shared plugin object that loads a Hangul classifier model and runs
 * classification on pixel arrays. A call to load hands the work to a background thread, which
 * reads the model file and stores the new classifier in a shared volatile field. Calls to classify
 * read that field, so they return null until a load has finished successfully. RequestMessage
 * separately sends a fixed message to a Unity game object.
 */
package com.welrorio.tensorplugin;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;

public class MainActivity {

    public final static String TAG = "AndroidPlugin";

    public static final int FEED_DIMENSION = 64;

    private static MainActivity instance = null;
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static MainActivity getInstance(){
        if(instance == null){
            instance = new MainActivity();
        }
        return instance;
    }


    /**
     * Volatile so a classifier written by the loader thread is seen by threads calling classify;
     * stays null until a load succeeds.
     */
    volatile HangulClassifier classifier = null;



    public void load(Context _ctx, final String _modelFileName, final String _labelText)
    {

        Log.d(TAG, "Load Model Started!! ");

        if( _ctx == null)
        {
            Log.e(TAG, "ctx can not be NULL!!");
            return;
        }

        // Returns as soon as the loader thread starts, so the completion log below means only that
        // loading began.
        loadModel(_ctx, _modelFileName, _labelText);



        Log.d(TAG, "Load Model Completed!! ");

    }

    private void loadModel(final Context _ctx, final String fileName, final String _labelText){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    File fm = new File(fileName);

                    Log.d(TAG, "path : "+ fm.getPath());
                    // 모델 불러오기
                    try (FileInputStream fs = new FileInputStream(fm)) {

                        // Builds the classifier from the open stream, the label text, a feed
                        // dimension of 64, and the graph node names for input, keep probability
                        // and output.
                        classifier = HangulClassifier.create(
                                fs,
                                _labelText,
                                FEED_DIMENSION,
                                "input",
                                "keep_prob",
                                "output");
                    }


                } catch (Exception e) {
                    // classifier keeps its previous value.
                    Log.e(TAG, "Error loading pre-trained model.", e);
                }
            }
        });


        t.start();
    }




    public String[] classify(float[] _pixels)
    {
        Log.d(TAG, "Classify Started");


        // A missing classifier is treated the same as an empty result.
        String[] results = classifier == null ? null : classifier.classify(_pixels);

        if( results == null || results.length == 0)
        {
            Log.e(TAG, "Classify Results NULL");
            // Empty arrays become null, so callers only need a null check.
            results = null;
        }
        else
        {

            String str = "";
            // Joins the labels for the log line, for example {"a","b"} becomes "a, b".
            for(int i=0; i<results.length; i++)
            {
                str+=results[i];

                if( i < results.length -1)
                    str+=", ";
            }

            Log.d(TAG, "Classify Complete : "+str);
        }



        return results;
    }

    public void RequestMessage(){
        // Sends a fixed text to the OnMessageReceived method of the PluginGameObject in the Unity
        // scene.
        UnityPlayer.UnitySendMessage("PluginGameObject", "OnMessageReceived", "Hello, World!");
    }

}
