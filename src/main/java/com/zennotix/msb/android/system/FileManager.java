/*
 * Keeps two AES-encrypted files in the app's private storage: a scratchpad holding a 4-byte magic,
 * a 4-byte system flag, 20 reserved bytes and FS data from byte 28, and a fixed 6144-byte domain
 * configuration file. The full constructor checks the scratchpad against free space, rewrites it
 * at a larger size when the requested size grows, and creates either file when missing. Callers
 * must call open with a section index and direction before each read or write, because readFile
 * and writeFile close and drop the stream after one use. Decrypted sections are cached in magicNo,
 * sysflag and fsData, and write needs those caches to rebuild the whole file.
 */
package com.zennotix.msb.android.system;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.common.UtilTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class FileManager{
	
	/**
	 * ファイル読込のためのフラグ.</br>
	 * 読込以外のフラグに変更してはダメ.
	 */
	final static int READ_TYPE = 0;
	
	/**
	 * ファイル書込のためのフラグ.</br>
	 * 書込以外のフラグに変更してはダメ.
	 */
	final static int WRITE_TYPE = 1;
	
	/**
	 * 磁気IDオフセットのためのフラグ.</br>
	 * 磁気ID以外のフラグに変更してはダメ.
	 */
	final static int FS_DID_MAGIC = 0;
	
	/**
	 * システムフラグオフセットのためのフラグ.</br>
	 * システムフラグ以外のフラグに変更してはダメ.
	 */
	final static int FS_DID_SYSFLAG = 1;
	
	/**
	 * ダミーオフセットのためのフラグ.</br>
	 * ダミー以外のフラグに変更してはダメ.
	 */
	final static int FS_DID_DUMMY = 2;
	
	/**
	 * FSオフセットのためのフラグ.</br>
	 * FS以外のフラグに変更してはダメ.
	 */
	final static int FS_DID_FS = 3;
	
	/**
	 * ドメインコンバーターオフセットのためのフラグ.</br>
	 * ドメインコンバーターに変更してはダメ.
	 */
	final static int FS_DID_DOMAIN = 4;
	
	/**
	 * ファイル書込の開始オフセットの定数.</br>
	 * 常に固定値の配列.</br>
	 * Array index is {@link #FS_DID_MAGIC} | {@link #FS_DID_SYSFLAG} | {@link #FS_DID_DUMMY} | {@link #FS_DID_FS} | {@link #FS_DID_DOMAIN}.</br>
	 */
	final static int[] FS_START_IDX = {0, 4, 8, 28, 0};

	/**
	 * ファイル書込のためのデータサイズ.</br>
	 * Array index is {@link #FS_DID_MAGIC} | {@link #FS_DID_SYSFLAG} | {@link #FS_DID_DUMMY} | {@link #FS_DID_FS} | {@link #FS_DID_DOMAIN}.</br>
	 * {@link #FS_DID_FS}の場合はFSサイズからの計算済みの値で更新済み.
	 */
	static int[] FS_DATA_SIZE = {4, 4, 20, 0, 6*1024};
	
	/**
	 * SP0ファイルの名前.
	 */
	private final String SP_FILE_NAME = "scratchpad0.dat";
	
	/**
	 * DomainConverterのファイル名前.
	 */
	private final String DM_FILE_NAME = "domainconfig";
	
	/**
	 * アルゴリズムの種類.
	 */
	private final String ALGORITHM_NAME = "AES";
	
	/**
	 * アルゴリズムの詳細.
	 */
	private final String ALGORITHM = ALGORITHM_NAME + "/ECB/PKCS5PADDING";

	/**
	 * 磁気IDを保持するbyte配列.
	 */
	private byte[] magicNo = null;

	/**
	 * システムフラグを保持するbyte配列.
	 */
	private byte[] sysflag = null;

	/**
	 * FSを保持するbyte配列.
	 */
	private byte[] fsData = null;
	
	/**
	 * アルゴリズムの鍵.
	 */
	private byte[] key = new byte[16];
	
	/**
	 * アルゴリズムの鍵を作成するための配列.
	 */
	private byte[] di = {0, 0, 0, 0};

	/**
	 * アルゴリズムの鍵を作成するための配列.
	 */
	private byte[] gu = {0, 0, 0, 0, 0};

	/**
	 * アルゴリズムの鍵を作成するための配列.
	 */
	private byte[] mm = {0};

	/**
	 * アルゴリズムの鍵を作成するための配列.
	 */
	private byte[] ru = {0, 0};

	/**
	 * アルゴリズムの鍵を作成するための配列.
	 */
	private byte[] bo = {0};

	/**
	 * アルゴリズムの鍵を作成するための配列.
	 */
	private byte[] na = {0, 0, 0};

	/**
	 * FSのサイズ.</br>
	 * {@link #FS_DATA_SIZE}のサイズとは異なることに注意が必要.</br>
	 */
	private int fsSize = 0;
	
	/**
	 * FSのヘッダーのサイズ.
	 */
	private int headSize = 0;

	/**
	 * メインサービスのインスタンスの格納.
	 */
	private MainService mainSvc;
	
	/**
	 * ファイル書込用のストリーム.
	 */
	private FileOutputStream fos = null;

	/**
	 * ファイル読込用のストリーム.
	 */
	private FileInputStream fis = null;

	/**
	 * 暗号化、復号化の鍵.
	 */
	private SecretKeySpec spec = null;

	/**
	 * 暗号、復号のインスタンス.
	 */
	private Cipher cipher = null;

	/**
	 * SPファイル
	 */
	private File spFile = null;

	/**
	 * DomainConverterのファイル.
	 */
	private File dmFile = null;
	
	/**
	 * コンストラクタ.
	 * @param svc	メインサービスのインスタンス
	 * @param sz	FSサイズ
	 */
	FileManager(final MainService svc, final int sz) throws IOException{
		super();
		mainSvc = svc;
		fsSize = sz;
		
		/*
		 * 鍵作成.
		 */
		System.arraycopy( di, 0, key, 8, di.length );	
		// Each of the six arrays lands in its own slice of the 16-byte AES-128 key: gu at 0-4, na
		// at 5-7, di at 8-11, ru at 12-13, mm at 14 and bo at 15, so together they fill every
		// byte.
		System.arraycopy( gu, 0, key, 0, gu.length );	
		System.arraycopy( mm, 0, key, 14, mm.length );	
		System.arraycopy( ru, 0, key, 12, ru.length );	
		System.arraycopy( bo, 0, key, 15, bo.length );	
		System.arraycopy( na, 0, key, 5, na.length );	
		
		// The same key spec serves both encryption and decryption in crypt.
		spec = new SecretKeySpec(key, ALGORITHM_NAME);
		
		// getFileStreamPath resolves names in the app's private files directory, the same place
		// openFileInput and openFileOutput use in open.
		spFile = mainSvc.getFileStreamPath(SP_FILE_NAME);
		dmFile = mainSvc.getFileStreamPath(DM_FILE_NAME);
		
		// Header size is magic, system flag and reserved sections (4 + 4 + 20 = 28) plus 4, giving
		// 32; FS data is then fsSize - 32 + 4 = fsSize - 28 bytes, which exactly fills the buffer
		// from offset 28.
		for (int i = FS_DID_MAGIC; i < FS_DID_FS; i++) {
			headSize += FS_DATA_SIZE[i];
		}
		headSize += 4;
		
		//check FS space.
		checkFSsize();
		
		//update FS data size.
		FS_DATA_SIZE[FS_DID_FS] = fsSize - headSize + 4;
		
		// FS_DATA_SIZE is static, so this recomputation after checkFSsize, which may have replaced
		// fsSize with the existing file's size, sets the FS section length for every instance;
		// e.g. fsSize 200000 gives 199972.
		try {
			// checkFile creates a missing file and then requires its length to equal the plain
			// size plus padding, e.g. 200000 + 16.
			checkFile(spFile, FS_DID_MAGIC, fsSize, getEncryptSize(fsSize));
		} catch (Exception e) {
			throw new IOException(ErrMsg.ERRMSG_DOMAINCONV_INVALID);
		}
		
		try {
			checkFile(dmFile, FS_DID_DOMAIN, FS_DATA_SIZE[FS_DID_DOMAIN], getEncryptSize(FS_DATA_SIZE[FS_DID_DOMAIN]));
		} catch (Exception e) {
			// A domain file of the wrong length is removed, so the next full construction
			// recreates it with its default content.
			if (dmFile.exists()) {
				dmFile.delete();
			}
			throw new IOException(ErrMsg.ERRMSG_DOMAINCONV_INVALID);
		}
	}
	
	/**
	 * コンストラクタ.</br>
	 * ファイルの参照のみを設定する.
	 */
	FileManager(final MainService svc){
		// Leaves mainSvc, sizes and key unset, so on this instance only members that use just the
		// File references, such as deleteFiles, work.
		super();
		
		spFile = svc.getFileStreamPath(SP_FILE_NAME);
		dmFile = svc.getFileStreamPath(DM_FILE_NAME);
	}

	/**
	 * 拡張領域のサイズを取得
	 * @return	FSサイズからヘッダーサイズを引いた値
	 */
	int getExtendTotal(){
		// Space after the 32-byte header, e.g. 200000 - 32 = 199968, which is 4 less than the FS
		// section length.
		return fsSize - headSize;
	}

	/**
	 * FSサイズを確認.</br>
	 * 既存ファイルとのサイズ差分とディスクの空き容量を確認し、必要に応じてファイルを作り直す.
	 * @throws IOException サイズが足りない場合や、ファイルの作り直しに失敗した場合
	 */
	private void checkFSsize() throws IOException {
		// 変更前のファイルサイズと領域サイズチェック
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		// Free bytes on the data partition; the cast to long comes before the multiply so a large
		// partition cannot overflow int.
		long remainSize = (long) stat.getBlockSize()
				* stat.getAvailableBlocks();

		// With the scratchpad present, its real length is compared with the encrypted length the
		// requested size needs.
		if(spFile.exists()){
			int fsEnc = fsSize + getEncryptSize(fsSize);
			int spLen = (int) spFile.length();
			int dmEnc = FS_DATA_SIZE[FS_DID_DOMAIN] + getEncryptSize(FS_DATA_SIZE[FS_DID_DOMAIN]);
			
			// A missing domain file will be created later, so its 6144 + 16 = 6160 encrypted bytes
			// must fit even when the scratchpad needs no change.
			if (!dmFile.exists() && dmEnc > remainSize) {
				// 容量不足
				throw new IOException(ErrMsg.ERRMSG_MEMORY_INSUFFICIENT);
			}
			
			// The file is larger than requested: instead of truncating, the whole file is
			// decrypted and fsSize takes its real length, so existing data is kept.
			if (fsEnc < spLen) {
				// シュリンク
				try {
					this.open(FS_DID_FS, READ_TYPE);
					fsSize = readFile((int) spFile.length()).length;
				} catch (Exception e){
					throw new IOException("");
				}
			} else if (fsEnc > spLen) {
				// エクステンド／フォーマット後
				int moveFSsize = fsEnc - spLen;
				
				// Growth needs only the difference, e.g. 160016 to 200016 needs 40000 bytes, plus
				// 6160 when the domain file must also be created.
				if (!dmFile.exists()) moveFSsize += dmEnc;

				if (moveFSsize > remainSize) {
					// 容量不足
					throw new IOException(ErrMsg.ERRMSG_MEMORY_INSUFFICIENT);
				}

				// Set before read so fsData is allocated at the new, larger length; read copies
				// only the old data length into it, leaving the added tail zero.
				FS_DATA_SIZE[FS_DID_FS] = fsSize - headSize + 4;
				try {
					this.open(FS_DID_FS, READ_TYPE);
					read(FS_DID_FS);
				} catch (Exception e){
					throw new IOException("");
				}
				try{
					// Opening for write truncates the file, so this runs only after read holds the
					// old content in memory; the combined buffer is rewritten at the new size.
					this.open(FS_DID_FS, WRITE_TYPE);
					writeFSWithData(this.magicNo, this.sysflag, this.fsData);
				} catch (Exception e){
					throw new IOException(ErrMsg.ERRMSG_TERMINATE);
				}
				// The caches are left empty, so later users must read the file again before write.
				this.magicNo = null;
				this.sysflag = null;
				this.fsData = null;
			}
		} else {
			// A new scratchpad must hold at least 128 KiB beyond the 32-byte header, i.e. fsSize
			// of at least 131104.
			if ( fsSize < headSize + 128*1024 ) {
				throw new IOException(ErrMsg.ERRMSG_ADF_ERROR);
			}
			int moveFSsize = fsSize + getEncryptSize(fsSize);

			// As above, the domain file's 6160 encrypted bytes count only when it must also be
			// created.
			if (!dmFile.exists()) moveFSsize += (FS_DATA_SIZE[FS_DID_DOMAIN] + getEncryptSize(FS_DATA_SIZE[FS_DID_DOMAIN]));
			
			if (moveFSsize > remainSize) {
				// 容量不足
				throw new IOException(ErrMsg.ERRMSG_MEMORY_INSUFFICIENT);
			}
		}
	}
	
	/**
	 * ファイルの構築状態を作成.
	 * @param file	対象のファイル
	 * @param fid	対象のファイルフラグ
	 * @param sz	対象のファイルのデータサイズ
	 * @param encSize	暗号化で追加されるサイズ
	 * @throws Exception	ファイルの状態が悪い場合
	 */
	private void checkFile(
		File file 	/*IN*/,
		int	fid		/*IN*/,
		int	sz		/*IN*/,
		int	encSize	/*IN*/
	) throws Exception 	{
		// A missing file is created first, so a freshly made file passes the length check below.
		if (!file.exists()) {
			makeFile(fid, sz);
		}
		if ((int) file.length() != sz+encSize) {
			throw new IOException();
		}
	}

	/**
	 * ファイル作成
	 * @param idx	データフラグ
	 * @param sz	データサイズ
	 * @throws Exception
	 */
	private void makeFile(final int idx, final int sz) throws Exception {
		// New files start as zeros of the plain size; writeFile encrypts them, so the stored
		// length is sz plus padding.
		byte temp[] = new byte[sz];
		
		if (idx == FS_DID_DOMAIN) {
			// Only the domain file gets a non-zero default, byte 1 set to 0xff.
			temp[1] = (byte) 0xff;
		} else {
			// For the scratchpad, cached sections are dropped since they no longer describe the
			// file.
			this.magicNo = null;
			this.sysflag = null;
			this.fsData = null;
		}
		
		this.open(idx, WRITE_TYPE);
		this.writeFile(temp);
	}
	
	
	/**
	 * ファイルの削除.
	 * @throws Exception
	 */
	void deleteFiles() throws Exception{
		// The null checks let this run on instances from either constructor; a missing file is
		// skipped.
		if (null!=spFile && spFile.exists()) {
			spFile.delete();
		}
		
		if (null!=dmFile && dmFile.exists()) {
			dmFile.delete();
		}
	}

	
	/**
	 * ファイルの指定.
	 * @param idx			対象のファイルフラグ
	 * @param readWrite		対象のアクセス方法
	 * @throws Exception	ファイルフラグが不正な場合やファイルを開けない場合
	 */
	void open(
			final int idx 				/*IN*/,
			final int readWrite 		/*IN*/ ) throws Exception {
		String fName = null;
		
		// Sections 0 to 3 all live in the scratchpad file and 4 in the domain file; any other
		// index throws IllegalArgumentException.
		if (idx>=FS_DID_MAGIC && idx<=FS_DID_FS) {
			fName = SP_FILE_NAME;
		} else if (idx==FS_DID_DOMAIN) {
			fName = DM_FILE_NAME;
		} else {
			throw new IllegalArgumentException();
		}
		
		// Private mode output truncates the file at once; a direction other than READ_TYPE or
		// WRITE_TYPE opens nothing.
		if (readWrite==WRITE_TYPE) {
			fos = mainSvc.openFileOutput(fName, Context.MODE_PRIVATE);
		} else if (readWrite==READ_TYPE) {
			fis = mainSvc.openFileInput(fName);
		}
	}
	
	/**
	 * ファイルへの書き込み
	 * @param idx			対応するFSのインデックス
	 * @param writeData		対応するデータ
	 * @throws Exception
	 */
	void write(
			final int idx 			/*IN*/,
			final byte[] writeData	/*IN*/ ) throws Exception {
		byte[] temp = null;
		
		// Null data is ignored without writing.
		if (writeData==null) {
			return;
		}
		
		// Every scratchpad write rewrites the whole file, so untouched sections come from the
		// caches filled by read; MAGIC and DUMMY leave temp null and nothing is written.
		switch (idx) {
		case FS_DID_SYSFLAG:
			// Updating the system flag keeps the cached magic and FS data.
			temp = new byte[fsSize];
			System.arraycopy(magicNo, 0, temp, FS_START_IDX[FS_DID_MAGIC], magicNo.length);
			
			System.arraycopy(writeData, 0, temp, FS_START_IDX[FS_DID_SYSFLAG], writeData.length);

			System.arraycopy(fsData, 0, temp, FS_START_IDX[FS_DID_FS], fsData.length);
			break;
		case FS_DID_FS:
			temp = new byte[fsSize];
			// Writing FS data also sets the magic to 'M', 'S', 'f', 1 and keeps the cached system
			// flag.
			temp[0] = (byte)'M'; temp[1] = (byte)'S';
			temp[2] = (byte)'f'; temp[3] = (byte)1;
			
			System.arraycopy(sysflag, 0, temp, FS_START_IDX[FS_DID_SYSFLAG], sysflag.length);

			System.arraycopy(writeData, 0, temp, FS_START_IDX[FS_DID_FS], writeData.length);
			break;
		case FS_DID_DOMAIN:
			// The domain buffer is always 6144 bytes, data at offset 0 and the rest zero; longer
			// data makes arraycopy throw.
			temp = new byte[FS_DATA_SIZE[idx]];
			System.arraycopy(writeData, 0, temp, FS_START_IDX[idx], writeData.length);
			break;
		}
		
		if (temp!=null) {
			writeFile(temp);
			
			// Caches change only after writeFile returned, so a failed write leaves them
			// unchanged; magicNo is updated in place, while fsData and sysflag keep the caller's
			// array itself.
			switch (idx) {
			case FS_DID_FS:
				magicNo[0] = temp[0]; magicNo[1] = temp[1]; magicNo[2] = temp[2]; magicNo[3] = temp[3];
				fsData = writeData;
				break;
			case FS_DID_SYSFLAG:
				sysflag = writeData;
				break;
			}
		}
	}
	
	/**
	 * 3つのFSデータを結合してファイルに書き込む
	 * @param magic		FSの磁気ﾃﾞｰﾀ
	 * @param sys		FSのシステムフラグ
	 * @param writeData	FSのデータ
	 * @throws Exception
	 */
	private void writeFSWithData (
			final byte[] magic 		/*IN*/, 
			final byte[] sys		/*IN*/,
			final byte[] writeData	/*IN*/) throws Exception {

		// All three sections must exist and match their expected lengths, 4, 4 and
		// FS_DATA_SIZE[FS_DID_FS], or nothing is written.
		if( magic == null || sys== null || writeData == null 
		 || magic.length != FS_DATA_SIZE[FS_DID_MAGIC]
		 || sys.length != FS_DATA_SIZE[FS_DID_SYSFLAG] 
		 || writeData.length != FS_DATA_SIZE[FS_DID_FS] ){
			UtilTools.log_out(mainSvc, "FileManager writeFSWithData Parameter Error.");
			throw new Exception("FileManager writeFSWithData Parameter Error.");
		}
		
		byte [] temp;
		// Reserved bytes 8 to 27 stay zero.
		temp = new byte[fsSize];
		System.arraycopy(magic, 0, temp, FS_START_IDX[FS_DID_MAGIC], magic.length);			
		System.arraycopy(sys, 0, temp, FS_START_IDX[FS_DID_SYSFLAG], sys.length);
		System.arraycopy(writeData, 0, temp, FS_START_IDX[FS_DID_FS], writeData.length);

		writeFile(temp);
	}
	
	/**
	 * 手動で一つのファイルにデータを書き込む処理.</br>
	 * 終了時に暗号化しファイルに書き込み、ストリームをcloseする.
	 * @param writeData		対応するデータ
	 * @throws Exception	{@link #open(int, int)}を呼んでいない場合など
	 */
	private void writeFile(final byte[] writeData) throws Exception{
		
		// Requires a preceding open with WRITE_TYPE.
		if (writeData==null || fos==null) {
			throw new IOException();
		}
		
		try {
			// The whole buffer is encrypted at once; PKCS5 padding adds 1 to 16 bytes, matching
			// getEncryptSize.
			byte[] temp = crypt(writeData, Cipher.ENCRYPT_MODE);
			
			fos.write(temp);
			fos.flush();
		} finally {
			// The stream is closed and cleared even on failure, so each open allows exactly one
			// write.
			fos.close();
			fos = null;
		}
	}
	
	/**
	 * ファイルの読込み
	 * @param idx			対応するFSのインデックス
	 * @return				対応するデータ
	 * @throws Exception
	 */
	byte[] read(final int idx) throws Exception {
		int fSize = 0;
		byte[] rData = null;
		
		// The scratchpad is read at its current file length, the domain file at its fixed
		// encrypted length of 6160.
		if(idx >= FS_DID_MAGIC && idx <= FS_DID_FS){
			fSize = (int) spFile.length();
		} else if (idx == FS_DID_DOMAIN) {
			fSize = FS_DATA_SIZE[idx] + this.getEncryptSize(FS_DATA_SIZE[idx]);
		}
		rData = readFile(fSize);
		
		// Null means open was not called for reading.
		if (rData==null) {
			return null;
		}
		
		// Any scratchpad index refreshes all three caches from one decrypted buffer; the FS copy
		// length is the decrypted length minus 28, e.g. 200000 gives 199972.
		if (idx >= FS_DID_MAGIC && idx <= FS_DID_FS) {
			this.magicNo = new byte[FS_DATA_SIZE[FS_DID_MAGIC]];
			System.arraycopy(rData, FS_START_IDX[FS_DID_MAGIC], magicNo, 0, FS_DATA_SIZE[FS_DID_MAGIC]);
			
			this.sysflag = new byte[FS_DATA_SIZE[FS_DID_SYSFLAG]];
			System.arraycopy(rData, FS_START_IDX[FS_DID_SYSFLAG], sysflag, 0, FS_DATA_SIZE[FS_DID_SYSFLAG]);
			
			this.fsData = new byte[FS_DATA_SIZE[FS_DID_FS]];
			System.arraycopy(rData, FS_START_IDX[FS_DID_FS], fsData, 0, (rData.length - headSize + 4));
		}

		// Returns the cached array itself for the requested section; the domain index returns the
		// full decrypted buffer, and DUMMY or an unknown index gives null.
		switch (idx) {
		case FS_DID_MAGIC:
			rData = magicNo;
			break;
		case FS_DID_SYSFLAG:
			rData = sysflag;
			break;
		case FS_DID_FS:
			rData = fsData;
			break;
		case FS_DID_DOMAIN:
			break;
		default:
			rData = null;
		}
		
		return rData;
	}

	/**
	 * 一つのファイルの全てのデータを読み込む.暗号化済みのデータを指定サイズでファイルから読み込み、復号する.
	 * @param 	readSize			読み込みデータのサイズ
	 * @return						復号済みのデータ. ファイルが開かれていない場合はnull
	 * @throws Exception			読込または復号に失敗した場合
	 */
	private byte[] readFile(final int readSize /*IN*/) throws Exception {
		byte[] temp = null;
		
		if (fis == null) {
			return null;
		}
		
		temp = new byte[readSize];
				
		try {
			// One read call is made into the buffer, and the stream is closed and cleared whatever
			// the outcome.
			fis.read(temp);
		} finally {
			fis.close();
			fis = null;
		}
		
		// Decryption throws if the bytes are not valid padded ciphertext for this key; checkFSsize
		// turns that into IOException.
		return crypt(temp, Cipher.DECRYPT_MODE);
	}
	
	/**
	 * 暗号化.
	 * @param data				入力データ
	 * @param encOptionMode		暗号化か復号化のフラグ
	 * @return					暗号化または復号したデータ
	 * @throws Exception		すべての例外
	 */
	byte[] crypt(
			final byte[] 	data 			/*IN*/,
			final int 		encOptionMode 	/*IN*/ 	) throws Exception	{
		// The Cipher is created once and re-initialised on every call with the requested mode, so
		// one instance serves both directions.
		if (cipher == null) {
			cipher = Cipher.getInstance(ALGORITHM);
		}
		
		cipher.init(encOptionMode, spec);
		return cipher.doFinal(data);
	}

	/**
	 * 暗号化時に追加されるパディングのサイズを取得.
	 * @param dataSize			暗号化の対象データのサイズ
	 * @return					データサイズから決まる追加部分のサイズ
	 */
	int getEncryptSize(final int dataSize /*IN*/){
		// PKCS5 always adds at least one byte, so a multiple of 16 gains a whole block: 6144 gives
		// 16, 100 gives 12.
		return 16 - dataSize%16;
	}
}
