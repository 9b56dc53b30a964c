/*
 * Checked exception carrying an integer status code for domain-conversion failures; getMessage
 * maps it to an ErrMsg constant, with size-over, invalid-format and open-failure sharing one
 * message and unknown codes getting their own.
 */
package com.zennotix.msb.android.system;

import com.zennotix.msb.android.common.ErrMsg;

public class DomainConverterException extends Exception {

    /* シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /* 構成ファイルのデータが最大値を超えている場合のエラーコード */
    public static final int CONFIG_SIZEOVER 		= 1;

    /* 構成ファイルがドメイン変換として使用不可の場合のエラーコード */
    public static final int CONFIG_INVALIDFORMAT 	= 2;

    /* 構成ファイルの取得に失敗した場合のエラーコード */
    public static final int CONFIG_GETFAILED 		= 3;

    /* 構成ファイルが開けない場合のエラーコード */
    public static final int CONFIG_OPENFAILED 		= 4;

    /* コード保持メンバ */
    private int status;

    /**
     * 状態コードを指定して、コンストラクトします。<p>
     * @param status 状態コード
     */
    public DomainConverterException(int status) {
        // Any int is accepted; a value outside the four constants only makes getMessage return the
        // unknown-code message.
        this.status = status;
    }

    /**
     * 状態コードを取得します。<p>
     * @return 状態コード
     */
    public int getStatus() {
        return status;
    }

    /**
     * エラーについてのメッセージを取得します。<p>
     * @return エラーについてのメッセージ
     */
    @Override
    public String getMessage() {
        // Size-over, format and open failures share a message, so callers must use getStatus to
        // tell them apart.
        switch ( status ) {
            case CONFIG_SIZEOVER:
            case CONFIG_INVALIDFORMAT:
                return ErrMsg.ERRMSG_DOMAINCONV_INVALIDCONFIG;
            case CONFIG_GETFAILED:
                return ErrMsg.ERRMSG_DOMAINCONV_INVALID;
            case CONFIG_OPENFAILED:
                return ErrMsg.ERRMSG_DOMAINCONV_INVALIDCONFIG;
            default:
                return ErrMsg.ERRMSG_DOMAINCONV_UNKNOWN;
        }
    }
}
