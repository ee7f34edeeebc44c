package com.velrotor.reader.ui

import java.io.Serializable

/** A title's YouTube video. */
data class YoutubeContentItem(val name: String, val videoId: String) : Serializable
