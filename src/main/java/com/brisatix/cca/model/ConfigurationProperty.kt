package com.brisatix.cca.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * @constructor Constructor
 *
 * @param key Key
 * @param value Value
 */
@Entity(tableName = "application_configuration")
data class ConfigurationProperty(@PrimaryKey @ColumnInfo(name = "property") var key: String = "", var value: String = "")
