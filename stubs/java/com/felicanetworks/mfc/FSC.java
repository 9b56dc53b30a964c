/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

/** The chip-to-server session client. TODO(issue 3). */
public class FSC {
}
