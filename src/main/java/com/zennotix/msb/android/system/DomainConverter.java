/*
 * Rewrites URLs by replacing a matching leading prefix with a configured replacement, using a
 * table of parallel "from" and "to" prefix lists. store(PageContext) fills that table from a
 * persisted record, or from an XML resource whose table is then written back to the record.
 * store(String) either saves an empty table or downloads comma-separated mapping text, parses it
 * and saves it. convert checks the URL's scheme and host with the package-private parsers before
 * substituting, and returns its input unchanged while no table is loaded, so a store call must
 * come first.
 */
package com.zennotix.msb.android.system;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.HTTPThread;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

// ドメイン名自動変換機能クラス

/**
 * ドメイン変換機能のAndroid固有処理です.
 * 
 */
public class DomainConverter {

    /**
     * 変換ファイル削除指定文字列<p>
     */
    public static final String DOMAIN_FILE_DELETE       = "DELETE";
    private static final String PROTOCOL_HTTP           = "http://";
    private static final String PROTOCOL_HTTPS          = "https://";
    private static final String PROTOCOL_SUFFIX         = "://";
    /**
     * Keys under which the table holds the source and replacement prefix lists; entry i of one
     * list pairs with entry i of the other.
     */
    private static final String KEY_FROM                = "from";
    private static final String KEY_TO                  = "to";

    /**
     * CONFIG情報ファイル値<p>
     */
    private static final int DOMAIN_CONFIG_FILE         = R.xml.domainconfig;
    /**
     * Element and attribute names read by loadXmlResource; an element contributes an entry only
     * when it carries both attributes.
     */
    private static final String XML_ELEMENT_DOMAIN      = "domain";
    private static final String XML_ATTR_FROM           = "from";
    private static final String XML_ATTR_TO             = "to";
    /**
     * Byte limit for a mapping. It is checked against the raw download length, the Shift_JIS byte
     * count in getMapData, and the running total of from/to bytes in loadXmlResource.
     */
    private static final int CONFIG_FILE_SIZE_MAX       = 4096;

    /**
     * Hashtableでの保持用の+ドメイン変換情報を格納します。<p>
     */
    private Hashtable<String, Vector<String>> configdata = null;

    /**
     * While false, convert returns its input unchanged; it starts as true.
     */
    private boolean doConvert = true;

    /** 本機能内に使用するファイルシステム */
    private FileSystem filesystem = null;

    /**
     * Contextオブジェクト<p>
     */
    private Context m_context = null;

    /**
     * ドメイン変換機能を生成します.<p>
     * 
     * @param context ドメイン変換情報を取り出すためリソースを所有するコンテキスト
     * @param fs 本機能で使用するファイルシステム
     */
    public DomainConverter(Context context, FileSystem fs) {
        m_context = context;
        filesystem = fs;
        // With no table, convert passes URLs through untouched until a store method has loaded
        // one.
        configdata = null;
    }

    /**
     * 指定したURLをドメイン変換処理を行います。<p>
     * 
     * @param strLoc ロケーション(http://)
     * @param pageContext  ページコンテキスト
     * 
     * @return 変換後のURL
     * @throws IllegalArgumentException( ロケーションに不正値が設定された場合 )
     */
        public String convert(String strLoc, PageContext pageContext)
        throws IllegalArgumentException {
            // An empty or null location is rejected before the pass-through checks, so it fails
            // even when no table is loaded; the error code is left in the page context for the
            // caller to read.
            if ((strLoc == null) || (strLoc.length() == 0)) {
                pageContext.m_strErrCodeHold = "4-2-2";
                throw new IllegalArgumentException();
            }
            if (!doConvert) {
                return strLoc;
            }
            if (configdata == null) {
                return strLoc;
            }
            // Both parsers return an empty string for malformed input, e.g. "http:/x" has no
            // "://", so getProtocol yields empty and the call throws.
            String strProto = getProtocol(strLoc);
            String strHost  = getHost(strLoc);
            if ((strProto == "") || (strHost == "")) {
                pageContext.m_strErrCodeHold = "4-2-2";
                throw new IllegalArgumentException();
            }
            try {
                URL url = new URL(strLoc);
            } catch (MalformedURLException mue) {
                pageContext.m_strErrCodeHold = "4-2-2";
                throw new IllegalArgumentException();
            }
            return getNewURL(strLoc);

        }

