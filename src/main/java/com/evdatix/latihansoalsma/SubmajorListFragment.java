/*
 * Lists submajors by name and opens the subject list for the one tapped. onActivityCreated reads
 * the submajors from ContentRepository and builds an array of names in the same order, so a row
 * position indexes submajors directly in onListItemClick. The ad helper created in onCreateView is
 * resumed, paused and destroyed along with the fragment.
 */
package com.evdatix.latihansoalsma;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdatix.latihansoalsma.data.AdManager;
import com.evdatix.latihansoalsma.data.ContentRepository;
import com.evdatix.latihansoalsma.data.ScoreManager;
import com.evdatix.latihansoalsma.data.Submajor;

import java.util.ArrayList;

public class SubmajorListFragment extends android.support.v4.app.ListFragment {

    /**
     * Null until onActivityCreated loads it; row clicks index into it by position.
     */
    ArrayList submajors = null;
    AdManager adHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_submajor, container, false);

        ScoreManager.refreshToolbar(getActivity(), v);

        adHelper = new AdManager(getActivity());

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent;
        intent = new Intent(getActivity(), SelectSubjectActivity.class);
        // Only the tapped submajor's id is passed to SelectSubjectActivity.
        intent.putExtra(getString(R.string.EXTRA_MESSAGE_SUBMAJOR_ID), ((Submajor) submajors.get(position)).submajorId);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContentRepository cr = new ContentRepository(getActivity());
        submajors = cr.getSubmajors();
        // With no submajors, no adapter is set, so there are no rows to tap.
        if (submajors.size() > 0) {
            String[] stringArray = new String[submajors.size()];
            for (int i = 0; i < submajors.size(); i++) {
                stringArray[i] = ((Submajor) submajors.get(i)).submajorName;
            }
            // Each row inflates listitem_submajor and writes the name into its textViewName view.
            ArrayAdapter submajorListAdapter = new ArrayAdapter(
                    this.getActivity(),
                    R.layout.listitem_submajor,
                    R.id.textViewName,
                    stringArray
            );
            setListAdapter(submajorListAdapter);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        adHelper.resumeBanner();
    }

    @Override
    public void onPause() {
        adHelper.pauseBanner();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        adHelper.destroyBanner();

        super.onDestroy();
    }
}
