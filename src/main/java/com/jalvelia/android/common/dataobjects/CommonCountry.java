package com.jalvelia.android.common.dataobjects;

import com.jalvelia.android.common.config.CommonPreferencesSqlConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for the country table, beside CommonLanguage in a CommonLocale.
 */
@DatabaseTable(tableName = CommonPreferencesSqlConfig.SQL_COUNTRY_TABLE_NAME)
public class CommonCountry {

	@DatabaseField
	private String code;
}
