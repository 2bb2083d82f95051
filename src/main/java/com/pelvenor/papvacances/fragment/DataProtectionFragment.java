/*
 * Downloads the data-protection page at PAPApplication.DATA_PROTECTION_URL and shows it as
 * plain-text sections. onCreateView builds the header, turns off the sliding menu, starts an
 * AQuery request and returns the view at once, and the callback fills the view later. The callback
 * takes the first h1 as the title and the first div whose class is "bloc" as the intro text, then
 * builds one included section for each h2. A shared index, div_number, walks the divs forward, so
 * the sections pair with the bloc divs in document order. The progress view is hidden either way,
 * and a non-200 status shows the error view instead.
 */
package com.pelvenor.papvacances.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

import java.net.HttpURLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DataProtectionFragment extends BaseFragment {

	public static final String FRAGMENT_TAG = "DataProtectionFragment";

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// rootView, inflater and container are final because the asynchronous callback uses them
		// after this method has returned.
		final View rootView = inflater.inflate(R.layout.fragment_data_protection, container,
				false);
		((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.data_protection);
		((TextView) rootView.findViewById(R.id.header_title)).setTextSize(18);
		((ImageView) rootView.findViewById(R.id.header_left_btn))
				.setImageResource(R.drawable.btn_int_masthead_back);
		rootView.findViewById(R.id.header_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});
		((MainActivity)getActivity()).enableSlidingMenu(false);
		String url = PAPApplication.DATA_PROTECTION_URL;
		AQuery aq = new AQuery(getActivity());
		aq.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String html, AjaxStatus status) {
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					Document doc = Jsoup.parse(html);
					((TextView)rootView.findViewById(R.id.text_view_header)).setText(doc.select("h1").first().text());
					Elements divs = doc.select("div");
					int div_number = 0;
					// Divs are checked in document order. className() gives the whole class
					// attribute, so a div with the classes "bloc intro" does not match.
					while (!divs.get(div_number).className().equalsIgnoreCase("bloc")) {
						div_number ++;
					}
					Elements pElements = divs.get(div_number).select("p");
					Elements ulsElements = divs.get(div_number).select("ul");
					String end = null;
					String text=divs.get(div_number).text();
					Elements liElements = null;
					if (ulsElements.size() > 0) {
						String unString = ulsElements.first().text();
						// end holds up to 9 characters taken from just before the list text. For
						// example, if the list starts at index 50, end is text.substring(40, 49);
						// at index 5, text.substring(0, 4). The paragraph ending with end gets the
						// li items appended as "\n - item".
						end = text.substring(Math.max(0, text.indexOf(unString)-10), Math.max(0, text.indexOf(unString)-1));
						liElements = ulsElements.select("li");
					}
					// text is reused: the whole bloc text was needed only to find end, and the
					// output is now built from the p elements alone, each followed by a blank
					// line.
					text = "";
					for (int i = 0; i < pElements.size(); i++) {
						text += pElements.get(i).text();
						if (end != null && pElements.get(i).text().endsWith(end)) {
							for (int j = 0; j < liElements.size(); j++) {
								text += "\n - " + liElements.get(j).text();
							}
						}
						text += "\n \n";
					}
					((TextView)rootView.findViewById(R.id.text_view_text)).setText(text);
					Elements titles = doc.select("h2");
					// Section i gets the h2 at index i and the bloc after the previous one, so
					// with three h2 elements the page's second to fourth bloc divs fill the three
					// sections.
					for (int i = 0; i< titles.size(); i ++) {
						// Inflated against container only to get layout params; the view is
						// attached to R.id.container below, not to container.
						View view = inflater.inflate(R.layout.data_protecction_include, container, false);
						((TextView)view.findViewById(R.id.text_view_include_header)).setText(titles.get(i).text());
						do {
							div_number ++;
						} while (!divs.get(div_number).className().equalsIgnoreCase("bloc"));
						pElements = divs.get(div_number).select("p");
						text=divs.get(div_number).text();
						// end is reset so that a section without a list appends no items, even
						// though liElements may still hold the previous section's items.
						end = null;
						ulsElements = divs.get(div_number).select("ul");
						if (ulsElements.size() > 0) {
							String un = ulsElements.first().text();
							end = text.substring(Math.max(0, text.indexOf(un)-10), Math.max(0, text.indexOf(un)-1));
							liElements = ulsElements.select("li");
						}
						text = "";
						for (int j = 0; j < pElements.size(); j++) {
							text += pElements.get(j).text();
							if (end != null && pElements.get(j).text().endsWith(end)) {
								for (int k = 0; k < liElements.size(); k++) {
									text += "\n - " + liElements.get(k).text();
								}
							}
							text += "\n \n";
						}
						((TextView)view.findViewById(R.id.text_view_include_text)).setText(text);
						((LinearLayout)rootView.findViewById(R.id.container)).addView(view);
					}
					rootView.findViewById(R.id.progress).setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.progress).setVisibility(View.GONE);
					rootView.findViewById(R.id.text_view_error).setVisibility(View.VISIBLE);
				}
			}

		});
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

}
