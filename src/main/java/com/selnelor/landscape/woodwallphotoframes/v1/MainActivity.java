package com.selnelor.landscape.woodwallphotoframes.v1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Launcher. Its layout holds StartFragment, which does all the work.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called first, so requests a fragment started are routed to it before the check below.
        super.onActivityResult(requestCode, resultCode, data);

        // Requests a fragment started carry its index in the upper 16 bits and were already
        // handed to it by super. The rest were started with this activity (the camera chooser
        // uses getActivity()), so StartFragment gets them here.
        if ((requestCode & 0xffff0000) == 0) {
            // Found by layout id, because activity_main declares it rather than a transaction
            // adding it.
            Fragment startFragment = getSupportFragmentManager().findFragmentById(R.id.startFragment);
            startFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
