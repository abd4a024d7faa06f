/*
 * Shows a three-entry navigation list (Lights, Groups, Presets) in a ListView, one text row per
 * entry, using the platform's simple_list_item_1 layout.
 */
package net.valvaren.lightcontrol.app.lightselector.fragments;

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

public class FragmentLightSelectorLeft extends Fragment {
	ListView mListView;
	List<String> mElements;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_main_left, container, false);
		
		// Entries are hard-coded strings and are rebuilt on every onCreateView.
		mElements = new ArrayList<String>();
		mElements.add("Lights");
		mElements.add("Groups");
		mElements.add("Presets");
		
		mListView = (ListView) rootView.findViewById(R.id.fragment_main_left_list_view);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mElements);
		mListView.setAdapter(adapter);

		return rootView;
	}
}
