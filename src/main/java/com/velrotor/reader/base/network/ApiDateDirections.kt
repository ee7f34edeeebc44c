/*
 * Each direction carries the literal string that is sent as the page query's direction parameter.
 */
package com.velrotor.reader.base.network

/** Which way from a date the catalog server pages: to older or to newer catalogs. */
sealed class ApiDateDirections(val value: String) {
    object PAST : ApiDateDirections("past")
    object FUTURE : ApiDateDirections("future")
}
