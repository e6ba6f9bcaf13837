package com.baidu.mapapi.search.route;

/** Stand-in for the Baidu map SDK's walking route request. */
public class WalkingRoutePlanOption {

	PlanNode mFrom;
	PlanNode mTo;

	public WalkingRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}
}
