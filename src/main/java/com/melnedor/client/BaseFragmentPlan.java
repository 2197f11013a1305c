/*
 * Base for wizard step fragments, holding the ChangeSectionListener the host sets so a step can
 * ask for another section.
 */
package com.melnedor.client;

import com.melnedor.client.fragments.BaseFragment;

public class BaseFragmentPlan extends BaseFragment{

	protected ChangeSectionListener listener;

	public void setChangeSectionListener(ChangeSectionListener listener) {
		this.listener = listener;
	}

}
