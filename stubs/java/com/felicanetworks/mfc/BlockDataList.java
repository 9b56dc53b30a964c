/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

import java.util.ArrayList;

public class BlockDataList extends ArrayList<BlockData> {
}
