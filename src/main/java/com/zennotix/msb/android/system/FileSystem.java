/*
 * Keeps an in-memory tree of app directories and files and stores it as one serialized record
 * through FileManager, with a byte quota and per-app permission checks. open loads that record, or
 * format starts an empty tree, and init then parses each app's %info file into the apps table that
 * the permission checks consult. write, create and delete edit the tree, charge or release each
 * entry's serialized size against nokori, and set isChanged; commit serializes the whole tree,
 * checks the byte count against used, and stores it. root and apps start null, so open or format
 * must run before the tree methods. Errors set m_strErrCodeHold on the PageContext and then throw.
 */
package com.zennotix.msb.android.system;

import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("unchecked")
public final class FileSystem {
	/**
	 * This constructor only builds the FileManager; mainSvc, extendTotal and the counters keep
	 * their defaults.
	 */
	FileSystem(MainService mainService){
		fileManager = new FileManager(mainService);
	}
	
	/**
	 * The quota comes from the FileManager's extended total. The tree stays null until open or
	 * format runs.
	 */
	FileSystem(MainService mainService, int fs_total_size) throws IOException {
		this.mainSvc = mainService;
		fileManager = new FileManager(mainService, fs_total_size);
        extendTotal = fileManager.getExtendTotal();
        apps = null;
        root = null;
        isChanged = false;
        used = 0;
        nokori = 0;
    }

	/**
	 * Rebuilds apps from root. Each root key is an app id whose directory holds a %info file, and
	 * dsetUpdate decodes that file's bytes into a fresh table. An app whose content is null or
	 * fails to decode is left out of apps, but the loop still goes on, so every other app gets
	 * loaded. The call then fails with 1-1-4, leaving apps partly filled.
	 */
	private synchronized void init(PageContext pagecontext) throws IOException {
		apps = new Hashtable();
        boolean allLoaded = true;
        for (Enumeration enumeration = root.keys(); enumeration.hasMoreElements();) {
            String appId = (String)enumeration.nextElement();
            Vector vector = (Vector)((Hashtable)root.get(appId)).get(APPINFO_NAME);
            byte infoBytes[] = (byte[])vector.elementAt(FS_INDEX_CONTENT);
            Hashtable parsedInfo = null;
            if (infoBytes != null) {
                Hashtable info = new Hashtable();
                try {
                    // An IOException from decoding only marks the app as missing. The failure is
                    // reported once, after the loop.
                    UtilTools.dsetUpdate(info, infoBytes, pagecontext);
                    apps.put(appId, info);
                    parsedInfo = info;
                }
                catch(IOException e) { ; }
            }
            if(parsedInfo == null)
                allLoaded = false;
        }

        if (!allLoaded) {
        	pagecontext.m_strErrCodeHold = "1-1-4";
        	throw new IOException();
        }
    }

	/**
	 * Merges values into the primary vendor's info and rewrites its %info file. The vendor
	 * directory is created on first use, starting from an empty info table.
	 */
	public synchronized void registVendor(Hashtable<Object, Object> values, PageContext pagecontext) throws IOException {
        Hashtable vendorDir = (Hashtable)root.get(PRMVND_APPID);
        Hashtable vendorInfo = null;
        if(vendorDir == null){
            vendorDir = create(root, PRMVND_APPID, pagecontext);
            vendorInfo = new Hashtable();
        } else {
            vendorInfo = (Hashtable)apps.get(PRMVND_APPID);
        }
        // Merging before serializing keeps keys already stored unless values overrides them.
        UtilTools.dsetUpdate(vendorInfo, values);
        byte infoBytes[] = UtilTools.dsetSerialize(vendorInfo);
        // allowReserved is true because %info starts with % and checkFileName would reject it
        // otherwise.
        write(vendorDir, APPINFO_NAME, infoBytes, pagecontext, true);
        apps.put(PRMVND_APPID, vendorInfo);
    }