    /**
     * 記録済みのデータまたはXMLリソースから、ドメイン変換機能のhashtableを作成します。<p>
     * 
     * <p>第4レコードに値が記録されていれば、そのデータから{@link #configdata}を復元します。<br>
     * 記録されていなければ、XMLリソースから{@link #configdata}および<br>
     * 第4レコードを生成します。<br>
     * 
     * @param context 復元に使用するページコンテキスト
     * @throws DomainConverterException ドメイン変換ファイルの扱いに障害が起こった場合
     * ( ファイルが不正形式 / ファイルオープン失敗 / ファイルデータの設定に失敗 / ファイル読み込みに失敗 ) <br>
     * @throws IOException ストリームの読み込みまたはクローズに失敗した場合
     */

        public void store(PageContext context)
        throws DomainConverterException, IOException {
            // A null context fails at once with the open-failure code, before configdata is reset.
            if(context == null) throw new DomainConverterException(DomainConverterException.CONFIG_OPENFAILED);

            // 保持データの初期化（再生成）
            configdata = null;

            // Storeからもってくる
            ByteArrayInputStream record = null;

            // フォーマットチェックOK? Hashが読み出し成功=OK
            Hashtable<String, Vector<String>> table = null;
            try {
                // Any failure fetching the record is reported as an open failure; a null record
                // skips deserialization and falls through to the XML resource.
                record = this.filesystem.getRecord(FileManager.FS_DID_DOMAIN);
            } catch(Exception e) {
                throw new DomainConverterException(DomainConverterException.CONFIG_OPENFAILED);
            }
            if(record != null) {
                DataInputStream dis = null;
                IOException ioe = null;
                try {
                    dis = new DataInputStream(record);
                    table = (Hashtable<String, Vector<String>>)UtilTools.dsetDeserializeObject(dis, context);
                } catch(Exception e) {
                    // 正常に復元できなかった場合、初期コンフィグが返されたかを確認する
                    if((e instanceof IllegalArgumentException) == false) {
                        throw new DomainConverterException(DomainConverterException.CONFIG_OPENFAILED);
                    }
                    // Only an IllegalArgumentException is tolerated, and only if the next byte of
                    // the stream is 0xFF; table then stays null and the XML resource is loaded
                    // below. Any other exception or byte is an open failure.
                    int marker = (dis.readByte() & 0xFF);
                    if(marker != 0xFF) {
                        throw new DomainConverterException(DomainConverterException.CONFIG_OPENFAILED);
                    }
                } finally {
                    // Both streams are closed even when restoring failed; a close error is
                    // rethrown after both attempts and replaces any exception already thrown from
                    // the catch block.
                    try {if(dis != null) dis.close();} catch(IOException e) {ioe = e;}
                    try {if(record != null) record.close();} catch(IOException e) {ioe = e;}
                    if(ioe != null) throw ioe;
                }
            }

            // A null or keyless table falls back to the XML resource, whose table is then saved so
            // later calls restore it from the record.
            if((table == null) || (table.size() == 0)) {
                // 初回起動時は、リソースファイルから読み込む
                // 一度でもレコードを更新したら、次回からはこのリソースは参照しない
                table = loadXmlResource();
                // loadXmlResource returns null only when the resource id is not found; configdata
                // then stays null and convert passes URLs through.
                if (table == null){ // リソースなし=変換しない
                    return;
                }

                // 読み込んだ内容をレコードに保存
                try {
                    byte[] data = UtilTools.dsetSerialize(table);
                    filesystem.setRecord(FileManager.FS_DID_DOMAIN, data);
                }catch (Exception e){
                    throw new DomainConverterException(DomainConverterException.CONFIG_OPENFAILED);
                }
            }
            // configdata is set only once a table was restored or saved without error; every
            // earlier exit leaves it null from the reset above.
            configdata = table;
        }

