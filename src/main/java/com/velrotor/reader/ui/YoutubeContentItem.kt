/*
 * A YouTube entry by name, as the catalog server lists it for some titles.
 */
package com.velrotor.reader.ui

import java.io.Serializable

data class YoutubeContentItem(val name: String) : Serializable
