/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

/** The chip client. TODO(issue 3): the in-memory chip. */
public class Felica {
}