    /**
     * 指定したロケーションから、ドメイン変換機能のhashtableを作成し、<p>
     * ドメインの変換ファイルを記録します。<p>
     * 
     * <p>{@code strLoc}に<br>
     * {@value #DOMAIN_FILE_DELETE DOMAIN_FILE_DELETE}が設定されている場合、レコードに<br>
     * 空のデータを保存します({@link #configdata}もクリアされます)。<br>
     * それ以外の場合、指定したロケーションから変換ファイルをダウンロードし、レコードに記録します。<p>
     * 
     * @param strLoc ロケーション文字列
     * @throws DomainConverterException ドメイン変換ファイルの扱いに障害が起こった場合
     * ( ファイルが不正形式 / ファイルオープン失敗 / ファイルデータの設定に失敗 / ファイル読み込みに失敗 ) <br>
     * @throws IOException 文字コードの変換に失敗した場合
     */
    public void store(String strLoc)
    throws IOException, DomainConverterException {

        if ((strLoc == null) || (strLoc.length() == 0)) {
            throw new DomainConverterException(DomainConverterException.CONFIG_OPENFAILED);
        } else if (strLoc.equals(DOMAIN_FILE_DELETE)) {

            // The DELETE keyword writes an empty table to the record and clears configdata, so
            // convert stops converting until the next store.
            Hashtable<String, Vector<String>> hTable = new Hashtable<String, Vector<String>>();

            // 空のデータをセットする
            try {
                byte[] data = UtilTools.dsetSerialize(hTable);
                filesystem.setRecord(FileManager.FS_DID_DOMAIN, data);

            }catch (Exception e){
                throw new DomainConverterException(DomainConverterException.CONFIG_OPENFAILED);
            }

            configdata = null;

        } else {
            byte[] dlData = null;

            try{

                // The download goes through the HTTPThread instance with the location set on a new
                // PageContext; only an IOException is mapped to the get-failure code, other
                // exceptions propagate unchanged.
                HTTPThread dlTh =  HTTPThread.getInstance(null);

                PageContext pageContext = new PageContext(null);
                pageContext.m_strLoc = strLoc;
                pageContext.m_intMethod  = 0;
                dlTh.start(pageContext);
                dlData = dlTh.getResult();
            }catch(IOException e) {
                throw new DomainConverterException(DomainConverterException.CONFIG_GETFAILED);

            }

            // Size is checked on the raw bytes before decoding, e.g. a 5000-byte response fails
            // here with the size-over code.
            if (dlData.length > CONFIG_FILE_SIZE_MAX) {
                throw new DomainConverterException(DomainConverterException.CONFIG_SIZEOVER);
            }
            // The mapping text is decoded as Shift_JIS; re-encoding it gives getMapData the byte
            // count it checks against the limit again.
            String strMapData = new String(dlData, UtilTools.ENCODE_TYPE_SHIFT_JIS);

            // Format errors throw here, before anything is written, so the record and configdata
            // keep their previous contents.
            Hashtable<String, Vector<String>> hTable = getMapData(strMapData, strMapData.getBytes(UtilTools.ENCODE_TYPE_SHIFT_JIS).length);

            // Storeにセットする
            try {
                // configdata is replaced only after the record was written; if saving fails it
                // keeps its previous table.
                byte[] data = UtilTools.dsetSerialize(hTable);
                filesystem.setRecord(FileManager.FS_DID_DOMAIN, data);

            }catch (Exception e){
                throw new DomainConverterException(DomainConverterException.CONFIG_OPENFAILED);
            }

            // メンバ変数へmap形式で保存
            configdata = hTable;
        }
    }

