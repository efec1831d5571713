package com.jalvelia.android.common.dataobjects;

import com.jalvelia.android.common.config.CommonPreferencesSqlConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name comes from CommonPreferencesSqlConfig, so renaming it there changes where rows
 * are stored.
 */
@DatabaseTable(tableName = CommonPreferencesSqlConfig.SQL_LOCALE_TABLE_NAME)
public class CommonLocale {
	
	@DatabaseField
	private String code;
	
	@DatabaseField
	private String countrylang;
	
	/**
	 * Language and country are other mapped types stored as fields of this row; the getters return
	 * whatever object was set or loaded.
	 */
	@DatabaseField
	private CommonLanguage language;
	
	@DatabaseField
	private CommonCountry country;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCountrylang() {
		return countrylang;
	}

	public void setCountrylang(String countrylang) {
		this.countrylang = countrylang;
	}

	public CommonLanguage getLanguage() {
		return language;
	}

	public void setLanguage(CommonLanguage language) {
		this.language = language;
	}

	public CommonCountry getCountry() {
		return country;
	}

	public void setCountry(CommonCountry country) {
		this.country = country;
	}
}
