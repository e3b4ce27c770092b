/*
 * Defines the preference key strings for account binding, agreement state, float-view settings and
 * privacy display flags, extending a base PrefKeys of the same simple name. The nested
 * BindPrefKeys repeats the same keys with identical values. It also holds three extra keys whose
 * values can be changed at runtime through a singleton exposed as bindKeys.
 */
package com.valtelin.sdk.endpoints;

/**
 * The parent is fully qualified because it has the same simple name as this interface.
 */
public interface PrefKeys extends com.valtelin.sdk.config3.PrefKeys {
	/**
	 * Interface fields are implicitly public static final, so these are compile-time constants.
	 */
	String currGoogleLoginLib = "PREF_CURR_GOOGLE_LOGIN_LIB";
	String lineAccount = "PREF_LINE_ACCOUNT";
	String gpAccount = "PREF_GP_ACCOUNT";
	String isBindGp = "PREF_IS_BIND_GP";
	String gpName = "PREF_GP_NAME";
	String fbName = "PREF_FB_NAME";
	String isBindFb = "PREF_IS_BIND_FB";
	String fbAccount = "PREF_FB_ACCOUNT";
	String isBindTw = "PREF_IS_BIND_TW";
	String twName = "PREF_TW_NAME";
	String isBindLine = "PREF_IS_BIND_LINE";
	String lineName = "PREF_LINE_NAME";
	String isBindVk = "PREF_IS_BIND_VK";
	String isBindHuawei = "PREF_IS_BIND_HUAWEI";
	String isBindNaver = "PREF_IS_BIND_NAVER";
	String huaweiName = "PREF_HUAWEI_NAME";
	String vkAccount = "PREF_VK_ACCOUNT";
	String vkName = "PREF_VK_NAME";
	String isBindPgs = "PREF_IS_BIND_PGS";
	String isBindEmail = "PREF_IS_BIND_EMAIL";
	String firstMigrateCodeLogin = "PREF_FIRST_MIGRATE_CODE_LOGIN";
	String emailName = "PREF_EMAIL_NAME";
	String agreementState = "PREF_AGREEMENT_STATE";
	String twAccount = "PREF_TW_ACCOUNT";
	String floatViewFunInfo = "PREF_FLOAT_VIEW_FUN_INFO";
	String userMode = "PREF_USER_MODE";
	String displayName = "PREF_DISPLAY_NAME";
	String floatViewUrl = "PREF_FLOAT_VIEW_URL";
	String naverAccount = "PREF_NAVER_ACCOUNT";
	String floatViewNeverShow = "PREF_FLOATVIEW_NEVER_SHOW";
	String showPrivacyRule = "PREF_SHOW_PRIVACY_RULE";
	String showPrivacySwitch = "PREF_SHOW_PRIVACY_SWITCH";
	String naverName = "PREF_NAVER_NAME";
	String showPrivacyConfig = "PREF_SHOW_PRIVACY_CONFIG";
	String showAgeClassificationDialog = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG";
	String huaweiAccount = "PREF_HUAWEI_ACCOUNT";
	
	/**
	 * Every public constant here matches the top-level constant of the same name. For example,
	 * both isBindGp values are "PREF_IS_BIND_GP", so either one addresses the same stored entry.
	 * The two lists must be kept identical.
	 */
	final class BindPrefKeys {
		public static final String twName = "PREF_TW_NAME";
		public static final String isBindGp = "PREF_IS_BIND_GP";
		/**
		 * Unlike the other keys, this one is private, static and not final. It is changed only
		 * through the setter below, and the change affects every reader in the process.
		 */
		private static String isBindThird = "PREF_IS_BIND_THIRD";
		public static final String gpName = "PREF_GP_NAME";
		public static final String gpAccount = "PREF_GP_ACCOUNT";
		public static final String fbName = "PREF_FB_NAME";
		public static final String isBindFb = "PREF_IS_BIND_FB";
		public static final String fbAccount = "PREF_FB_ACCOUNT";
		public static final String isBindTw = "PREF_IS_BIND_TW";
		public static final String twAccount = "PREF_TW_ACCOUNT";
		public static final String isBindLine = "PREF_IS_BIND_LINE";
		public static final String lineName = "PREF_LINE_NAME";
		public static final String isBindNaver = "PREF_IS_BIND_NAVER";
		public static final String lineAccount = "PREF_LINE_ACCOUNT";
		public static final String naverName = "PREF_NAVER_NAME";
		public static final String naverAccount = "PREF_NAVER_ACCOUNT";
		public static final String huaweiName = "PREF_HUAWEI_NAME";
		public static final String isBindHuawei = "PREF_IS_BIND_HUAWEI";
		public static final String huaweiAccount = "PREF_HUAWEI_ACCOUNT";
		public static final String isBindEmail = "PREF_IS_BIND_EMAIL";
		public static final String vkName = "PREF_VK_NAME";
		public static final String isBindVk = "PREF_IS_BIND_VK";
		public static final String vkAccount = "PREF_VK_ACCOUNT";
		public static final String isBindPgs = "PREF_IS_BIND_PGS";
		private static String isBindPhone = "PREF_IS_BIND_PHONE";
		public static final String emailName = "PREF_EMAIL_NAME";
		private static String dmaAgreementState = "PREF_DMA_AGREEMENT_STATE";
		public static final String agreementState = "PREF_AGREEMENT_STATE";
		public static final String firstMigrateCodeLogin = "PREF_FIRST_MIGRATE_CODE_LOGIN";
		public static final String userMode = "PREF_USER_MODE";
		public static final String floatViewNeverShow = "PREF_FLOATVIEW_NEVER_SHOW";
		public static final String displayName = "PREF_DISPLAY_NAME";
		public static final String floatViewUrl = "PREF_FLOAT_VIEW_URL";
		public static final String floatViewFunInfo = "PREF_FLOAT_VIEW_FUN_INFO";
		public static final String showPrivacyRule = "PREF_SHOW_PRIVACY_RULE";
		public static final String showPrivacySwitch = "PREF_SHOW_PRIVACY_SWITCH";
		public static final String showAgeClassificationDialog = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG";
		public static final String showPrivacyConfig = "PREF_SHOW_PRIVACY_CONFIG";
		public static final String currGoogleLoginLib = "PREF_CURR_GOOGLE_LOGIN_LIB";
		
		/**
		 * This is the one instance; the private constructor below prevents any other.
		 */
		static final BindPrefKeys instance = new BindPrefKeys();
		
		private BindPrefKeys() {
		}
		
		/**
		 * The getters return the current static value, which may differ from the initial literal
		 * once a setter has run.
		 */
		public final String getPREF_IS_BIND_THIRD() {
			return isBindThird;
		}
		
		/**
		 * Replacing the key makes later reads and writes use a different preference entry, while
		 * data stored under the old key stays where it was.
		 */
		public final void setPREF_IS_BIND_THIRD(String value) {
			isBindThird = value;
		}
		
		public final String getPREF_IS_BIND_PHONE() {
			return isBindPhone;
		}
		
		public final void setPREF_IS_BIND_PHONE(String value) {
			isBindPhone = value;
		}
		
		public final String getPREF_DMA_AGREEMENT_STATE() {
			return dmaAgreementState;
		}
		
		public final void setPREF_DMA_AGREEMENT_STATE(String value) {
			dmaAgreementState = value;
		}
	}
	
	/**
	 * As an interface field this is implicitly public static final. It gives callers access to the
	 * mutable keys through PrefKeys.bindKeys.
	 */
	BindPrefKeys bindKeys = BindPrefKeys.instance;
}