	/**
	 * Needs a primary vendor with a non-empty vendor_url list, else 6-1-1. An existing app needs
	 * checkPermRW, except the primary vendor's own id while its info has no application_id. That
	 * case, like creating a new app, needs the page location to start with one of the vendor URLs.
	 * The info is then stored as the app's %info file and in apps.
	 */
	public synchronized void registApp(String appId, Hashtable<Object, Object> info, PageContext pagecontext) throws IOException, SecurityException {
        Hashtable vendorInfo = (Hashtable)apps.get(PRMVND_APPID);
        String vendorUrls[] = null;
        if(vendorInfo != null)
            vendorUrls = (String[])vendorInfo.get(VND_URL);
        if(vendorUrls == null || vendorUrls.length == 0){
            pagecontext.m_strErrCodeHold = "6-1-1";
            throw new SecurityException();
        }
        Hashtable appDir = (Hashtable)root.get(appId);
        if(appDir != null)
            if(appId.equals(PRMVND_APPID) && vendorInfo.get(APP_NAME) == null){
                boolean allowed = false;
                for(int j = 0; j < vendorUrls.length; j++)
                    if(pagecontext.m_strLoc.startsWith(vendorUrls[j])){
                        allowed = true;
                        break;
                    }

                if(!allowed){
                    pagecontext.m_strErrCodeHold = "6-1-1";
                    throw new SecurityException();
                }
            } else {
                checkPermRW(appId, pagecontext);
            }
        if(appDir == null){
            boolean allowed = false;
            for(int k = 0; k < vendorUrls.length; k++)
                if(pagecontext.m_strLoc.startsWith(vendorUrls[k])){
                    allowed = true;
                    break;
                }

            if(!allowed){
                pagecontext.m_strErrCodeHold = "6-1-1";
                throw new SecurityException();
            }
            create(root, appId, pagecontext);
            appDir = (Hashtable)root.get(appId);
        }
        // The vendor's URL keys are copied into the new info, so re-registering the vendor app
        // does not lose what registVendor stored.
        if(appId.equals(PRMVND_APPID)){
            info.put(PRMVND_URL, vendorInfo.get(PRMVND_URL));
            info.put(VND_URL, vendorInfo.get(VND_URL));
        }
        try{
            byte infoBytes[] = UtilTools.dsetSerialize(info);
            write(appDir, APPINFO_NAME, infoBytes, pagecontext, true);
        }catch(Exception e){
            // Only a directory created above goes; an app registered before keeps its files and info.
            if(apps.get(appId) == null)
                delete(root, appId, pagecontext, false);
            throw e;
        }
        apps.put(appId, info);
        // This marks the page as connected to appId, so later checkPermRW calls for appId pass at once.
        pagecontext.m_strConnId = appId;
    }

	/**
	 * An unknown id returns quietly with no permission check. The app's entry in apps is removed
	 * before its directory is deleted.
	 */
	public synchronized void removeApp(String appId, PageContext pagecontext) throws IOException {
        if(apps.get(appId) == null)
            return;
        checkPermRW(appId, pagecontext);
        if(apps.remove(appId) != null){
            delete(root, appId, pagecontext, false);
        }
    }

	/**
	 * Returns the app's live directory table, not a copy, so changes to it edit the tree directly
	 * without any quota accounting.
	 */
	public synchronized Hashtable<Object, Object> getApp(String appId, PageContext pagecontext) throws SecurityException {
        checkPermRW(appId, pagecontext);
        return (Hashtable)root.get(appId);
    }

	/**
	 * Lists only apps whose info has application_id, each reduced to label, start URL, logo and
	 * removable flag. With no vendor URLs it returns an empty list. Otherwise the caller must be
	 * an internal page of the primary vendor app or an external page under the primary vendor URL,
	 * else 6-1-3.
	 */
	public synchronized Vector<Object> getApps(PageContext pagecontext) {
        Hashtable vendorInfo = (Hashtable)apps.get(PRMVND_APPID);
        String vendorUrls[] = null;
        if(vendorInfo != null)
            vendorUrls = (String[])vendorInfo.get(VND_URL);
        if(vendorUrls == null || vendorUrls.length == 0)
            return new Vector();
        // Example: an external page at a location outside primary_vendor_url fails here even when
        // the vendor has vendor_url entries.
        if((!pagecontext.m_bExt && !pagecontext.m_strAppId.equals(PRMVND_APPID)) || (pagecontext.m_bExt && !pagecontext.m_strLoc.startsWith((String)vendorInfo.get(PRMVND_URL)))){
            pagecontext.m_strErrCodeHold = "6-1-3";
            throw new SecurityException();
        }
        Vector vector = new Vector();
        for(Enumeration enumeration = apps.keys(); enumeration.hasMoreElements();){
            Object appId = enumeration.nextElement();
            Hashtable info = (Hashtable)apps.get(appId);
            Hashtable entry = new Hashtable();
            if(info.get(APP_NAME) != null){
                entry.put(APP_NAME, info.get(APP_NAME));
                entry.put(APP_LBL, info.get(APP_LBL));
                entry.put(APP_INDEX, info.get(APP_INDEX));
                entry.put(APP_LOGO, info.get(APP_LOGO));
                entry.put(APP_RMV, info.get(APP_RMV));
                vector.addElement(entry);
            }
        }

        return vector;
    }

