package com.zennotix.msb.android.system;

import android.content.Context;

import com.felicanetworks.mfc.BlockDataList;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.FSC;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaException;
import com.zennotix.msb.android.command.Processor;
import com.zennotix.msb.android.common.PageContext;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The FeliCa chip as the app uses it. TODO(issue 3): the real work.
 */
public class Card {
    public Exception onlineError;

    public static Card getInstance(Context context) throws Exception {
        throw new Exception("7-0");
    }

    public boolean connect(String className) { return false; }
    public void disconnect(String className) { }
    public Felica getFelica() { return null; }
    public FSC getFSC() { return null; }
    public void destroy() { }
    public void init() throws FelicaException { }
    public void polling(int systemCode) throws FelicaException { }
    public boolean getOpenFlg() { return false; }
    public void closeIC() throws FelicaException { }
    public byte[] getIDm() throws FelicaException { return null; }
    public Data[] readBlocks(BlockList list) throws FelicaException { return null; }
    public void writeBlocks(BlockDataList list) throws FelicaException { }
    public void verifyPIN(BlockDataList list) throws FelicaException { }
    public void changePIN(BlockDataList list) throws FelicaException { }
    public void enablePIN(BlockDataList list) throws FelicaException { }

    public PageContext online(String url, String method, String headerKey, Hashtable headers,
            PageContext ctx, Processor processor, FileSystem fs) throws IOException, FelicaException {
        return null;
    }

    public void fnService(String serviceCode, int nBlocks, byte[][] blockNos, String resultKeyWarning,
            String resultKey, PageContext ctx) throws IOException, FelicaException {
    }
}
