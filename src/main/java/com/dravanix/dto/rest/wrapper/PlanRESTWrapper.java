package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXPlan;
import com.dravanix.model.rest.wrapper.DRAVANIXPlanWrapper;

public class PlanRESTWrapper extends ErrorRESTWrapper implements DRAVANIXPlanWrapper {
    private DRAVANIXPlan plan;

    @Override
    public DRAVANIXPlan getPlan() {
        return plan;
    }

    /**
     * Unlike most wrappers here, accepts any DRAVANIXPlan implementation rather than a REST class.
     */
    public void setPlan(DRAVANIXPlan plan) {
        this.plan = plan;
    }

}
