package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

/** Stand-in for the Baidu map SDK's walking route: start, end and the steps between. */
public class WalkingRouteLine {

	/** One step of the walk, through its way points. */
	public static class WalkingStep {

		private final List<LatLng> mWayPoints;

		WalkingStep(List<LatLng> wayPoints) {
			mWayPoints = wayPoints;
		}

		public List<LatLng> getWayPoints() {
			return mWayPoints;
		}
	}

	private final RouteNode mStarting;
	private final RouteNode mTerminal;
	private final List<WalkingStep> mSteps;

	WalkingRouteLine(RouteNode starting, RouteNode terminal, List<WalkingStep> steps) {
		mStarting = starting;
		mTerminal = terminal;
		mSteps = steps;
	}

	public RouteNode getStarting() {
		return mStarting;
	}

	public RouteNode getTerminal() {
		return mTerminal;
	}

	/** The line's own step list, which callers may change. */
	public List<WalkingStep> getAllStep() {
		return mSteps;
	}
}
