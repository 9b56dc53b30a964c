/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip, blank or loaded from a card file (stubs/chip.txt). See the README.
 */
package com.felicanetworks.mfc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The chip client. The chip itself is static state shared by every client: tests set it
 * (reset() restores a blank chip), the start commands load a card file (load()).
 */
public class Felica {
    public static byte[] idm;
    public static int[] systemCodes;
    /** True: the chip does not answer polling. */
    public static boolean refusePolling;
    /** The chip's read/write area was divided (see the sdu stand-in). */
    public static boolean divided;
    /** PIN of each PIN service code; a service without an entry has no PIN. */
    public static final Map<Integer, Long> pins = new HashMap<>();
    public static final Map<Integer, Boolean> pinEnabled = new HashMap<>();
    private static final Map<String, byte[]> blocks = new HashMap<>();

    static {
        reset();
    }

    public static synchronized void reset() {
        idm = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
        systemCodes = new int[] {0x0003, 0xFE00};
        refusePolling = false;
        divided = false;
        pins.clear();
        pinEnabled.clear();
        blocks.clear();
    }

    /**
     * A blank chip, then the items of a card file (its top comment lines explain the form):
     * idm HEX, pin SERVICE PIN on|off, block SERVICE NUMBER HEX, polling yes|no.
     */
    public static synchronized void load(String file) throws IOException {
        reset();
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("idm")) {
                    idm = hex(w[1], 8);
                } else if (w[0].equals("pin")) {
                    pins.put(Integer.decode(w[1]), Long.parseLong(w[2]));
                    pinEnabled.put(Integer.decode(w[1]), yes(w[3], "on", "off"));
                } else if (w[0].equals("block")) {
                    setBlock(Integer.decode(w[1]), Integer.decode(w[2]), hex(w[3], 16));
                } else if (w[0].equals("polling")) {
                    refusePolling = !yes(w[1], "yes", "no");
                } else if (!w[0].isEmpty() && !w[0].startsWith("#")) {
                    throw new IllegalArgumentException();
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ": not an item: " + line);
            }
        }
    }

    private static byte[] hex(String s, int n) {
        if (!s.matches("(?i)[0-9a-f]{" + 2 * n + "}")) throw new IllegalArgumentException();
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static boolean yes(String s, String yes, String no) {
        if (!s.equals(yes) && !s.equals(no)) throw new IllegalArgumentException();
        return s.equals(yes);
    }

    public static synchronized void setBlock(int serviceCode, int blockNo, byte[] data) {
        blocks.put(serviceCode + "/" + blockNo, data.clone());
    }

    /** The 16 bytes of a block; unwritten blocks read as zeros. */
    public static synchronized byte[] getBlock(int serviceCode, int blockNo) {
        byte[] b = blocks.get(serviceCode + "/" + blockNo);
        return b == null ? new byte[16] : b.clone();
    }

    private boolean active;
    private boolean opened;
    private int selected = -1;

    public void activate() {
        active = true;
    }

    public void inactivate() {
        active = false;
        opened = false;
        selected = -1;
    }

    private void check(int id, boolean needSelected) throws FelicaException {
        if (!active) throw new FelicaException(id, FelicaException.TYPE_NOT_ACTIVATED);
        if (!opened) throw new FelicaException(id, FelicaException.TYPE_NOT_OPENED);
        if (needSelected && selected < 0) throw new FelicaException(id, FelicaException.TYPE_NOT_SELECTED);
    }

    public void open() throws FelicaException {
        if (!active) throw new FelicaException(FelicaException.ID_OPEN, FelicaException.TYPE_NOT_ACTIVATED);
        if (opened) throw new FelicaException(FelicaException.ID_OPEN, FelicaException.TYPE_ALREADY_OPENED);
        opened = true;
    }

    public void close() throws FelicaException {
        check(FelicaException.ID_CLOSE, false);
        opened = false;
        selected = -1;
    }

    /** Polls a system code. */
    public void select(int systemCode) throws FelicaException {
        check(FelicaException.ID_POLLING, false);
        if (!refusePolling) {
            for (int sc : systemCodes) {
                if (sc == systemCode) {
                    selected = systemCode;
                    return;
                }
            }
        }
        selected = -1;
        throw new FelicaException(FelicaException.ID_POLLING, FelicaException.TYPE_NO_RESPONSE);
    }

    public byte[] getIDm() throws FelicaException {
        check(FelicaException.ID_IDM, true);
        return idm.clone();
    }

    /** Cyclic services are those the app writes as cyclic (low nibble 0C, 0D, 0F). */
    private static boolean isCyclic(int serviceCode) {
        int a = serviceCode & 0x0F;
        return a == 0x0C || a == 0x0D || a == 0x0F;
    }

    public Data[] read(BlockList list) throws FelicaException {
        check(FelicaException.ID_READ, true);
        Data[] out = new Data[list.size()];
        for (int i = 0; i < out.length; i++) {
            Block b = list.get(i);
            byte[] bytes = getBlock(b.getServiceCode(), b.getBlockNo());
            out[i] = isCyclic(b.getServiceCode()) ? new CyclicData(bytes) : new RandomData(bytes);
        }
        return out;
    }

    public void write(BlockDataList list) throws FelicaException {
        check(FelicaException.ID_WRITE, true);
        for (BlockData bd : list) {
            Data d = bd.getData();
            byte[] bytes = d instanceof RandomData ? ((RandomData) d).getBytes()
                    : d instanceof CyclicData ? ((CyclicData) d).getBytes() : null;
            if (bytes == null || bytes.length != 16) {
                throw new FelicaException(FelicaException.ID_WRITE, FelicaException.TYPE_ILLEGAL_DATA);
            }
        }
        for (BlockData bd : list) {
            Data d = bd.getData();
            setBlock(bd.getBlock().getServiceCode(), bd.getBlock().getBlockNo(),
                    d instanceof RandomData ? ((RandomData) d).getBytes() : ((CyclicData) d).getBytes());
        }
    }

    private Long pinOf(BlockData bd, long given) throws FelicaException {
        Long pin = pins.get(bd.getBlock().getServiceCode());
        if (pin == null) throw new FelicaException(FelicaException.ID_PIN, FelicaException.TYPE_ILLEGAL_DATA);
        if (pin != given) throw new FelicaException(FelicaException.ID_PIN, FelicaException.TYPE_PIN_MISMATCH);
        return pin;
    }

    public void checkPIN(BlockDataList list) throws FelicaException {
        check(FelicaException.ID_PIN, true);
        for (BlockData bd : list) pinOf(bd, ((PINCheckData) bd.getData()).getPIN());
    }

    public void changePIN(BlockDataList list) throws FelicaException {
        check(FelicaException.ID_PIN, true);
        for (BlockData bd : list) {
            PINChangeData d = (PINChangeData) bd.getData();
            pinOf(bd, d.getOldPIN());
            pins.put(bd.getBlock().getServiceCode(), d.getNewPIN());
        }
    }

    public void enablePIN(BlockDataList list) throws FelicaException {
        check(FelicaException.ID_PIN, true);
        for (BlockData bd : list) {
            PINEnableData d = (PINEnableData) bd.getData();
            pinOf(bd, d.getPIN());
            pinEnabled.put(bd.getBlock().getServiceCode(), d.isEnable());
        }
    }
}
