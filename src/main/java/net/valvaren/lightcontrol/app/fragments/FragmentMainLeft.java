/*
 * Builds a static side list of three fixed labels, Lights, Groups and Presets, shown through a
 * plain single-line ArrayAdapter; no selection handling is attached here.
 */
package net.valvaren.lightcontrol.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.valvaren.lightcontrol.R;

public class FragmentMainLeft extends Fragment {

	ListView mListView;
	
	List<String> mElements;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_main_left, container, false);

        // The labels are hard-coded in this order and rebuilt each time the view is created.
        mElements = new ArrayList<String>();
        mElements.add("Lights");
        mElements.add("Groups");
        mElements.add("Presets");
        
        mListView = (ListView) rootView.findViewById(R.id.fragment_main_left_list_view);
        // Uses the platform's simple one-line row layout, so each entry shows only its label text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mElements); 
        mListView.setAdapter(adapter);
        
        return rootView;
    }
}
