/*
 * Carries a list of gift entries, each with icon, game name, status, source, code, content,
 * method, start date, date and gift name, all as Strings. Gson's @SerializedName maps the JSON key
 * "data" to usergifts and "start_date" to startDate; every other field uses its own name as its
 * key.
 */
package com.lorretra.xysdk.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GiftbagEntity extends BaseResultBean implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Renaming usergifts keeps parsing working because the annotation pins the key to "data";
	 * without the annotation Gson would look for "usergifts" and leave the list null.
	 */
	@SerializedName(value = "data")
	private List<UsergiftsBean> usergifts;

	public List<UsergiftsBean> getUsergifts() {
		return usergifts;
	}

	public void setUsergifts(List<UsergiftsBean> usergifts) {
		this.usergifts = usergifts;
	}

	public static class UsergiftsBean implements Serializable{

		private static final long serialVersionUID = 1L;
		private String icon;
		private String gameName;
		private String status;
		private String source;
		private String code;
		private String content;
		private String method;
		/**
		 * Without this, Gson would look for a key named "startDate" and miss the snake_case one.
		 */
		@SerializedName(value = "start_date")
		private String startDate;
		private String date;
		private String giftsName;

		public String getIcon(){
			return this.icon;
		}
		public String getGameName(){
			return this.gameName;
		}
		public String getStatus(){
			return this.status;
		}
		public String getSource(){
			return this.source;
		}
		public String getCode(){
			return this.code;
		}
		public String getContent(){
			return this.content;
		}
		public String getMethod(){
			return this.method;
		}
		public String getStartDate(){
			return this.startDate;
		}
		public String getDate(){
			return this.date;
		}
		public String getGiftsName(){
			return this.giftsName;
		}
		public void setIcon(String icon){
			this.icon = icon;
		}
		public void setGameName(String gameName){
			this.gameName = gameName;
		}
		public void setStatus(String status){
			this.status = status;
		}
		public void setSource(String source){
			this.source = source;
		}
		public void setCode(String code){
			this.code = code;
		}
		public void setStartDate(String startDate){
			this.startDate = startDate;
		}
		public void setDate(String date){
			this.date = date;
		}
		public void setGiftsName(String giftsName){
			this.giftsName = giftsName;
		}
	}

}