    /**
     * URLからプロトコルチェックをします。<p>
     * プロトコル部分の形式が不正な場合は空文字を返します
     * 
     * @param url チェックするURL
     * @return プロトコル
     */
    String getProtocol(String url) {
        // プロトコル指定以降を切り落とす
        int idx = url.indexOf(PROTOCOL_SUFFIX);
        if (idx == -1) return "";

        // プロトコル部分を切り出し
        String protocol =  url.substring(0, idx);

        // プロトコル第一文字目のチェック(a-z,A-Z)
        if( (protocol.charAt(0) >= 'a' && protocol.charAt(0) <= 'z') ||
            (protocol.charAt(0) >= 'A' && protocol.charAt(0) <= 'Z')) {
        }else {
            return "";
        }

        // プロトコル部分に、a-z,A-Z,0-9,+,-,.以外が来ているか
        for(int i = 1; i < protocol.length(); i++) {
            if((protocol.charAt(i) >= 'a' && protocol.charAt(i) <= 'z' ) ||
               (protocol.charAt(i) >= 'A'&&  protocol.charAt(i) <= 'Z') ||
               (Character.isDigit(protocol.charAt(i)) == true) ||
               protocol.charAt(i) == '+' ||
               protocol.charAt(i) == '-' ||
               protocol.charAt(i) == '.') {
            } else {
                return "";
            }
        }

        return protocol.toLowerCase();
    }


    /**
     * URLからホスト（ドメイン）部分を抽出します<p>
     *
     * IPのチェックはaaa.bbb.ccc.dddとなっているかだけを確認します
     * ドメイン名は"."で区切り、各区切りの先頭が英字または数字、
     * 以降が英数字または"-"であることを確認します。
     * 最後の区切りの先頭が英字でなければ不正とします。
     * 不正な場合は空文字を返します
     *
     * @param url チェックするURL
     * @return ホスト部分
     */
    String getHost(String url){
        // プロトコル指定以降を切り落とす
        int idx = url.indexOf("/");
        // The authority starts after the first '/' only when a second '/' follows it; a lone first
        // '/' makes the URL invalid, e.g. "http:/x" gives "". With no '/' at all, parsing starts
        // at index 0.
        if (idx != -1) {
            if(idx + 1 < url.length() && url.charAt(idx + 1) == '/'){
                idx = idx + 2;
            } else  {
                return "";
            }
        }else {
            idx = 0;
        }


        // パス以降を切り落とす
        int slashSize = url.indexOf("/", idx);
        // スラッシュが見つからなければ、最後までを比較対象とする
        int lastNo = url.length();
        // The host ends at the first '/' after the authority start, or at the end of the string.
        if (slashSize == -1) {
            slashSize = lastNo;
        }

        // 認証情報部分を切り落とす
        int atSize = url.indexOf("@", idx);
        if (atSize != -1 && atSize < slashSize) {
            idx = atSize + 1;
        }

        // ポートが指定された場合、ポートを切り落とす
        int colonSize = url.indexOf(":", idx);
        // The colon is searched after any user info, so the ':' in "u:p@h" is not taken as a port
        // separator; "h:8080" gives host "h".
        if (colonSize != -1 && colonSize < slashSize) {
            slashSize = colonSize;
        }
        // ホスト部分を切り出し
        String host = url.substring(idx, slashSize);

        // IPv4 check: dot false means a segment is starting, and each segment's first character
        // must be a digit; count counts the dots.
        boolean          ip    = true;
        boolean          dot   = false;
        int              count = 0;


        //IP判定チェック(数字と"."のみで構成されているか)
        for (int i = 0; (i < host.length()) && (ip == true); i++) {
            if (dot == false) {
                if ((Character.isDigit(host.charAt(i)) != true)) {
                    ip = false;
                }
                dot = true;
            }

            if (host.charAt(i) == '.') {
                dot = false;
                count++;
            }else if(Character.isDigit(host.charAt(i)) != true) {
                ip = false;
            }
        }



        // 4要素で、"."で終わっていなければIPとして正常
        if((ip == true) &&
           (count == 3)&&
           (dot == true)) {
                return host;
        }


        // "."分割チェック
        // 区切りの先頭が英字、数字以外であれば不正
        // 区切りの2文字目以降に英数字、"-"以外が来れば不正
        int i = 0;
        // Each label must start with an ASCII letter or digit and continue with letters, digits or
        // '-'; alphaHead records whether the current label began with a letter.
        while (i < host.length()) {
            boolean alphaHead;
            if (Character.isDigit(host.charAt(i)) == true) {
                alphaHead = false;
            } else {
                if( (host.charAt(i) >= 'a' && host.charAt(i) <= 'z' )||
                    (host.charAt(i) >= 'A' && host.charAt(i) <= 'Z')) {
                } else {
                    return "";
                }
                alphaHead = true;
            }

            for(i++; (i < host.length()) && (host.charAt(i) != '.'); i++) {
                if( (host.charAt(i) >= 'a' && host.charAt(i) <= 'z' ) ||
                    (host.charAt(i) >= 'A'&& host.charAt(i) <= 'Z')||
                    (Character.isDigit(host.charAt(i)) == true)||
                    host.charAt(i) == '-') {
                } else {
                    return "";
                }
            }

            if(i == host.length()) {
                if(alphaHead == true) {
                    return host;
                }
                return "";
            }

            // "."の次の区切りへ
            i++;
            // A trailing dot also ends the host and the label before it decides, e.g.
            // "example.com." is returned with its dot.
            if(i == host.length()) {
                if(alphaHead == true) {
                    return host;
                }
                return "";
            }
        }
        return "";
    }

