/*
 * Collects the figures of one interface call through setters; sizes, result, time and return code
 * default to 0 and sampling to 1. clone gives an independent copy, since every field is a
 * primitive or an immutable String.
 */
package com.tencent.stat;

/**
 * One call of an app interface to report: its name, sizes, result, time taken, return code and
 * sampling rate.
 */
public class StatAppMonitor implements Cloneable {
	private String interfaceName;
	private long reqSize = 0;
	private long respSize = 0;
	private int resultType = 0;
	private long millisecondsConsume = 0;
	private int returnCode = 0;
	private int sampling = 1;

	public StatAppMonitor(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public long getReqSize() {
		return reqSize;
	}

	public void setReqSize(long reqSize) {
		this.reqSize = reqSize;
	}

	public long getRespSize() {
		return respSize;
	}

	public void setRespSize(long respSize) {
		this.respSize = respSize;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public long getMillisecondsConsume() {
		return millisecondsConsume;
	}

	public void setMillisecondsConsume(long millisecondsConsume) {
		this.millisecondsConsume = millisecondsConsume;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public int getSampling() {
		return sampling;
	}

	public void setSampling(int sampling) {
		this.sampling = sampling;
	}

	@Override
	public StatAppMonitor clone() {
		try {
			// Cannot throw, because the class implements Cloneable, so the null branch is never
			// taken; the shallow field copy made by Object.clone is enough here.
			return (StatAppMonitor) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
