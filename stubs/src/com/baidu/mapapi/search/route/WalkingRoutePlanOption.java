package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK's route search (a route service that can't be had here): the
 * start and end of a walking search.
 */
public class WalkingRoutePlanOption {
    public PlanNode mFrom;
    public PlanNode mTo;

    public WalkingRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }
}
