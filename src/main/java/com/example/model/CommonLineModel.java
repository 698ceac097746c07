/*
 * A start and end pair for a saved line, with value equality on both ends, so lists and sets treat
 * matching pairs as one line.
 */
package com.example.model;

/**
 * 常用线路；字段名 start/end 即缓存 JSON 的键
 */
public class CommonLineModel {
	private String start;
	private String end;

	public CommonLineModel() {
	}

	public CommonLineModel(String start, String end) {
		this.start = start;
		this.end = end;
	}

	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}

	// 起止相同即同一条线路
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CommonLineModel)) {
			return false;
		}
		CommonLineModel m = (CommonLineModel) o;
		// String.valueOf turns a null field into "null", so two lines whose start is null are
		// equal.
		return String.valueOf(start).equals(String.valueOf(m.start))
				&& String.valueOf(end).equals(String.valueOf(m.end));
	}

	@Override
	public int hashCode() {
		// Built from the same two values that equals compares, so equal lines always have the same
		// hash.
		return (start + "-" + end).hashCode();
	}
}