    /**
     * URLからポート番号部分を抽出します<p>
     * @param url チェックするURL
     * @return ポート番号部分
     */
    String getPort(String url){
        // プロトコル指定以降を切り落とす
        int idx = url.indexOf("/");
        // Same authority location as getHost, so both agree on where user info and port start.
        if(idx != -1) {
            if(idx + 1 < url.length() && url.charAt(idx + 1) == '/') {
                idx = idx + 2;
            } else {
                return "";
            }
        }else {
            idx = 0;
        }

        // パス以降を切り落とす
        int slashSize = url.indexOf("/", idx);
        // スラッシュが見つからなければ、最後までを比較対象とする
        int lastNo = url.length();
        if (slashSize == -1) {
            slashSize = lastNo;
        }

        // 認証情報部分を切り落とす
        int atSize = url.indexOf("@",idx);
        if (atSize != -1 && atSize < slashSize) {
            idx = atSize + 1;
        }

        // ポートが指定された場合、ポートを切り落とす
        int colonSize = url.indexOf(":", idx);
        if (colonSize != -1 && colonSize <= slashSize) {
            idx = colonSize + 1;
        } else {
            return "";
        }

        // ポート番号が空の場合
        if(idx == slashSize) {
            return "";
        }

        // ポート部分を切り出し
        String port = url.substring(idx, slashSize);

        // 数字チェック
        for (int i = 0; i < port.length();i++) {
            // Only digits pass, e.g. "h:80" gives "80" and "h:8a" gives ""; the value is not
            // range-checked, so "99999" is returned as is.
            if((Character.isDigit(port.charAt(i)) == true) ) {
            } else {
                return "";
            }
        }
        return port;
    }

    String getPath(String url){
        // プロトコル指定以降を切り落とす
        int idx = url.indexOf("//");
        if (idx != -1) {
            idx = idx + 2;
        } else {
            return "";
        }

        // パスの開始位置を探す
        int slashSize = url.indexOf("/", idx);
        if (slashSize == -1) return "";

        // パス部分を切り出し
        return url.substring(slashSize, url.length());
    }

