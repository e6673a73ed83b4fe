/*
 * A fragment that only supplies its layout resource to BaseFragment and registers no listeners.
 */
package com.obdatia.hxdsb.fragment.sub;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.fragment.BaseFragment;

public class SubFragment extends BaseFragment {

	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_whats_hot;
	}

	@Override
	protected void setListener() {

	}
}
