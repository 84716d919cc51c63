/*
 * Checks that the course tab lists each course from the stored config in config order, and that
 * tapping one starts a view intent on the video address the config gives for that course's type.
 */
package com.seldevan.common.course;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;

import org.junit.Test;

/** The course tab. */
public class FgCourseTest extends AppTest {

	@Test
	public void listsTheCoursesAndPlaysOne() {
		ActMain main = home("admin");
		click(main.findViewById(com.vellerix.manage.R.id.bbm_v_course));
		ListView lv = main.findViewById(R.id.cfc_lv);
		BeanCourse[] courses = BbgConfigCommon.getIns().getCourse();
		assertEquals(courses.length, lv.getCount());
		// Row 1 must show the title of courses[1], so the list keeps the config order.
		assertEquals(courses[1].getTitle(), ((TextView) lv.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent it = started(main);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// The data must equal the video address for the course's type, not one stored on the
		// course itself.
		assertEquals(BbgConfigCommon.getIns().getVideoUrl(courses[1].getType()), it.getDataString());
	}
}
