/*
 * Shows the configured courses as a two-line list, with the title over the description, and a tap
 * opens the course's video. The list's adapter and its click listener read the same array, so a
 * row's position is also the course's index in that array.
 */
package com.seldevan.common.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.widget.WdTopBar;

/**
 * The course tab: the config's courses (title over description); a tap opens the course's video
 * (BbgConfigCommon.openVideo with the course's type).
 */
public final class FgCourse extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_fg_course, container, false);
        ((WdTopBar) v.findViewById(R.id.cfc_wtb)).setGoneBack();

        // Read once per view creation; the adapter and the click listener below both keep this
        // same array.
        final BeanCourse[] courses = BbgConfigCommon.getIns().getCourse();
        ListView lv = (ListView) v.findViewById(R.id.cfc_lv);
        lv.setAdapter(new ArrayAdapter<BeanCourse>(inflater.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, courses) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The parent fills text1 with the course's toString(), and the two lines below
                // overwrite both texts.
                View row = super.getView(position, convertView, parent);
                BeanCourse course = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(course.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(course.getDescr());
                return row;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the course's type is passed on, not its file; the config resolves the video
                // from the type.
                BbgConfigCommon.getIns().openVideo(getContext(), courses[position].getType());
            }
        });
        return v;
    }
}
