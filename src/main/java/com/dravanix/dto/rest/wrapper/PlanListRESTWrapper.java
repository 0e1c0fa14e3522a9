/*
 * Carries a plan list with the inherited error.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXPlan;
import com.dravanix.model.rest.wrapper.DRAVANIXPlanListWrapper;

import java.util.List;

public class PlanListRESTWrapper extends ErrorRESTWrapper implements DRAVANIXPlanListWrapper {
    
    private List<DRAVANIXPlan> plans;

    @Override
    public List<DRAVANIXPlan> getPlans() {
        return plans;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show through getPlans;
     * null is kept as null.
     */
    public void setPlans(List<DRAVANIXPlan> plans) {
        this.plans = plans;
    }
    
    

}
