/*
 * Callback a wizard step uses to ask its host to show another step, optionally handing over an
 * updated plan.
 */
package com.melnedor.client;

import com.melnedor.client.model.Plan;

public interface ChangeSectionListener {

	public void setChangeSection(int stepSelected);

	public void setChangeSection(int stepSelected, Plan plan);

}
