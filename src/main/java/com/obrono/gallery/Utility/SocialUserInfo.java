/*
 * Serializable record of a user's profile and login details, filled through setters; only the name
 * and location can be read back from it.
 */
package com.obrono.gallery.Utility;

import java.io.Serializable;

public class SocialUserInfo implements Serializable
{
	/**
	 * A fixed version id keeps previously serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String Name;
	private String NickName;
	private String BirthDay;
	private String Location;
	private String ImageUrl;
	/**
	 * One of Male, Female or Other, or null until setGender is called.
	 */
	private Gender gender;
	private String LoginId;
	private Enumeration.LogInUsing LoginMethod;
	
	public String getName() 
	{
		return Name;
	}
	
	public String getLocation()
	{
		return Location;
	}
	
	public void setLoginMethod(Enumeration.LogInUsing loginMethod) {
		LoginMethod = loginMethod;
	}

	
	public void setLoginId(String loginId) {
		LoginId = loginId;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setBirthDay(String birthDay) {
		BirthDay = birthDay;
	}

	public void setLocation(String location) {
		Location = location;
	}
	
	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	
	public enum Gender
	{
		Male,
		Female,
		Other
	}
}