	/**
	 * The check passes when the page is already connected to appId, belongs to app appId (which then
	 * connects it), or has a location starting with one of the app's perm_rw prefixes. Null or
	 * unknown ids fail with 1-1-1.
	 */
	public synchronized void checkPermRW(String appId, PageContext pagecontext) throws SecurityException {
        if(appId == null){
            pagecontext.m_strErrCodeHold = "1-1-1";
            throw new SecurityException();
        }
        Hashtable info = (Hashtable)apps.get(appId);
        if(info == null){
            pagecontext.m_strErrCodeHold = "1-1-1";
            throw new SecurityException();
        }
        boolean allowed=false;
        // A page already connected to appId needs no further checks.
        if(pagecontext.m_strConnId != null && pagecontext.m_strConnId.equals(appId)){
            allowed = true;
        }else if(pagecontext.m_strAppId != null && pagecontext.m_strAppId.equals(appId)){
            pagecontext.m_strConnId = appId;
            allowed = true;
        }else{
            // perm_rw is an array of location prefixes. Any prefix match grants access but does
            // not set the connection id.
            String rwPrefixes[] = (String[])info.get(APP_PERM_RW);
            if(rwPrefixes != null)
                for(int j = 0; j < rwPrefixes.length; j++)
                    if(pagecontext.m_strLoc.startsWith(rwPrefixes[j])){
                        allowed = true;
                        break;
                    }
        }
        // This last failure leaves m_strErrCodeHold as it was.
        if(!allowed)
            throw new SecurityException();
        else
            return;
    }

	/**
	 * caller is the calling page and target the page it opens. Access is allowed for an
	 * external target, a target in the caller's own app, or a resource under the primary vendor's
	 * res path. Otherwise the target app's perm_x must grant it.
	 */
	private synchronized void checkPermX(PageContext caller, PageContext target) {
        if(target.m_bExt)
            return;
        if(!caller.m_bExt && caller.m_strAppId != null && target.m_strAppId != null && target.m_strAppId.equals(caller.m_strAppId))
            return;
        // Any page may open resources under the primary vendor's res directory, whatever app it
        // belongs to.
        if(target.m_strLoc.startsWith("local://" + PRMVND_APPID + "/res/"))
            return;
        Hashtable info = (Hashtable)apps.get(target.m_strAppId);
        if(info != null){
            // perm_x is read as pairs: a String target prefix followed by a String[] of caller
            // prefixes. A matching prefix consumes its array here. For a prefix that does not
            // match, the loop takes its array on the next pass and skips it, because it is not a
            // String.
            Vector vector = (Vector)info.get(APP_PERM_X);
            for(Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();){
                Object targetPrefix = enumeration.nextElement();
                if((targetPrefix instanceof String) && target.m_strLoc.startsWith((String)targetPrefix)){
                    String callerPrefixes[] = (String[])enumeration.nextElement();
                    if(callerPrefixes != null)
                        for(int j = 0; j < callerPrefixes.length; j++)
                            if(caller.m_strLoc.startsWith(callerPrefixes[j]))
                                return;

                }
            }

        }
        // The error code is set on the target page, not the caller.
        target.m_strErrCodeHold = "6-2";
        throw new SecurityException();
    }

