package com.nordevex.stubs;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Device stand-in for the app's process (registered in robolectric.properties): when the app kills
 * its own process, nothing of it runs after that call, and the phone takes it as the app's end.
 * Robolectric's own shadow only records the kill and goes on.
 */
@Implements(Process.class)
public class ProcessStandIn extends ShadowProcess {

	/** Thrown out of the app's call to end it; the phone catches it. */
	public static class Killed extends Error {
	}

	@Implementation
	protected static void killProcess(int pid) {
		if (pid == Process.myPid()) {
			throw new Killed();
		}
	}
}
