/*
 * Stand-in for the PlayPhone game network event handler (com.playphone.psgn.PSGNHandler), which no registry serves.
 */
package com.playphone.psgn;

public class PSGNHandler {
}