	/**
	 * With isDir true a directory is expected and returned; with false a file is expected and its
	 * content bytes are returned. A missing name gives 1-1-1 and a wrong type gives 1-1-2.
	 */
	public synchronized Object read(Hashtable<Object, Object> dir, String name, boolean isDir, PageContext pagecontext, boolean allowReserved) throws IOException {
        checkFileName(name, pagecontext, allowReserved);
        Object entry = dir.get(name);
        if(entry == null){
            pagecontext.m_strErrCodeHold = "1-1-1";
            throw new IOException();
        }
        // File entries are Vectors of [position, content] and directories are Hashtables. Anything
        // else counts as a wrong type.
        if(entry instanceof Vector){
            if(isDir){
                pagecontext.m_strErrCodeHold = "1-1-2";
                throw new IOException();
            } else {
                // Only the content bytes are returned; the stored position stays inside the tree.
                return ((Vector)entry).elementAt(FS_INDEX_CONTENT);
            }
        }
        if(entry instanceof Hashtable){
            if(isDir)
                return entry;
            pagecontext.m_strErrCodeHold = "1-1-2";
            throw new IOException();
        } else {
            pagecontext.m_strErrCodeHold = "1-1-2";
            throw new IOException();
        }
    }

	/**
	 * With exec true the execute check runs for caller; otherwise read-write
	 * access to the page's own app is needed. The file read is m_strRName inside the package
	 * directory m_strPkgNum.
	 */
	public synchronized Object read(PageContext pagecontext, PageContext caller, boolean exec) throws IOException {
        if(exec)
            checkPermX(caller, pagecontext);
        else
            checkPermRW(pagecontext.m_strAppId, pagecontext);
        String pkgNum = pagecontext.m_strPkgNum;
        // Files live two levels down: the app directory under root, then the package directory
        // named by m_strPkgNum. Reserved names are not allowed at either level.
        Hashtable pkgDir = (Hashtable)read((Hashtable)root.get(pagecontext.m_strAppId), pkgNum, true, pagecontext, false);
        String fileName = pagecontext.m_strRName;
        return read(pkgDir, fileName, false, pagecontext, false);
    }

	/**
	 * Stores data under name, replacing a file but never a directory (1-1-2). A new file is
	 * charged its full record size; a replacement is charged only the change in content length.
	 * That change is negative when the file shrinks, which returns space to nokori. Fails with
	 * 1-1-3 when nokori is smaller than the charge.
	 */
	public synchronized void write(Hashtable<Object, Object> dir, String name, byte data[], PageContext pagecontext, boolean allowReserved) throws IOException {
        checkFileName(name, pagecontext, allowReserved);
        Object entry = dir.get(name);
        int i = 0;
        if(entry == null){
            // type byte + position + length + content + UTF-encoded name
            i = 9 + data.length + utfLength(name) + SIZE_FNLEN;
        } else if(entry instanceof Vector){
            i = data.length - ((byte[])((Vector)entry).elementAt(FS_INDEX_CONTENT)).length;
        } else {
            pagecontext.m_strErrCodeHold = "1-1-2";
            throw new IOException();
        }
        if(nokori < i){
            pagecontext.m_strErrCodeHold = "1-1-3";
            throw new IOException();
        }
        Vector vector = new Vector();
        // The position is -1 until the next commit records the real offset.
        vector.addElement(new Integer(-1));
        vector.addElement(data);
        isChanged = true;
        dir.put(name, vector);
        used += i;
        nokori -= i;
    }

	/**
	 * Adds an empty directory, replacing any entry of the same name without releasing that entry's
	 * size. Example: a directory named "ab" costs 1 + 2 + 2 + 1 = 6 bytes, the last byte being its
	 * end marker.
	 */
	public synchronized Hashtable<Object, Object> create(Hashtable<Object, Object> dir, String name, PageContext pagecontext) throws IOException {
        checkFileName(name, pagecontext, false);
        Hashtable newDir = new Hashtable();
        // type byte + UTF-encoded name + end marker
        int i = SIZE_FTYPE + utfLength(name) + SIZE_FNLEN + SIZE_FTYPE;
        if(nokori < i){
            pagecontext.m_strErrCodeHold = "1-1-3";
            throw new IOException();
        }
        isChanged = true;
        dir.put(name, newDir);
        used += i;
        nokori -= i;
        return newDir;
    }

