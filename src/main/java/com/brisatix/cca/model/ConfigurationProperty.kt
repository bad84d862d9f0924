package com.brisatix.cca.model

/**
 * @constructor Constructor
 *
 * @param key Key
 * @param value Value
 */
data class ConfigurationProperty(var key: String = "", var value: String = "")
