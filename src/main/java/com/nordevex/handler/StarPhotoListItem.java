/*
 * Holds one star photo list entry, made of an id, date, names, several URLs and notice fields, and
 * passes it between Android components as a Parcelable. writeToParcel and readFromParcel must walk
 * the fields in the same order, which is not declaration order: url01 and url02 come last. The
 * remaining methods are plain field access, with setFlag and getFlag reaching noticeFlag.
 */
package com.nordevex.handler;

import android.os.Parcel;
import android.os.Parcelable;

public class StarPhotoListItem implements Parcelable {

	/**
	 * createFromParcel delegates to the Parcel constructor, so decoding happens only in
	 * readFromParcel.
	 */
	public static final Parcelable.Creator<StarPhotoListItem> CREATOR = new Parcelable.Creator<StarPhotoListItem>() {
		public StarPhotoListItem createFromParcel(Parcel in) {
			return new StarPhotoListItem(in);
		}

		public StarPhotoListItem[] newArray(int size) {
			return new StarPhotoListItem[size];
		}

	};

	/**
	 * regID, notiType and cnt default to 0, and every String field starts null, so getters return
	 * null for any string never set.
	 */
	private int		regID;
	private String	regdate = null;
	private String	starName = null;
	private String	title = null;
	private String	url = null;
	private String	url01 = null;
	private String	url02 = null;
	private String	thumUrl01 = null;
	private String	thumUrl02 = null;
	
	private String	uText = null;
	private String	linkUrl = null;
	private String	posterUrl = null;
	private int		notiType;
	private int		cnt;
	private String	noticeFlag = null;
	
	public StarPhotoListItem(){}
	
	public StarPhotoListItem(Parcel in){
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}
	
	/**
	 * url01 and url02 are written after noticeFlag, not beside url; a new field has to be added at
	 * the same position in both this method and readFromParcel.
	 */
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(regID);
		out.writeString(regdate);
		out.writeString(starName);
		out.writeString(title);
		out.writeString(url);
		
		out.writeString(thumUrl01);
		out.writeString(thumUrl02);
		
			
		out.writeString(uText);
		out.writeString(linkUrl);
		out.writeString(posterUrl);
		out.writeInt(notiType);
		out.writeInt(cnt);
		out.writeString(noticeFlag);
		
		out.writeString(url01);
		out.writeString(url02);
	}
	
	/**
	 * Reads the two ints notiType and cnt and the int regID at the slots where they were written;
	 * a mismatch would assign later values to the wrong fields.
	 */
	public void readFromParcel(Parcel in) {
		
		regID		= in.readInt();
		regdate		= in.readString();
		starName	= in.readString();
		title		= in.readString();
		url			= in.readString();
		
		thumUrl01	= in.readString();
		thumUrl02	= in.readString();
		
		uText		= in.readString();
		linkUrl 	= in.readString();
		posterUrl	= in.readString();
		notiType	= in.readInt();
		cnt			= in.readInt();
		noticeFlag	= in.readString();
		
		url01 		= in.readString();
		url02 		= in.readString();
	}

	
	public void setRegId(int regId_) {
		regID = regId_;
	}
	public void setRegdate(String regdate_) {
		regdate = regdate_;
	}
	public void setStarName(String starname_) {
		starName = starname_;
	}
	public void setTitle(String title_) {
		title = title_;
	}
	public void setUrl(String url_) {
		url = url_;
	}
	public void setThumUrl01(String thum01_) {
		thumUrl01 = thum01_;
	}
	public void setThumUrl02(String thum02_) {
		thumUrl02 = thum02_;
	}
	public void setUText(String uText_) {
		uText = uText_;
	}
	public void setLinkUrl(String linkUrl_) {
		linkUrl = linkUrl_;
	}
	public void setPosterUrl(String posterUrl_) {
		posterUrl = posterUrl_;
	}
	public void setNotiType(int notiType_) {
		notiType = notiType_;
	}
	public void setCnt(int cnt_) {
		cnt = cnt_;
	}
	/**
	 * Stores into noticeFlag; the method name differs from the field name.
	 */
	public void setFlag(String flag_) {
		noticeFlag = flag_;
	}
	public void setUrl01(String url01_) {
		url01 = url01_;
	}
	public void setUrl02(String url02_) {
		url02 = url02_;
	}
	
	public int getRegId() {
		return regID;
	}
	public String getRegDate() {
		return regdate;
	}
	public String getStarName() {
		return starName;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getThumUrl01() {
		return thumUrl01;
	}
	
	public String getThumUrl02() {
		return thumUrl02;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUText() {
		return uText;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public String getPosterUrl() {
		return posterUrl;
	}
	public int getNotiType() {
		return notiType;
	}
	public int getCnt() {
		return cnt;
	}
	public String getFlag() {
		return noticeFlag;
	}
	public String getUrl01() {
		return url01;
	}
	public String getUrl02() {
		return url02;
	}
}
