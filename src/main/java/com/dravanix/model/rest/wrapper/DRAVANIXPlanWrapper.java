/*
 * Exposes a response's single plan together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXPlan;

public interface DRAVANIXPlanWrapper extends DRAVANIXErrorWrapper{

	DRAVANIXPlan getPlan();
}
