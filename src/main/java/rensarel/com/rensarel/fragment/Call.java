/*
 * Inflates the contact layout without attaching it to the container, because the fragment manager
 * adds the returned view itself.
 */
package rensarel.com.rensarel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rensarel.com.rensarel.R;

/**
 * Static Contact screen showing the fragment_call layout.
 */
public class Call extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call, container, false);
    }

}