    /**
     * ドメイン変換マッピングテーブルを生成します<p>
     * @param mapData ドメイン変換ファイルデータ
     * @param size テーブルデータサイズ
     * @return 生成したHashtable
     * @throws DomainConverterException <br>
     * 作成したテーブルが仕様と異なる場合(形式不正、サイズ超過など)で例外を発行
     */
    private Hashtable<String, Vector<String>> getMapData (String mapData, int size) throws DomainConverterException {
        Hashtable<String, Vector<String>> tmpTable = new Hashtable<String, Vector<String>>();
        Vector<String> fromList = new Vector<String>();
        Vector<String> toList = new Vector<String>();

        // Over-limit data is rejected before any parsing.
        if(size > CONFIG_FILE_SIZE_MAX) {
            throw new DomainConverterException(DomainConverterException.CONFIG_SIZEOVER);
        }
        // size counts Shift_JIS bytes; the lines below are walked by char.
        size = mapData.length();

        // ドメイン変換ファイルを一行づつに分解しVectorに格納
        int   lineHead = -1, lineTail = -1;
        // lineHead marks a line's first non-CR/LF character; the line ends at the next CR or LF,
        // or at the last character, where lineTail = size so that character is kept. CR/LF runs
        // and blank lines are skipped.
        for(int i = 0; i < size; i++) {

            // 行頭、行末の決定
            if( lineHead  == -1) {
                if((mapData.charAt(i) != '\r') &&
                (mapData.charAt(i) != '\n') &&
                (i != (size-1))) {
                    lineHead = i;
                }
            }

            if(lineHead != -1) {
                if((mapData.charAt(i) == '\r')||
                    (mapData.charAt(i) == '\n')||
                    (i == (size-1))) {
                    if(i != (size-1)) {
                        lineTail = i ;
                    } else {
                        lineTail = size;
                    }


                    //map形式に変換
                    String sBase = mapData.substring(lineHead, lineTail);
                    // 「,」の場所を取得
                    int breakpoint = sBase.indexOf(",");

                    if (breakpoint == -1) {
                        throw new DomainConverterException(DomainConverterException.CONFIG_INVALIDFORMAT);
                    }
                    String key =  sBase.substring(0, breakpoint);
                    key = key.trim();
                    // Entries are added before validation; a format error below throws, and the
                    // partly filled lists are discarded.
                    fromList.add(key);
                    // 「,」の次の値を取得
                    breakpoint++;		// カンマの次の文字から取得
                    String value =  sBase.substring(breakpoint, sBase.length());
                    value = value.trim();
                    toList.add(value);

                    String protcol = getProtocol(key).trim().toLowerCase();
                    if (protcol.length() == 0) {
                        throw new DomainConverterException(DomainConverterException.CONFIG_INVALIDFORMAT);
                    }
                    protcol += PROTOCOL_SUFFIX;

                    if (!protcol.equals(PROTOCOL_HTTP) && !protcol.equals(PROTOCOL_HTTPS)) {
                        // map形式が不正です。
                        throw new DomainConverterException(DomainConverterException.CONFIG_INVALIDFORMAT);
                    }
                    protcol = getProtocol(value).trim().toLowerCase();
                    if (protcol.length() == 0) {
                        throw new DomainConverterException(DomainConverterException.CONFIG_INVALIDFORMAT);
                    }
                    protcol += PROTOCOL_SUFFIX;

                    if (!protcol.equals(PROTOCOL_HTTP) && !protcol.equals(PROTOCOL_HTTPS)) {
                        // ドメイン設定が不正です。
                        throw new DomainConverterException(DomainConverterException.CONFIG_INVALIDFORMAT);
                    }

                    // 次の行
                    lineHead  = -1;
                    // Resetting lineHead lets the next non-newline character start a new line.
                    lineTail  = -1;
                }
            }
        }

        // Input with no lines still yields both keys, each with an empty list.
        tmpTable.put(KEY_FROM, fromList);
        tmpTable.put(KEY_TO, toList);

        return tmpTable;
    }