	/**
	 * Removes a file or a whole directory and releases the same size that write or create charged,
	 * so used and nokori stay in step with what commit writes. A missing name fails with 1-1-1.
	 */
	public synchronized void delete(Hashtable<Object, Object> dir, String name, PageContext pagecontext, boolean skipNameCheck) throws IOException {
        if(!skipNameCheck)
            checkFileName(name, pagecontext, skipNameCheck);
        Object entry = dir.get(name);
        if(entry == null){
            pagecontext.m_strErrCodeHold = "1-1-1";
            throw new IOException();
        }
        int i = 0;
        if(entry instanceof Vector){
            // The same formula as a new file in write, based on the content length now stored.
            i = 9 + ((byte[])((Vector)entry).elementAt(FS_INDEX_CONTENT)).length + utfLength(name) + SIZE_FNLEN;
        } else if(entry instanceof Hashtable){
            Hashtable subDir = (Hashtable)entry;
            Object childName;
            // Children are removed first so each one releases its own size. The recursive call
            // passes skipNameCheck true to skip name checks, because app directories hold reserved names
            // such as %info.
            for(Enumeration enumeration = subDir.keys(); enumeration.hasMoreElements(); delete(subDir, (String)childName, pagecontext, true))
                childName = enumeration.nextElement();

            i = SIZE_FTYPE + utfLength(name) + SIZE_FNLEN + SIZE_FTYPE;
        } else {
            pagecontext.m_strErrCodeHold = "1-1-4";
            throw new IOException();
        }
        isChanged = true;
        dir.remove(name);
        used -= i;
        nokori += i;
    }

	/**
	 * Does nothing unless there are pending changes. Otherwise it serializes the tree behind a
	 * 4-byte header and stores it as the FS record. If the byte count differs from used, or
	 * anything else fails, the scratch pad is cleared and an IOException is thrown. isChanged then
	 * stays true.
	 */
	public synchronized void commit(PageContext pagecontext) throws Exception {
        if(!isChanged)
            return;
        ByteArrayOutputStream bytearrayoutputstream = null;
        DataOutputStream dataoutputstream = null;
        try {
            // 48636 is SNAPSHOT_SIZE plus the 4-byte header; the stream grows past this if needed.
            bytearrayoutputstream = new ByteArrayOutputStream(48636);
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(extendTotal);
            // Offsets start at 4 because file positions are counted from the start of the record,
            // header included.
            int i = commit(root, dataoutputstream, 4);
            // Example: an empty tree serializes to just the root end marker, so the helper returns
            // 5 and used must be 1, the value format sets.
            if(used != i - 4)
                throw new IOException();
            // nokori is recomputed from used, so small drift from replacing directories in create
            // does not build up.
            nokori = extendTotal - used;
            // the leading int is replaced by the used size
            byte fsBytes[] = bytearrayoutputstream.toByteArray();
            // Big-endian, the same byte order DataInputStream.readInt uses in open.
            fsBytes[0] = (byte)(used >> 24 & 0xff);
            fsBytes[1] = (byte)(used >> 16 & 0xff);
            fsBytes[2] = (byte)(used >> 8 & 0xff);
            fsBytes[3] = (byte)(used & 0xff);
            setRecord(FileManager.FS_DID_FS, fsBytes);
            isChanged = false;
        }
        catch(Exception e){
            mainSvc.clearScrachPad("FileSystem.commit");
            throw new IOException();
        } finally {
            IOException ioexception = null;
            if(dataoutputstream != null)
                try {
                    dataoutputstream.close();
                }
                catch(IOException e) {
                    ioexception = e;
                }
            if(bytearrayoutputstream != null)
                try {
                    bytearrayoutputstream.close();
                }
                catch(IOException e) {
                    if(ioexception == null)
                        ioexception = e;
                }
            if(ioexception != null)
                throw ioexception;
        }
    }

