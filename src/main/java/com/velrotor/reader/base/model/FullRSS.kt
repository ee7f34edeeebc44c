/*
 * An RSS item's name and the category that kiosk cards group it by.
 */
package com.velrotor.reader.base.model

import java.io.Serializable

data class FullRSS(val name: String, val category: String) : Serializable
