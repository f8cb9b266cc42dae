package com.tendcloud.tenddata;

/**
 * Stand-in for the analytics SDK's mission events; each call is logged as an event.
 */
public class TDGAMission {
	public static void onBegin(String missionId) {
		TalkingDataGA.event("onBegin " + missionId);
	}

	public static void onCompleted(String missionId) {
		TalkingDataGA.event("onCompleted " + missionId);
	}

	public static void onFailed(String missionId, String cause) {
		TalkingDataGA.event("onFailed " + missionId + " " + cause);
	}
}
