/*
 * Exposes a response's list of plans together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXPlan;

import java.util.List;

public interface DRAVANIXPlanListWrapper extends DRAVANIXErrorWrapper{
	List<DRAVANIXPlan> getPlans();
	
}
