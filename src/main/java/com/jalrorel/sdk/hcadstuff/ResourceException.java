package com.jalrorel.sdk.hcadstuff;

/**
 * Thrown when a resource path cannot be resolved.
 */
public class ResourceException extends Exception {
	public ResourceException(String message) {
		super(message);
	}
}
