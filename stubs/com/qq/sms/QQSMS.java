package com.qq.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the QQ billing SDK (com.qq.sms.QQSMS), which is not available.
 * It only hands the game the channel data its purchase code asks for; the SMS itself
 * goes through javax.wireless.messaging, and no purchase is ever confirmed here.
 */
public class QQSMS {
	private MIDlet midlet;
	private int feeMode = 0;

	public QQSMS(MIDlet midlet) {
		this.midlet = midlet;
	}

	/** 0: SMS fee mode, anything else: DO fee mode. */
	public int getFeeMode() {
		return feeMode;
	}

	/** Only a test sets the fee mode. */
	public void setFeeMode(int mode) {
		feeMode = mode;
	}

	public String getTerm() {
		String term = midlet.getAppProperty("QQ-Term");
		return term == null ? "0" : term;
	}

	public String getChannelFirst() {
		return "00";
	}

	public String getChannelSecond() {
		return "00";
	}

	public String getInterChannel() {
		return "00";
	}

	public String getQQ() {
		return "0";
	}

	/** [0] the command text, [1] the number it goes to. */
	public String[] requestSMS(int count) {
		return new String[] { "QQ" + count, "5555" };
	}

	/** [0] the SMS text, [1] the number it goes to. */
	public String[] getDoFeeCode(int feeCode, int gameId) {
		return new String[] { "DO" + gameId + "#" + feeCode, "5555" };
	}
}