	/**
	 * Writes every entry of dir, then an end marker, and returns the running offset. Files are
	 * written as type, content offset, length, content and name. Directories are written as type,
	 * their entries recursively, then the name, so a name always follows its entry. This is the
	 * order open reads them in.
	 */
	private synchronized int commit(Hashtable dir, DataOutputStream dataoutputstream, int i) throws IOException {
        Enumeration enumeration = dir.keys();
        while(enumeration.hasMoreElements()){
            String name = (String)enumeration.nextElement();
            Object entry = dir.get(name);
            if(entry instanceof Vector){
                byte data[] = (byte[])((Vector)entry).elementAt(FS_INDEX_CONTENT);
                dataoutputstream.writeByte(FTYPE_FILE);
                i++;
                // j is the offset of the content bytes, just past the 4-byte position and 4-byte
                // length fields. Example: a first file right after the header has its type at 4
                // and content at 5 + 4 + 4 = 13.
                int j = i + SIZE_FPOS + SIZE_FCLEN;
                dataoutputstream.writeInt(j);
                dataoutputstream.writeInt(data.length);
                dataoutputstream.write(data);
                ((Vector)entry).setElementAt(new Integer(j), FS_INDEX_POS);
                dataoutputstream.writeUTF(name);
                // This must match the size charged in write: 1 type byte + 4 position + 4 length +
                // content + 2-byte name length + name, counted in writeUTF's bytes.
                i += data.length + 8 + utfLength(name) + SIZE_FNLEN;
            } else if(entry instanceof Hashtable){
                Hashtable subDir = (Hashtable)entry;
                dataoutputstream.writeByte(FTYPE_DIR);
                i++;
                i = commit(subDir, dataoutputstream, i);
                dataoutputstream.writeUTF(name);
                i += utfLength(name) + SIZE_FNLEN;
            }
        }
        dataoutputstream.writeByte(FTYPE_END);
        return ++i;
    }

	/**
	 * Reads the first int of the magic record and reports whether it equals MAGIC. Any read
	 * failure becomes an IOException.
	 */
	synchronized boolean isMarked() throws IOException {
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        boolean marked = false;
        try {
            bytearrayinputstream = getRecord(FileManager.FS_DID_MAGIC);
            datainputstream = new DataInputStream(bytearrayinputstream);
            int i = datainputstream.readInt();
            if(i == MAGIC)
                marked = true;
        }
        catch(Exception e){
            throw new IOException();
        } finally {
            IOException ioexception = null;
            if(datainputstream != null)
                try {
                    datainputstream.close();
                }
                catch(IOException e) {
                    ioexception = e;
                }
            if(bytearrayinputstream != null)
                try {
                    bytearrayinputstream.close();
                }
                catch(IOException e) {
                    if(ioexception == null)
                        ioexception = e;
                }
            if(ioexception != null)
                throw ioexception;
        }
        return marked;
    }

	/**
	 * Replaces the tree with an empty one and marks it changed, so the next commit writes it out.
	 * used starts at 1 to cover the root's end marker.
	 */
	synchronized void format(PageContext pagecontext) throws IOException {
        isChanged = true;
        root = new Hashtable();
        used = 1;
        nokori = extendTotal - used;
        // With an empty root, init only clears apps.
        init(pagecontext);
    }

	/**
	 * Returns at once when a tree is loaded with no pending changes. Otherwise the tree is
	 * reloaded from the stored record, which drops any uncommitted edits. On any failure the tree
	 * is formatted empty and an IOException is thrown, carrying 1-1-4 when the cause was an
	 * IOException.
	 */
	public synchronized void open(PageContext pagecontext) throws IOException {
        if(root != null && !isChanged){
            return;
        }
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try {
        	used = 0;
            bytearrayinputstream = getRecord(FileManager.FS_DID_FS);
            datainputstream = new DataInputStream(bytearrayinputstream);
            used = datainputstream.readInt();
            nokori = extendTotal - used;
            root = new Hashtable();
            // A used value of 0 or less is treated as no stored tree, and init runs on an empty
            // root.
            if(used > 0)
                open(datainputstream, root, pagecontext);
            init(pagecontext);
            isChanged = false;
        }
        catch(Exception e){
            format(pagecontext);
            if(e instanceof IOException)
                pagecontext.m_strErrCodeHold = "1-1-4";
            throw new IOException();
        }
        finally {
        	IOException ioexception = null;
            if(datainputstream != null)
                try {
                    datainputstream.close();
                }
                catch(IOException e) {
                    ioexception = e;
                }
            if(bytearrayinputstream != null)
                try {
                    bytearrayinputstream.close();
                }
                catch(IOException e) {
                    if(ioexception == null)
                        ioexception = e;
                }
            if(ioexception != null){
                throw ioexception;
            }
        }
    }

