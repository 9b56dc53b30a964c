package com.zennotix.msb.android.system;

/**
 * デバイスの処理実行に伴うエラー原因の例外を定義します。
 */
public class DeviceException extends RuntimeException {

	/**
	 * 規定（エラー）
	 */
	public static final int UNDEFINED = 0;
	
	/**
	 * 不正な状態の場合
	 */
	public static final int ILLEGAL_STATE = 1;
	
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Status stays UNDEFINED when no status is supplied to the constructor.
	 */
	private int m_intStatus = UNDEFINED;
	
	/**
	 * 不明のエラーで例外を生成します。
	 *
	 */
	public DeviceException() {
	}
	
	/**
	 * エラーに対するフラグを指定し、例外を生成します。
	 * @param p_intStatus  エラーに対するフラグ
	 * 
	 */
	public DeviceException(int p_intStatus) {
		this.m_intStatus = p_intStatus;
	}
	
	/**
     * エラーに対するフラグ、フラグに対するメッセージを指定し、例外を生成します。
     * @param p_intStatus  エラーに対するフラグ
     * @param p_strMessage  フラグに対するメッセージ
     * 
     */
	public DeviceException(int p_intStatus, String p_strMessage) {
		// The message goes to the RuntimeException message, and the status is kept separately for
		// getStatus().
		super(p_strMessage);
		this.m_intStatus = p_intStatus;
	}
	
	/**
	 * エラーに対するフラグを取得します。
	 * @return エラーに対するフラグ
	 */
	public int getStatus() {
		return this.m_intStatus;
	}
	
}
