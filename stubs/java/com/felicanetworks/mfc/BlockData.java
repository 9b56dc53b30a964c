/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

public class BlockData {
    private final Block block;
    private final Data data;

    public BlockData(Block block, Data data) {
        this.block = block;
        this.data = data;
    }

    public Block getBlock() {
        return block;
    }

    public Data getData() {
        return data;
    }
}