	/**
	 * Reads entries until an end marker. The name comes after each entry, matching the order
	 * commit writes. The stored position int is kept, while the length-prefixed content is read
	 * through UtilTools.readByteArray. An unknown type byte fails with 1-1-4.
	 */
	private synchronized void open(DataInputStream datainputstream, Hashtable dir, PageContext pagecontext) throws IOException {
        do {
            byte ftype = datainputstream.readByte();
            if(ftype == FTYPE_END)
                break;
            Object entry = null;
            if(ftype == FTYPE_FILE){
                Vector vector = new Vector();
                vector.addElement(new Integer(datainputstream.readInt()));
                vector.addElement(UtilTools.readByteArray(datainputstream, pagecontext));
                entry = vector;
            } else if(ftype == FTYPE_DIR){
                Hashtable subDir = new Hashtable();
                open(datainputstream, subDir, pagecontext);
                entry = subDir;
            } else {
                pagecontext.m_strErrCodeHold = "1-1-4";
                throw new IOException();
            }
            dir.put(datainputstream.readUTF(), entry);
        } while(true);
    }

	/**
	 * Empty names and names starting with % are rejected with 4-2-4. With allowReserved true, only %info
	 * and %version are let through.
	 */
	private synchronized void checkFileName(String name, PageContext pagecontext, boolean allowReserved) {
        if(name.equals("")){
            pagecontext.m_strErrCodeHold = "4-2-4";
            throw new IllegalArgumentException();
        } else {
        	// %info and %version pass even though they start with %. Every other %-name stays
        	// rejected.
        	if(allowReserved && (name.equals(APPINFO_NAME) || name.equals(APP_VER)))
            return;
            if(name.startsWith("%")){
                pagecontext.m_strErrCodeHold = "4-2-4";
                throw new IllegalArgumentException();
            } else {
                return;
            }
        }
    }

	/**
	 * The bytes writeUTF stores for s after its 2-byte length: one for U+0001 to U+007F, three
	 * above U+07FF, two for the rest.
	 */
	private static int utfLength(String s){
        int n = 0;
        for(int j = 0; j < s.length(); j++){
            char c = s.charAt(j);
            n += (c >= 0x0001 && c <= 0x007F) ? 1 : (c > 0x07FF ? 3 : 2);
        }
        return n;
    }

	public int getTotal(){
        return extendTotal;
    }

	/**
	 * Bytes still free under the quota, kept in step by write, create, delete, commit, format and
	 * open.
	 */
	public int getNokori(){
        return nokori;
    }

	public Object getRootObj(Object key){
        if(root == null)
        	return null;
        else
        	return root.get(key);
    }

	public Object getAppsObj(Object key){
        if(apps == null)
        	return null;
        else
        	return apps.get(key);
    }

	/**
	 * Returns null when the FileManager has no data for idx. Exceptions are rethrown unchanged.
	 */
	ByteArrayInputStream getRecord(int idx) throws Exception {
        try {
            fileManager.open(idx, this.FS_READ);
            byte data[] = fileManager.read(idx);
            if(data != null)
                return new ByteArrayInputStream(data);
            else
                return null;
        } catch (Exception e) {
            throw e;
        }
    }

	/**
	 * Null data is refused with an IOException before the FileManager is touched.
	 */
	void setRecord(int idx, byte data[]) throws Exception {
        if(data == null){
            throw new IOException();
        } else {
            fileManager.open(idx, this.FS_WRITE);
            fileManager.write(idx, data);
            return;
        }
    }

