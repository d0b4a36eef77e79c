/*
 * Shows the terms text from resources in the shared fragment_page layout, the same page
 * AboutFragmant fills with its own text; nothing else is loaded or kept.
 */
package com.melderio.melderio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderio.melderio.R;

public class TermsFragmant extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) view.findViewById(R.id.tv_page)).setText(R.string.terms_text);
        return view;
    }
}
