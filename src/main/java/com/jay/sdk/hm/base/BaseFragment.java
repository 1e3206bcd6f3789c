/*
 * Base fragment carrying one static int flag shared by every subclass.
 */
package com.jay.sdk.hm.base;

import android.app.Fragment;

public class BaseFragment extends Fragment {
	public static int nowIsDilog = 0;
}
