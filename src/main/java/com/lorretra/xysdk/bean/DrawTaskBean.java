/*
 * Holds a list of task entries in data; each Info carries a type, task id, title, package name,
 * game id and source as Strings, plus an int status. This class assigns no meaning to particular
 * type or status values and only stores them.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

public class DrawTaskBean extends BaseResultBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Null until set; getData returns this same list, not a copy.
	 */
	private List<Info> data;

	public List<Info> getData() {
		return data;
	}

	public void setData(List<Info> data) {
		this.data = data;
	}

	public static class Info implements Serializable{
		private static final long serialVersionUID = 1L;
		private String type;
		private String taskid;// 任务id
		private String title;
		private String pkgname;
		private String gameid;
		private String gamefrom;
		/**
		 * An int with no initializer, so a missing status reads as 0 and cannot be told apart from
		 * a real status of 0.
		 */
		private int status;// 任务状态
	
		public String getGamefrom() {
			return gamefrom;
		}
		public String getGameid() {
			return gameid;
		}
		public String getPkgname() {
			return pkgname;
		}
		public int getStatus() {
			return status;
		}
		public String getTaskid() {
			return taskid;
		}
		public String getTitle() {
			return title;
		}
		public String getType() {
			return type;
		}
		public void setGamefrom(String gamefrom) {
			this.gamefrom = gamefrom;
		}
		public void setGameid(String gameid) {
			this.gameid = gameid;
		}
		public void setPkgname(String pkgname) {
			this.pkgname = pkgname;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public void setTaskid(String taskid) {
			this.taskid = taskid;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
	
}