	/**
	 * Stores flag as a single 4-byte big-endian int in the system flag record. Any failure becomes
	 * an IOException.
	 */
	synchronized void setSysFlag(int flag) throws IOException {
        ByteArrayOutputStream bytearrayoutputstream = null;
        DataOutputStream dataoutputstream = null;
        try {
            bytearrayoutputstream = new ByteArrayOutputStream(FileManager.FS_DATA_SIZE[FileManager.FS_DID_SYSFLAG]);
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(flag);
            setRecord(FileManager.FS_DID_SYSFLAG, bytearrayoutputstream.toByteArray());
        } catch (Exception e) {
            throw new IOException();
        } finally {
            IOException ioexception = null;
            if(dataoutputstream != null)
                try {
                    dataoutputstream.close();
                } catch (IOException e) {
                    ioexception = e;
                }
            if(bytearrayoutputstream != null)
                try {
                    bytearrayoutputstream.close();
                } catch (IOException e) {
                    if(ioexception == null)
                        ioexception = e;
                }
            if(ioexception != null)
                throw ioexception;
        }
    }

	/**
	 * Reads back the int stored by setSysFlag. A missing record or a short read ends up as an
	 * IOException.
	 */
	synchronized int getSysFlag() throws IOException {
    	 ByteArrayInputStream bytearrayinputstream=null;
         DataInputStream datainputstream=null;
         int flag=0;
         try {
        	 bytearrayinputstream = getRecord(FileManager.FS_DID_SYSFLAG);
        	 datainputstream = new DataInputStream(bytearrayinputstream);
        	 flag=datainputstream.readInt();
        	 return flag;
         } catch (Exception e) {
			throw new IOException();
		}finally{
	       	    IOException ioex=null;
	            if(datainputstream!=null){
	            	try {
						datainputstream.close();
					} catch (IOException e) {
						ioex=e;
					}
	            }
	            if(bytearrayinputstream!=null){
	            	try {
						bytearrayinputstream.close();
					} catch (IOException e) {
						if(ioex==null){
							ioex=e;
						}
					}
	            }
	            if(ioex!=null){
	            	throw ioex;
	            }
		}
    }

	/**
	 * Clears the pending-change flag after the FileManager call, so a later commit writes nothing
	 * until the tree changes again.
	 */
	void deleteFiles() throws Exception {
        fileManager.deleteFiles();
        isChanged=false;
        return;
    }

	private FileManager fileManager;
    private boolean isChanged;
    /**
     * Root directory: app id to app directory. Directories are Hashtables of name to entry, and
     * files are Vectors of [Integer position, byte[] content].
     */
    private Hashtable root;
    /**
     * App id to the decoded contents of that app's %info file. The permission checks and getApps
     * read only this table.
     */
    private Hashtable apps;
    /**
     * Serialized size of the tree after the 4-byte header, counting the root's end marker.
     */
    private int used;
    private int nokori;
    /**
     * Byte quota taken from the FileManager. The stored record's header holds used rather than
     * this value.
     */
    private int extendTotal;

    static final int TOTAL = 0x20000;
    static final int MAGIC = 1297311233;
    static final int POS_FS = 4;

    public static final String APPINFO_NAME = "%info";
    public static final String PRMVND_APPID = "c3e5f027-bed4-11d8-a00e-ec3d370ec81c";
    public static final String APP_NAME = "application_id";
    public static final String APP_LBL = "label";
    public static final String APP_INDEX = "start_url";
    public static final String APP_VER = "%version";
    public static final String APP_LOGO = "logo";
    public static final String APP_PERM_X = "perm_x";
    public static final String APP_PERM_RW = "perm_rw";
    public static final String APP_ENC = "enckey";
    public static final String APP_RMV = "removable";
    public static final String PRMVND_URL = "primary_vendor_url";
    public static final String VND_URL = "vendor_url";
    /**
     * Indexes into a file entry's Vector.
     */
    private static final int FS_INDEX_POS = 0;
    private static final int FS_INDEX_CONTENT = 1;
    /**
     * Type bytes that start each serialized entry and end each directory.
     */
    private static final int FTYPE_END = 0;
    private static final int FTYPE_FILE = 1;
    private static final int FTYPE_DIR = 2;
    public static final int SIZE_FTYPE = 1;
    private static final int SIZE_FNLEN = 2;
    private static final int SIZE_FPOS = 4;
    private static final int SIZE_FCLEN = 4;
    private static final int UNKNOWN = -1;
    private static final int SNAPSHOT_SIZE = 48632;
    private final int FS_READ		= 0x0000;
    private final int FS_WRITE		= 0x0001;

    private MainService mainSvc;
}