    /**
     * ドメイン変換XMLリソースのロードし、マッピングテーブルを生成します<p>
     * 
     * @return 生成したHashtable
     * @throws DomainConverterException <br>
     * 作成したテーブルが仕様と異なる場合(形式不正、サイズ超過など)で例外を発行
     */
    @SuppressWarnings("unchecked")
    private Hashtable<String, Vector<String>> loadXmlResource() throws DomainConverterException {
        XmlResourceParser xmlPsr = null;
        Hashtable hash;

        // リソース取得
        try {
            // getXml throws Resources.NotFoundException for a missing id, which becomes a null
            // return below.
            xmlPsr = m_context.getResources().getXml( DOMAIN_CONFIG_FILE );

            // Hashtableの生成
            hash = new Hashtable();
            Vector fromList = new Vector();
            Vector toList = new Vector();

            int mapSize = 0;
            
            // リソースを解析してVectorに詰めていく
            while ( xmlPsr.next() != XmlPullParser.END_DOCUMENT ) {
                // getName is null for text events, which are skipped; an end tag of "domain"
                // reports no attributes, so only start tags add entries.
                String elmName = xmlPsr.getName();

                if ( elmName == null )  continue;

                // 要素の分解
                if ( elmName.equals( XML_ELEMENT_DOMAIN ) ) {
                    // 属性取得
                    String from = null;
                    String to = null;

                    int attrSize = xmlPsr.getAttributeCount();
                    for ( int i = 0; i < attrSize; i++ ) {
                        String attrName = xmlPsr.getAttributeName( i );
                        String attrVal = xmlPsr.getAttributeValue( i );

                        if ( attrName != null && attrName.equals( XML_ATTR_FROM ) ) {
                        	from = attrVal.trim();
                        	if ((!from.startsWith(PROTOCOL_HTTP)) && (!from.startsWith(PROTOCOL_HTTPS))) {
                        		// map形式が不正です。
                        		throw new DomainConverterException(DomainConverterException.CONFIG_INVALIDFORMAT);
                        	}
                        } else if ( attrName != null && attrName.equals( XML_ATTR_TO ) ) {
                        	to = attrVal.trim();
                        	if ((!to.startsWith(PROTOCOL_HTTP)) && (!to.startsWith(PROTOCOL_HTTPS))) {
                        		// ドメイン設定が不正です。
                        		throw new DomainConverterException(DomainConverterException.CONFIG_INVALIDFORMAT);
                        	}
                        }
                    }
                    
                    // An element lacking either attribute is skipped without error; empty values
                    // never get here because they fail the prefix checks above.
                    if ( from != null && from.length() > 0 && to != null && to.length() > 0 ) {
                        // コンフィグデータが最大容量を超えないようここでチェックを行う
                    	mapSize += from.getBytes().length;
                        fromList.add(from);

                        // mapSize totals the bytes of every accepted from and to value in the
                        // platform default charset, e.g. with 4000 already counted, a pair of
                        // 60-byte values reaches 4120 and fails.
                        mapSize += to.getBytes().length;
                        if ( mapSize > CONFIG_FILE_SIZE_MAX ){
                            throw new DomainConverterException( DomainConverterException.CONFIG_SIZEOVER );
                        }
                        toList.add(to);
                    }
                }
            }
            // Hashtableへの登録
            hash.put( KEY_FROM, fromList );
            hash.put( KEY_TO, toList );
        } catch ( Resources.NotFoundException e ) {
            // A missing resource returns null, which store(PageContext) treats as no conversion.
            hash = null;
        } catch ( DomainConverterException e ) {
            // Own exceptions pass through with their code; any other parsing or I/O error becomes
            // a get failure.
            throw e;
        } catch ( Exception e ) {
            throw new DomainConverterException( DomainConverterException.CONFIG_GETFAILED );
        } finally {
            // The parser is closed on every path, including after exceptions.
            if ( xmlPsr != null ) xmlPsr.close();
        }
        return hash;
    }

    /**
     * ドメイン名を置換します<p>
     * @param prePath 置換前ドメイン名
     * @return 置換したドメイン名
     */
    private String getNewURL( String prePath ) {
        Vector<String> fromList = configdata.get( KEY_FROM );
        Vector<String> toList = configdata.get( KEY_TO );
        String newPath = prePath;


        // A table missing either key leaves the URL unchanged.
        if ( (fromList != null) && (toList != null) ) {
            for ( int i = 0; i < fromList.size(); i++ ) {
                String fromPrefix = fromList.get( i );
                // Relies on toList being at least as long as fromList.
                String toPrefix = toList.get( i );


                if ( 	(prePath.startsWith( fromPrefix ) == true) ){
                    newPath = toPrefix + prePath.substring( fromPrefix.length() );
                }
            }
        }

        return newPath;
    }

}
