/*
 * Holds one task record: a done flag stored as an int, the task date as a string and the category,
 * with plain getters, setters and a toString listing all three fields.
 */
package com.lorretra.xysdk.tools;

public class CheckinInfo {
	/**
	 * 是否已经完成这项任务
	 */
	private int done;
	/**
	 * 任务时间
	 */
	private String taskdate;
	/**
	 * 任务名称
	 */
	private String category;

	public String getCategory() {
		return category;
	}

	public int getDone() {
		return done;
	}

	public String getTaskdate() {
		return taskdate;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDone(int done) {
		this.done = done;
	}

	public void setTaskdate(String taskdate) {
		this.taskdate = taskdate;
	}

	@Override
	public String toString() {
		return "CheckinInfo [done=" + done + ", taskdate=" + taskdate + ", category=" + category
				+ "]";
	}
}
