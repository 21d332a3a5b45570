/*
 * Tab fragment whose layout root is a ListView. It turns the help topics into two-line rows for a
 * SimpleAdapter and keeps the topic list so a click can find the topic's link. Rows are built in
 * the order HelpTopicsHelper returns the topics, so list positions match indexes into topics.
 */
package com.obnebex.gopro.view.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.view.tabs.TabFragment;
import com.obnebex.gopro.recording.HelpTopic;
import com.obnebex.gopro.recording.HelpTopicsHelper;
import com.obnebex.gopro.view.activities.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Help tab of AboutActivity: lists the help topics with their descriptions. A tap opens the
 * topic's page in WebActivity.
 */
public class HelpFragment extends TabFragment implements AdapterView.OnItemClickListener {

    private List<HelpTopic> topics;

    public static TabFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes fragment_help's root view is a ListView; any other root type throws
        // ClassCastException here.
        ListView list = (ListView) inflater.inflate(R.layout.fragment_help, container, false);

        topics = HelpTopicsHelper.getHelpTopics(getActivity());
        // Each row map uses the keys title and description, which the from array below maps to
        // text1 and text2 of the platform's two-line item layout.
        List<Map<String, String>> rows = new ArrayList<>();
        for (HelpTopic topic : topics) {
            Map<String, String> row = new HashMap<>();
            row.put("title", topic.getTitle());
            row.put("description", topic.getDescription());
            rows.add(row);
        }
        list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "description"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        // position indexes topics directly, which holds because the rows were built one per topic
        // in the same order. The link reaches WebActivity under the extra_url key.
        intent.putExtra("extra_url", topics.get(position).getLink());
        startActivity(intent);
    }
}
