/*
 * Inflates fragment_policy and returns it as the fragment's view, with no other setup or state.
 */
package rensarel.com.rensarel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rensarel.com.rensarel.R;

public class PrivacyPolicy extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policy, container, false);
        return view;
    }

}
