/*
 * Maps each social platform constant to a lowercase short name and back; the two switches mirror
 * each other, so toSocialType(t.getSimpleName()) returns t for every constant.
 */
package com.valtelin.sdk.core.share;

public enum SocialType {
	FACEBOOK_TYPE, MESSENGER_TYPE, LINE_TYPE, TWITTER_TYPE,KAKAO_TYPE,VK_TYPE,NAVER_TYPE,SYSTEM_TYPE;
	public String getSimpleName(){
		switch (this){
			case FACEBOOK_TYPE:
				return "facebook";
			case LINE_TYPE:
				return "line";
			case MESSENGER_TYPE:
				return "messenger";
			case TWITTER_TYPE:
				return "twitter";
			case KAKAO_TYPE:
				return "kakao";
			case VK_TYPE:
				return "vk";
			case NAVER_TYPE:
				return "naver";
			case SYSTEM_TYPE:
				return "system";
		}
		return null;
	}
	public static SocialType toSocialType(String type){
		// A switch on a String throws NullPointerException when type is null, and a name not
		// listed, such as "Facebook" with a capital letter, falls through to return null.
		switch (type){
			case "facebook":
				return FACEBOOK_TYPE;
			case "line":
				return LINE_TYPE;
			case "messenger":
				return MESSENGER_TYPE;
			case "twitter":
				return TWITTER_TYPE;
			case "kakao":
				return KAKAO_TYPE;
			case "vk":
				return VK_TYPE;
			case "naver":
				return NAVER_TYPE;
			case "system":
				return SYSTEM_TYPE;
		}
		return null;
	}
}
