/*
 * Displays a static layout and offers one method that finishes the activity.
 */
package com.aldelix.measure;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class NothingToCalibrate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nothing_to_calibrate);
    }

    // wird beim Anklicken des Buttons aufgerufen
    public void goBackToMainActivity(View button)
    {
        // Ends this activity so that the previous one on the back stack shows again. The View is
        // not read.
        finish();

    }
}
