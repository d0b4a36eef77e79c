/*
 * Inflates fragment_home and wires its two buttons, each starting one activity from the host
 * activity. The intents carry no extras, so neither the chart screen nor the quick report receives
 * a student from here. The fragment keeps no state of its own between view creations.
 */
package com.melderio.melderio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melderio.melderio.R;
import com.melderio.melderio.ReportsActivity;
import com.melderio.melderio.acitivity.QuickReport;

/**
 * Home content: opens the attendance chart and the quick report of the active student.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.btn_attendance_chart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReportsActivity.class));
            }
        });
        view.findViewById(R.id.btn_quick_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QuickReport.class));
            }
        });
        return view;
    }
}
