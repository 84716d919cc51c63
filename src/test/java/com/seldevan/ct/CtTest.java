package com.seldevan.ct;

import android.view.View;
import android.widget.ListView;

import com.seldevan.manage.AppTest;

/** Base of the sample, check-log and purchase-log tests: their days hold lists inside rows. */
public abstract class CtTest extends AppTest {

	/** The list view id inside a row. */
	public static ListView list(View v, int id) {
		return v.findViewById(id);
	}
}
