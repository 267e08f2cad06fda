/*
 * Carries one downloadable star photo record between Android components as a Parcelable, and picks
 * which stored URL to return for the current device. CREATOR rebuilds instances through the Parcel
 * constructor, which reads the fields back in the order writeToParcel wrote them. getThumbUrl and
 * getFrameUrl compare the label from Utils.getDevice with fixed strings.
 */
package com.nordevex.handler;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nordevex.common.Utils;

public class StarPhotoDownItem implements Parcelable {

	/**
	 * createFromParcel delegates to the Parcel constructor, so all field decoding lives in
	 * readFromParcel.
	 */
	public static final Parcelable.Creator<StarPhotoDownItem> CREATOR = new Parcelable.Creator<StarPhotoDownItem>() {
		public StarPhotoDownItem createFromParcel(Parcel in) {
			return new StarPhotoDownItem(in);
		}

		public StarPhotoDownItem[] newArray(int size) {
			return new StarPhotoDownItem[size];
		}

	};
	
	/**
	 * String fields start empty rather than null, so getName's length check works on a fresh
	 * instance; after readFromParcel a field is null if null was written.
	 */
	private String regId = "";
	private String regDate = "";
	private String starName = "";
	private String title = "";
	private String url01 = "";
	private String url02 = "";
	private String thumbUrl01 = "";
	private String thumbUrl02 = "";
	private String fname = "";
	private int isStarImg = 0;

	public StarPhotoDownItem()
	{
		
	}
	
	public StarPhotoDownItem(Parcel in) {
		readFromParcel(in);
	}
	
	public String getRegId(){
		return regId;
	}
	
	public String getRegDate(){
		return regDate;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getStarName(){
		return starName;
	}
	
	public String getUrl01(){
		return url01;
	}
	
	public String getUrl02(){
		return url02;
	}
	
	public String getThumbUrl01(){
		return thumbUrl01;
	}
	
	public String getThumbUrl02(){
		return thumbUrl02;
	}
	
	public String getFname(){
		return fname;
	}
	
	public int getIsStarImg(){
		return isStarImg;
	}
	
	public void setRegId(String regId_) {
		regId = regId_;
	}

	public void setTitle(String title_) {
		title = title_;
	}
	
	public void setRegDate(String regdate_) {
		regDate = regdate_;
	}
	
	public void setStarName(String starname_) {
		starName = starname_;
	}
	
	public void setUrl01(String url01_) {
		url01 = url01_;
	}
	
	public void setUrl02(String url02_) {
		url02 = url02_;
	}
	
	public void setThumbUrl01(String thumbUrl01_) {
		thumbUrl01 = thumbUrl01_;
	}
	
	public void setThumbUrl02(String thumbUrl02_) {
		thumbUrl02 = thumbUrl02_;
	}
	
	public void setFname(String fname_) {
		fname = fname_;
	}
	
	public void setIsStarImg(int isstarimg) {
		isStarImg = isstarimg;
	}
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Order must match readFromParcel exactly: regId, starName, title, regDate, the four URLs,
	 * fname, then isStarImg. Reordering either side shifts every later field.
	 */
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(regId);
		out.writeString(starName);
		out.writeString(title);
		out.writeString(regDate);
		out.writeString(url01);
		out.writeString(url02);
		out.writeString(thumbUrl01);
		out.writeString(thumbUrl02);
		out.writeString(fname);
		out.writeInt(isStarImg);
	}

	public void readFromParcel(Parcel in) {
		regId = in.readString();
		starName = in.readString();
		title = in.readString();
		regDate = in.readString();
		url01 = in.readString();
		url02 = in.readString();
		thumbUrl01 = in.readString();
		thumbUrl02 = in.readString();
		fname = in.readString();
		isStarImg = in.readInt();
	}
	
	/**
	 * Returns starName when it is non-empty, otherwise title; for example, starName "" and title
	 * "A" gives "A".
	 */
	public String getName(){
		
		if (this.starName.length()>0){
			return this.starName;
		}
		else{
			return this.title;
		}
	}
	
	/**
	 * Only the "S4" label gets thumbUrl01; every other label, including an unknown one, gets
	 * thumbUrl02.
	 */
	public String getThumbUrl(Context context){
		if (Utils.getDevice(context).equals("S4")){
			return this.thumbUrl01;
		}
		else{
			return this.thumbUrl02;
		}
	}
	
	public String getImageUrl(Context context){
		return this.url01;
	}
	
	/**
	 * Only "NOTE1" gets url01 and all others get url02, whereas getImageUrl returns url01 for
	 * every device.
	 */
	public String getFrameUrl(Context context){
		
		if (Utils.getDevice(context).equals("NOTE1")){
			return this.url01;
		}
		else{
			return this.url02;
		}
	}
}
