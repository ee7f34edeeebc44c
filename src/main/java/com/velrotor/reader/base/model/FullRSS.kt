package com.velrotor.reader.base.model

import java.io.Serializable

/** An item of a title's RSS feeds. */
data class FullRSS(val name: String, val link: String, val category: String) : Serializable
