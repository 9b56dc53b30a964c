/*
 * Reads an operator byte, two operands and a result variable name from the script. It parses both
 * operands as longs, applies the operator, and stores the decimal result as a string in the page
 * context.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

class ProcCalc extends ProcCmd {
	static final byte byteCode = 0x6E;
	/**
	 * The operator codes are 0 add, 1 subtract, 2 multiply, 3 divide and 4 modulo, compared
	 * against the byte read from the script.
	 */
	private static final int CALC_OP_ADD = 0x00;
	private static final int CALC_OP_SUB = CALC_OP_ADD + 1;
	private static final int CALC_OP_MUL = CALC_OP_SUB + 1;
	private static final int CALC_OP_DIV = CALC_OP_MUL + 1;
	private static final int CALC_OP_MOD = CALC_OP_DIV + 1;

	protected boolean onRunProc() throws Exception {
		byte op;
		String sOp1, sOp2, retValName;
		try {
			// 演算子、オペランド、演算結果を格納する変数名を取得
			op = disScript.readByte();
			sOp1 = processor.getOperand(disScript, pgContext);
			sOp2 = processor.getOperand(disScript, pgContext);
			retValName = disScript.readUTF();
		} catch (EOFException ex) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw ex;
		} catch (IOException ex) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw ex;
		}

		long retLng, lng1, lng2;
		try {
			// 変数値に対して演算
			lng1 = Long.parseLong(sOp1);
			lng2 = Long.parseLong(sOp2);
			// An operator byte outside 0 to 4 matches no branch, so "0" is stored.
			retLng = 0;
			if (op == CALC_OP_MUL) {
				retLng = lng1 * lng2;
			} else if (op == CALC_OP_SUB) {
				retLng = lng1 - lng2;
			} else if (op == CALC_OP_ADD) {
				retLng = lng1 + lng2;
			}

			if (op == CALC_OP_DIV) {
				// Long division truncates toward zero: -7 / 2 gives -3 and -7 % 2 gives -1. A zero
				// divisor raises ArithmeticException, which leaves this method uncaught.
				retLng = lng1 / lng2;
			}
			if (op == CALC_OP_MOD) {
				retLng = lng1 % lng2;
			}

			// 演算結果を文字列に変換して格納
			pgContext.put(retValName, Long.toString(retLng));
		} catch (NumberFormatException ex) {
			pgContext.m_strErrCodeHold = "5-4";
			throw new RuntimeException();
		}
		return false;
	}
}
