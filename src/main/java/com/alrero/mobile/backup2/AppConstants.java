/*
 * Gathers app-wide constants: two enums for social providers and result status, the app name, an
 * identifier built by joining two values with an underscore, and permission message texts looked
 * up in the locale string table.
 */
package com.alrero.mobile.backup2;

import java.util.Hashtable;

public class AppConstants {
	public enum SocialProvider {
		Facebook,
		Google,
		Microsoft,
		Twitter,
		SinaWeibo,
		TencentWeibo;

		/** The key the backup service knows the provider by */
		public String getKey() {
			return name();
		}

		/** The provider of that key, or null for an unknown or empty key */
		public static SocialProvider fromKey(String key) {
			for (SocialProvider p : values()) {
				if (p.name().equals(key)) {
					return p;
				}
			}
			return null;
		}
	};
	
	public enum ResultStatus { Success, Error };
	
	/**
	 * Must stay above the message constants, because static initializers run in text order and
	 * those constants read this table when the class loads.
	 */
	private static Hashtable<String, String> strings = LocaleStrings.getInstance().getStrings();
	public static String appName = "Vaultora";
	
	public static String getHardwareId()
	{
		return com.codename1.q.o.c().V() + "_" + com.codename1.q.o.c().ac();
	}
	
	public static final String WRITE_EXTERNAL_STORAGE_MSG = strings.get("Constant_WRITE_EXTERNAL_STORAGE_MSG");
	public static final String SEND_SMS_MSG = strings.get("Constant_SEND_SMS_MSG");
	public static final String WRITE_CONTACTS_MSG = strings.get("Constant_WRITE_CONTACTS_MSG");
	public static final String READ_CONTACTS_MSG = strings.get("Constant_READ_CONTACTS_MSG");			
	
}
