/*
 * Builds the about screen, which has a fixed title and the about_text string resource rendered
 * from HTML markup into styled text. Tapping the llDone area sends an ACTION_VIEW intent for a web
 * address, so the system picks an app that can open the page. The screen holds no state beyond the
 * text view.
 */
package com.rendavex.eq2m;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class AboutFragment extends SherlockFragment {
	private TextView wvStats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, null);
        ((TextView)view.findViewById(R.id.resourceTitle)).setText("About EQ2GO!");
        wvStats = (TextView)view.findViewById(R.id.wvStats);
        wvStats.setText(Html.fromHtml(getString(R.string.about_text)));
        final LinearLayout llDone = (LinearLayout)view.findViewById(R.id.llDone);
        llDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String url = "http://www.developer.example";
            	// The intent is implicit: only the action and the data URI decide which app
            	// receives it.
            	Intent i = new Intent(Intent.ACTION_VIEW);
            	i.setData(Uri.parse(url));
            	startActivity(i);
            }
        });
        return view;
    }
}
