/*
 * Maps one row of the language table, named by the shared config constant, through ORMLite. It
 * holds three string columns that are read and written through plain getters and setters.
 */
package com.jalvelia.android.common.dataobjects;

import com.jalvelia.android.common.config.CommonPreferencesSqlConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CommonPreferencesSqlConfig.SQL_LANGUAGE_TABLE_NAME)
public class CommonLanguage {
	
	@DatabaseField
	private String code;

	
	@DatabaseField
	private String default_locale_code;
	
	
	@DatabaseField
	private String name_en;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDefault_locale_code() {
		return default_locale_code;
	}

	public void setDefault_locale_code(String default_locale_code) {
		this.default_locale_code = default_locale_code;
	}

	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}
}
