@file:JvmName("GeneralServiceKt")

package com.brisatix.cca.service

// TAG
val DEBUG_TAG = "DEBUG"
